/*
 * Wraps one remote module reached over the IDC link: outgoing IIdcVConnPacket objects are encoded
 * to bytes and sent as VConnData tagged with the module id, and incoming VConnData is copied out
 * and handed to each registered listener. Key and properties are fixed at construction; closeObj
 * expects every listener already unregistered, then clears the list.
 */
package com.yunos.tvhelper.idc.biz.main;

import android.os.RemoteException;

import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_VConnData;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * An opened module on the device: a virtual connection whose packets travel as VConnData with
 * the module's id. It lives from the module's online notification to its offline.
 */
public class IdcRemoteModule implements IdcPublic.IIdcRemoteModule {

    private String tag() {
        return LogEx.tag(this);
    }

    private final IdcPublic.IdcModuleKey mKey;
    private final IdcDef.IdcModuleProp mProp;
    private LinkedList<IdcPublic.IIdcVConnListener> mListeners = new LinkedList<>();

    public IdcRemoteModule(IdcPublic.IdcModuleKey key, IdcDef.IdcModuleProp prop) {
        AssertEx.logic(null != key);
        AssertEx.logic(null != prop);
        mKey = key;
        mProp = prop;
    }

    public void closeObj() {
        AssertEx.checkEmptyArr(mListeners.toArray(), "vconn listener of " + mKey);
        mListeners.clear();
    }

    public int getID() {
        return mProp.mID;
    }

    @Override
    public IdcPublic.IdcModuleKey getKey() {
        return mKey;
    }

    @Override
    public int getVer() {
        return mProp.mVer;
    }

    @Override
    public String getExtProp() {
        return mProp.mExtProp;
    }

    @Override
    public void sendVConnPacket(IIdcVConnPacket pkt) {
        AssertEx.logic(null != pkt);
        byte[] data;
        try {
            // The order pre_encode, length, encode is kept; a RemoteException at any step is
            // logged and the packet is dropped without telling the caller.
            pkt.pre_encode();
            data = new byte[pkt.length()];
            pkt.encode(data);
        } catch (RemoteException e) {
            LogEx.e(tag(), "encode failed: " + e);
            return;
        }
        IdcPacket_VConnData vconn = new IdcPacket_VConnData();
        vconn.mModuleID = mProp.mID;
        vconn.mUserDataBuf = ByteBuffer.wrap(data);
        IdcApiBu.api().idcComm().sendPacket(vconn);
    }

    @Override
    public void registerVConnListener(IdcPublic.IIdcVConnListener l) {
        AssertEx.logic(null != l);
        // A listener may be registered only once.
        AssertEx.logic("duplicated register", !mListeners.contains(l));
        mListeners.add(l);
    }

    @Override
    public void unregisterVConnListenerIf(IdcPublic.IIdcVConnListener l) {
        AssertEx.logic(null != l);
        // A listener that is not registered is ignored.
        mListeners.remove(l);
    }

    public void handleDataPacket(IdcPacket_VConnData pkt) {
        AssertEx.logic(null != pkt);
        // Copies just the remaining bytes and advances the buffer's position, so a second call on
        // the same packet would deliver an empty array.
        byte[] data = new byte[pkt.mUserDataBuf.remaining()];
        pkt.mUserDataBuf.get(data);
        // Iterates over a copy, so a listener may unregister itself inside onRecvPacket; every
        // listener gets the same array.
        for (Object l : mListeners.toArray()) {
            ((IdcPublic.IIdcVConnListener) l).onRecvPacket(data);
        }
    }

    @Override
    public String toString() {
        return mKey + mProp.toString();
    }
}
