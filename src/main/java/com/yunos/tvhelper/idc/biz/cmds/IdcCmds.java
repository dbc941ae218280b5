/*
 * Sends command requests over the idc connection and matches responses back to their handlers.
 * sendCmdReq stamps each packet with the next request id and stores the handler under that id. A
 * listener registered on IdcComm takes response packets, looks up the handler by the echoed id,
 * removes it and calls it. Cancelling drops the stored handler, so a later response is ignored.
 * Launch commands are sent without a handler. The single instance lives from createInst to
 * freeInstIf.
 */
package com.yunos.tvhelper.idc.biz.cmds;

import android.util.SparseArray;

import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_CmdReqBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_LaunchSth;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCmdRespHandler;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCmds;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListenerEx;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcCommErr;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevType;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevUpdatedItem;

public class IdcCmds implements IIdcCmds {

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IdcCmds();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            IdcCmds t = mInst;
            // mInst is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            mInst = null;
            t.closeObj();
        }
    }

    public static IdcCmds getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private static IdcCmds mInst;

    private IdcCmds() {
        LogEx.i(tag(), "hit");
        // Request ids start at a random value from 1 to 0x270f. Math.random() is below 1, so the
        // product truncates to 0..0x270e, then one is added; for example 0.5 gives 4999 + 1 =
        // 5000. Starting above zero keeps ids apart from the 0 that sendCmdReq requires of an
        // unsent command.
        mNextIdcCmdReqID = (int) (Math.random() * 0x270f) + 1;
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Any handler still stored means its request was neither answered nor cancelled. Each one
        // is logged before the assertion fires.
        if (0 != mRespHandlers.size()) {
            for (int k = mRespHandlers.size() - 1; k >= 0; --k) {
                LogEx.e(tag(), "remain cmd resp: " + mRespHandlers.valueAt(k));
            }
            AssertEx.logic("make sure all request has been cancelled", false);
        }

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
    }

    @Override
    public void cancelReqIf(int reqId) {
        mRespHandlers.remove(reqId);
    }

    @Override
    public void launchRemoteService(String action, String extraStr) {
        launchRemoteSth(action, extraStr, IdcCmd_LaunchType.service);
    }

    @Override
    public void launchRemoteActivity(String action, String extraStr) {
        // Activity launches are sent only when the established device's mVer is at least
        // 2100200600; otherwise the call does nothing.
        if (IdcApiBu.api().idcComm().getEstablishedDevInfo().mVer >= 2100200600) {
            launchRemoteSth(action, extraStr, IdcCmd_LaunchType.activity_new);
        }
    }

    @Override
    public void sendCmdReq(IdcPacket_CmdReqBase cmd, IIdcCmdRespHandler handler) {
        AssertEx.logic(null != cmd);
        AssertEx.logic(null != handler);
        LogEx.i(tag(), "send cmd: " + cmd.getClass() + ", handler: " + handler.getClass());

        // A command can be sent only once. Its id must still be 0 and then takes the next counter
        // value, and the check below guards against an id that is still waiting.
        AssertEx.logic(0 == cmd.mCmdReqID);
        cmd.mCmdReqID = mNextIdcCmdReqID++;
        AssertEx.logic(mRespHandlers.indexOfKey(cmd.mCmdReqID) < 0);

        mRespHandlers.put(cmd.mCmdReqID, handler);

        IdcApiBu.api().idcComm().sendPacket(cmd);
    }

    @Override
    public int cancelReqIf(IIdcCmdRespHandler handler) {
        int result = 0;
        int pos;
        // indexOfValue compares by reference, and one handler may wait on several requests. The
        // loop therefore repeats until none is left and returns how many were dropped.
        while ((pos = mRespHandlers.indexOfValue(handler)) >= 0) {
            int key = mRespHandlers.keyAt(pos);
            mRespHandlers.remove(key);
            ++result;
        }
        return result;
    }

    private SparseArray<IIdcCmdRespHandler> mRespHandlers = new SparseArray<IIdcCmdRespHandler>();

    private IIdcCommListenerEx mCommListenerEx = new IIdcCommListenerEx() {

        @Override
        public void onToConnectDevInfo(String devName, IdcDevType devType) {
        }

        @Override
        public void onEstablished() {
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
            if (packet instanceof IdcPacket_CmdRespBase) {
                IdcPacket_CmdRespBase resp = (IdcPacket_CmdRespBase) packet;
                IIdcCmdRespHandler handler = mRespHandlers.get(resp.mCmdReqID);
                if (null != handler) {
                    // The handler is removed before onResp runs, so each response reaches its
                    // handler once. Responses with no stored handler, as after a cancel, are
                    // dropped.
                    mRespHandlers.remove(resp.mCmdReqID);
                    handler.onResp(resp);
                }
            }
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnectDevErr(IdcCommErr err) {
        }

        @Override
        public void onDevInfoUpdate(IdcDevUpdatedItem item) {
        }
    };

    private void launchRemoteSth(String launchAct, String launchExtraStr, IdcPacket_Cmd_LaunchSth.IdcCmd_LaunchType type) {
        AssertEx.logic(StrUtil.isValidStr(launchAct));
        AssertEx.logic(null != type);
        LogEx.i(tag(), "act: " + launchAct + ", extra: " + launchExtraStr + ", launch type: " + type);

        // A null or invalid extra string is sent as an empty string.
        if (false == StrUtil.isValidStr(launchExtraStr)) {
            launchExtraStr = "";
        }

        IdcPacket_Cmd_LaunchSth sth = new IdcPacket_Cmd_LaunchSth();
        sth.mAction = launchAct;
        sth.mExtraStr = launchExtraStr;
        sth.mLaunchType = type;

        IdcApiBu.api().idcComm().sendPacket(sth);
    }

    private int mNextIdcCmdReqID;
}
