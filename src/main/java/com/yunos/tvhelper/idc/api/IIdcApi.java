package com.yunos.tvhelper.idc.api;

import com.yunos.tvhelper.idc.api.IdcPublic.IIDC;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCmds;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcComm;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcDetector;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcDetectorListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcTraversal;

/**
 * The IDC bundle's API, looked up through IdcApiBu.api().
 */
public interface IIdcApi {
    IIdcComm idcComm();

    /**
     * Only between the comm's onEstablished and onDisconnected; see isIdcCmdsAvailable.
     */
    IIdcCmds idcCmds();

    /**
     * Check this before calling idcCmds().
     */
    boolean isIdcCmdsAvailable();

    IIDC idc();

    /**
     * Pair each detector created here with a call to freeDetectorIf.
     */
    IIdcDetector createDetector(String ip, int port, IIdcDetectorListener listener);

    void freeDetectorIf(IIdcDetector detector);

    IIdcTraversal idcTraversal();
}
