/*
 * Bundle entry for the idc module: on create it builds the IdcComm singleton, attaches a
 * connection listener to it and builds IdcTraversal, and on destroy it tears these down in
 * reverse. The listener ties the IDC and IdcCmds singletons to the connection, creating them when
 * a link is established and freeing them on disconnect. idc() and idcCmds() are therefore usable
 * only in between. Detectors from createDetector are kept in a set so any left unfreed are closed
 * at destroy.
 */
package com.yunos.tvhelper.idc.biz;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IIdcApi;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic.IIDC;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCmds;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcComm;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcDetector;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcDetectorListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcTraversal;
import com.yunos.tvhelper.idc.biz.cmds.IdcCmds;
import com.yunos.tvhelper.idc.biz.comm.IdcComm;
import com.yunos.tvhelper.idc.biz.detect.IdcDetector;
import com.yunos.tvhelper.idc.biz.main.IDC;
import com.yunos.tvhelper.idc.biz.traverse.IdcTraversal;

import java.util.HashSet;

class IdcBizBu extends LegoBundle implements IIdcApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        IdcComm.createInst();
        // IdcCmds' constructor looks up idcComm(), so IdcComm has to exist before onEstablished
        // can create IdcCmds.
        IdcComm.getInst().registerCommListener(mCommListener);

        IdcTraversal.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        IdcTraversal.freeInstIf();

        if (false == mDetectors.isEmpty()) {
            // Walks a snapshot array because freeDetectorIf removes entries from mDetectors during
            // the loop. The clear afterwards empties the set whatever those calls did.
            for (Object k : mDetectors.toArray()) {
                LogEx.e("", "remain detector: " + k);
                IdcApiBu.api().freeDetectorIf((IIdcDetector) k);
            }
            mDetectors.clear();
        }

        if (IdcComm.haveInst()) {
            IdcComm.getInst().unregisterCommListenerIf(mCommListener);
            IdcComm.freeInstIf();
        }
    }

    @Override
    public IIdcComm idcComm() {
        return IdcComm.getInst();
    }

    @Override
    public IIdcCmds idcCmds() {
        AssertEx.logic("will not available until idc comm established", IdcCmds.haveInst());
        return IdcCmds.getInst();
    }

    @Override
    public boolean isIdcCmdsAvailable() {
        return IdcCmds.haveInst();
    }

    @Override
    public IIDC idc() {
        AssertEx.logic("will not available until idc comm established", IDC.haveInst());
        return IDC.getInst();
    }

    @Override
    public IIdcDetector createDetector(String androidApp, int timeout, IIdcDetectorListener lsn) {
        IdcDetector detector = new IdcDetector(androidApp, timeout, lsn);

        AssertEx.logic("duplicated create", false == mDetectors.contains(detector));
        mDetectors.add(detector);
        return detector;
    }

    @Override
    public void freeDetectorIf(IIdcDetector detector) {
        AssertEx.logic(null != detector);
        // Only a detector still in the set is closed, so freeing the same detector twice closes it
        // once.
        if (mDetectors.remove(detector)) {
            ((IdcDetector) detector).closeObj();
        }
    }

    @Override
    public IIdcTraversal idcTraversal() {
        return IdcTraversal.getInst();
    }

    private HashSet<IIdcDetector> mDetectors = new HashSet<IIdcDetector>();

    private IIdcCommListener mCommListener = new IIdcCommListener() {

        @Override
        public void onEstablished() {
            IDC.createInst();

            IdcCmds.createInst();
        }

        @Override
        public void onDisconnected() {
            IdcCmds.freeInstIf();

            IDC.freeInstIf();
        }
    };
}
