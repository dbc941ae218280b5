/*
 * Fills the inherited IdcDevInfo fields in two stages: the constructor sets address, port, LAN
 * type and an empty mDdhParams map; setLoginResp copies version, name, model, uuid and OS fields
 * from the response, merges its params, then marks the device established.
 */
package com.yunos.tvhelper.idc.biz.comm;

import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq.IdcLoginType;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginResp;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevInfo;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevType;

import java.util.HashMap;

/**
 * The device being connected or detected: its LAN address first, the rest from its login
 * response, after which it counts as established.
 */
public class IdcDevInfoInner extends IdcDevInfo {
    public IdcLoginType mLoginType;
    public Object[] mArgs;

    private boolean mIsEstablished;

    public IdcDevInfoInner(String devAddr, int devPort) {
        mDevAddr = devAddr;
        mDevPort = devPort;
        mDevType = IdcDevType.LAN;
        mDdhParams = new HashMap<>();
    }

    public boolean isEstablished() {
        return mIsEstablished;
    }

    public void setLoginResp(IdcPacket_LoginResp resp) {
        // The response must not be null, and only one login is taken per object; a second call
        // fails the establishment check.
        AssertEx.logic(null != resp);
        AssertEx.logic(!mIsEstablished);
        mVer = resp.mVer;
        mDevName = resp.mDevName;
        mDevModel = resp.mDevModel;
        mDevUuid = resp.mDevUuid;
        mDevOs = resp.mDevOs;
        mDevOsVer = resp.mDevOsVer;
        // putAll merges into the map, so an existing key is replaced only when the response
        // carries the same key.
        mDdhParams.putAll(resp.mDdhParams);
        mIsEstablished = true;
    }
}
