/*
 * Sends gateway requests through mtopsdk for main-thread callers and delivers the results back to
 * them. sendReq stores each request under a new sequence number in mReqs. The connectivity
 * listener then starts every unstarted request whenever a network is present, so a request made
 * offline waits for a later change. The SDK finish callback classifies the reply, parses and
 * validates the data, saves it to MtopCache, and posts the record to a Handler. That Handler
 * removes the record and calls the listener. mReqs is guarded by mLocker. Cancelling removes the
 * record, cancels the SDK call and drops any queued message.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.ArrayList;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

public class Mtoper implements MtopPublic.IMtoper {

    public static void createInst() {
        AssertEx.logic(mInst == null);

        // The instance is built only when the "MTOP" module is flagged for init. Otherwise mInst
        // stays null and getInst fails its assertion.
        if (LegoApp.mstat("MTOP").mNeedInit) {
            mInst = new Mtoper();
        }
    }

    /**
     * closeObj asserts that mReqs is empty, so callers must cancel their requests before this
     * runs.
     */
    public static void freeInstIf() {
        if (mInst != null) {
            Mtoper inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static Mtoper getInst() {
        if (mInst == null) {
            createInst();
        }

        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    @Override
    public int sendReq(MtopPublic.MtopBaseReq req, Class<? extends MtopPublic.IMtopDo> respDoCls, MtopPublic.IMtopListener listener) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(req != null);
        AssertEx.logic(respDoCls != null);
        AssertEx.logic(listener != null);
        LogEx.d(tag(), "send req: " + req._getApiName());
        MtopReqInfo reqInfo = new MtopReqInfo();

        int seq;
        synchronized (mLocker) {
            // Pre-increment makes the first sequence 1. The sequence is also the Handler message's
            // what, so removeMessages(seq) touches only this request.
            seq = ++mReqSeq;

            reqInfo.mReq = req;
            reqInfo.mReqSeq = seq;
            reqInfo.mRespDoCls = respDoCls;
            reqInfo.mListener = listener;
            // A null mApiID marks a request not yet handed to the SDK. The connectivity listener
            // starts only those.
            reqInfo.mApiID = null;

            mReqs.put(seq, reqInfo);
        }

        // Calls the listener with the current state. With a network present, this request and any
        // other waiting ones start now; with NONE they stay queued.
        mConnListener.onConnectivityChanged(ConnectivityMgr.getInst().getCurrentConnectivity());

        return seq;
    }

    @Override
    public void cancelReqIf(MtopPublic.IMtopListener listener) {
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(listener != null);
        // Sequences are collected first because cancelReqIf(int) removes entries, and removing
        // while indexing through the SparseArray would skip some.
        ArrayList<Integer> reqSeqToCancel = new ArrayList<>();

        synchronized (mLocker) {
            for (int i = 0; i < mReqs.size(); ++i) {
                if (mReqs.valueAt(i).mListener == listener) {
                    reqSeqToCancel.add(mReqs.keyAt(i));
                }
            }

            for (int reqSeq : reqSeqToCancel) {
                // mLocker is already held here. Java monitors are reentrant, so the nested
                // synchronized block in cancelReqIf(int) proceeds without blocking.
                cancelReqIf(reqSeq);
            }
        }
    }

    @Override
    public void cancelReqIf(int reqSeq) {
        AssertEx.logic(ThreadUtil.isMainThread());
        synchronized (mLocker) {
            // An unknown, finished or already cancelled sequence finds nothing and does nothing.
            MtopReqInfo reqInfo = mReqs.get(reqSeq);

            if (reqInfo != null) {
                AssertEx.logic(reqInfo.mReqSeq == reqSeq);
                mReqs.remove(reqSeq);

                // cancelled whether executed
                // NotNull - executed, Null - not executed
                if (reqInfo.mApiID != null) {
                    reqInfo.mApiID.cancelApiCall();
                    reqInfo.mApiID = null;
                }

                // Drops a result that was posted but not yet handled, so the listener is never
                // called after cancelling.
                mThreadSwitchHandler.removeMessages(reqInfo.mReqSeq);
            }
        }
    }

    @Override
    public boolean isPendingReq(MtopPublic.IMtopListener listener) {
        AssertEx.logic(listener != null);

        synchronized (mLocker) {
            for (int i = 0; i < mReqs.size(); ++i) {
                if (mReqs.valueAt(i).mListener == listener) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isPendingReq(int reqSeq) {
        synchronized (mLocker) {
            // This is true from sendReq until the Handler delivers the result or the request is
            // cancelled.
            return mReqs.indexOfKey(reqSeq) >= 0;
        }
    }

    @Override
    @Nullable
    public <T extends MtopPublic.IMtopDo> T tryGetCachedResp(
            MtopPublic.MtopBaseReq req, Class<T> respDoCls,
            @Nullable MtopPublic.IMtopListener<T> listener) {

        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(req != null);
        AssertEx.logic(respDoCls != null);

        // Runs synchronously: the listener, if given, is called with CACHE before this returns.
        // Nothing is reported, and null is returned, when there is no cached entry or it fails
        // checkValidMtopDo. No network request is made.
        T data = MtopCache.getInst().get(req, respDoCls);
        if (data != null) {
            if (data.checkValidMtopDo()) {
                if (listener != null) {
                    listener.onMtopSucc(req, data, MtopPublic.MtopDataSource.CACHE);
                }
            } else {
                LogEx.i(tag(), "invalid cached resp");
                data = null;
            }
        }

        return data;
    }

    private void mtopsdk_init() {
        LogEx.i(tag(), "hit");
        TBSdkLog.setTLogEnabled(false);

        // Verbose SDK logging is on only in dev mode.
        if (Appcfgs.getInst().isDevMode()) {
            TBSdkLog.setPrintLog(true);
            TBSdkLog.setLogEnable(TBSdkLog.LogEnable.VerboseEnable);
        } else {
            TBSdkLog.setPrintLog(false);
            TBSdkLog.setLogEnable(TBSdkLog.LogEnable.NoneEnable);
        }

        MtopSetting.setAppKeyIndex(MtopPublic.MTOP_INSTANCE_ID, 0/*int appKeyIndex*/, 0/*int authCodeIndex*/);

        EnvModeEnum env = null;
        // Maps the app environment to the SDK environment, which decides which of the three custom
        // domains each request uses. Any other value fails the assertion and leaves env null.
        if (LegoPublic.LegoAppEnv.DAILY == LegoApp.env()) {
            env = EnvModeEnum.TEST;
        } else if (LegoPublic.LegoAppEnv.PREPARE == LegoApp.env()) {
            env = EnvModeEnum.PREPARE;
        } else if (LegoPublic.LegoAppEnv.ONLINE == LegoApp.env()) {
            env = EnvModeEnum.ONLINE;
        } else {
            AssertEx.logic(false);
        }

        Mtop.instance(MtopPublic.MTOP_INSTANCE_ID, LegoApp.ctx()).switchEnvMode(env);
        Mtop.instance(MtopPublic.MTOP_INSTANCE_ID, LegoApp.ctx()).registerDeviceId(
                SupportApiBu.api().taid().getTaid());
    }

    private void mtopsdk_free() {
        LogEx.i(tag(), "hit");
        Mtop.instance(MtopPublic.MTOP_INSTANCE_ID, LegoApp.ctx()).unInit();
    }

    /*************************************************************************
     private
     *************************************************************************/
    private Mtoper() {
        // The cache is created before the SDK and before listening for connectivity, because
        // finished requests save into it.
        MtopCache.createInst();
        mtopsdk_init();
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * Mtoper, so results are delivered on that thread.
     */
    private static class ThreadSwitchHandler extends Handler {

        ThreadSwitchHandler(Mtoper that) {
            mThis = that;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MtopReqInfo reqInfo = (MtopReqInfo)msg.obj;

            // The record must be handled on the thread that created it in sendReq.
            AssertEx.logic(reqInfo.mSameThreadUtil.isSameThread());

            synchronized (mThis.mLocker) {
                // The record must still be registered, because cancelling removes its queued
                // message. Removing it before the callback makes isPendingReq false inside the
                // listener. mApiID is already null, so no SDK cancel is issued.
                AssertEx.logic(mThis.mReqs.get(reqInfo.mReqSeq) == reqInfo);
                mThis.cancelReqIf(reqInfo.mReqSeq);
            }

            if (reqInfo.mErr == null) {
                reqInfo.mListener.onMtopSucc(
                        reqInfo.mReq,
                        reqInfo.mRespDoCls.cast(reqInfo.mRespDo),
                        MtopPublic.MtopDataSource.NETWORK);
            } else {
                reqInfo.mListener.onMtopFailed(reqInfo.mReq, reqInfo.mErr);
            }
        }

        private Mtoper mThis;
    }

    private void closeObj() {
        synchronized (mLocker) {
            // Each listener still registered is logged before the assertion fails, which helps
            // find who forgot to cancel.
            if (mReqs.size() > 0) {
                for (int i = 0; i < mReqs.size(); ++i) {
                    LogEx.e(tag(), "remain mtop listener: " + mReqs.valueAt(i).mListener);
                }
                AssertEx.logic("should cancel all mtop req", false);
            }
        }

        // Stops listening before unInit, so no connectivity change can start a call on a freed SDK
        // instance.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
        mtopsdk_free();
        MtopCache.freeInstIf();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Keyed by sequence number. An entry lives from sendReq until delivery or cancellation, and is
     * read and written only under mLocker.
     */
    private SparseArray<MtopReqInfo> mReqs = new SparseArray<>();
    private int mReqSeq;
    private Handler mThreadSwitchHandler = new ThreadSwitchHandler(this);
    private static Mtoper mInst;

    private class MtopReqInfo {
        public int mReqSeq;
        public MtopPublic.MtopBaseReq mReq;
        public Class<? extends MtopPublic.IMtopDo> mRespDoCls;
        public MtopPublic.IMtopListener mListener;
        public ApiID mApiID;
        public MtopPublic.IMtopDo mRespDo;
        /**
         * Kept so that exactly the text that produced a valid object is what gets cached.
         */
        public String mRespRawStr;
        public MtopPublic.MtopErr mErr;
        /**
         * Created with the record in sendReq, so it captures the main thread.
         */
        public ThreadUtil.SameThreadUtil mSameThreadUtil = ThreadUtil.createSameThreadUtil();
    }

    private final Object mLocker = new Object();

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            LogEx.i(tag(), "conn type: " + type + ", " + "caller: " + LogEx.getCaller());

            // With no network, requests stay unsent until a later change reports a connected type.
            if (type == ConnectivityMgr.ConnectivityType.NONE) {
                return;
            }

            synchronized (mLocker) {
                for (int i = 0; i < mReqs.size(); ++i) {
                    MtopReqInfo reqInfo = mReqs.valueAt(i);
                    // In-flight requests are skipped so that a repeated connectivity event never
                    // sends one twice.
                    if (reqInfo.mApiID != null) {
                        continue;
                    }

                    LogEx.d(tag(), "execute req: " + JSON.toJSONString(reqInfo.mReq));

                    // youku apis go to the youku domains via POST
                    if (reqInfo.mReq._getApiName().startsWith("mtop.youku.") || reqInfo.mReq._getApiName().startsWith("mtop.vip.youku.")){
                        // reqContext carries the sequence, which comes back as arg in onFinished.
                        // APIs with either of these name prefixes use POST and the first host set.
                        // The hosts are passed in online, prepare, daily order.
                        reqInfo.mApiID = Mtop
                                .instance(MtopPublic.MTOP_INSTANCE_ID, LegoApp.ctx())
                                .build(reqInfo.mReq, LegoApp.ttid())
                                .reqContext(reqInfo.mReqSeq)
                                .reqMethod(MethodEnum.POST)
                                .setCustomDomain(MtopPublic.YOUKU_ONLINE,MtopPublic.YOUKU_PREPARE,MtopPublic.YOUKU_DAILY)
                                .addListener(mMtopListener)
                                .asyncRequest();
                    }else{
                        // All other APIs use the SDK's default method and the second host set.
                        reqInfo.mApiID = Mtop
                                .instance(MtopPublic.MTOP_INSTANCE_ID, LegoApp.ctx())
                                .build(reqInfo.mReq, LegoApp.ttid())
                                .reqContext(reqInfo.mReqSeq)
                                .setCustomDomain(MtopPublic.TAO_ONLINE,MtopPublic.TAO_PREPARE,MtopPublic.TAO_DAILY)
                                .addListener(mMtopListener)
                                .asyncRequest();
                    }
                }
            }
        }
    };

    private MtopListener mMtopListener = new MtopCallback.MtopFinishListener() {
        @Override
        public void onFinished(MtopFinishEvent event, Object arg) {
            synchronized (mLocker) {
                // A null result means the request was cancelled while in flight, so the reply is
                // dropped.
                MtopReqInfo reqInfo = mReqs.get((Integer)arg);
                if (reqInfo != null) {
                    // Cleared so that a later cancelReqIf does not try to cancel a call that has
                    // already finished.
                    reqInfo.mApiID = null;

                    MtopResponse resp = event.getMtopResponse();

                    // On failure only mErr is set; mRespDo stays null.
                    if (!resp.isApiSuccess()) {
                        reqInfo.mErr = getErrCode(resp);
                        if (resp.getBytedata() != null && resp.getBytedata().length > 0) {
                            LogEx.w(tag(), "error mtop resp [" + new String(resp.getBytedata()) + "], err: " + reqInfo.mErr);
                        } else {
                            LogEx.w(tag(), "error mtop resp with empty data, err: " + reqInfo.mErr);
                        }
                    } else {
                        reqInfo.mRespRawStr = resp.getDataJsonObject().toString();

                        try {
                            reqInfo.mRespDo = JSON.parseObject(reqInfo.mRespRawStr, reqInfo.mRespDoCls);
                        } catch (JSONException e) {
                            LogEx.e(tag(), "cls: " + reqInfo.mRespDoCls + ", parse json failed: " + e.toString());
                            reqInfo.mRespDo = null;
                        }

                        // Only data that parses and passes checkValidMtopDo is cached. Anything
                        // else becomes ERR_TVH_INVALID_RESP with no cache write.
                        if (reqInfo.mRespDo == null || !reqInfo.mRespDo.checkValidMtopDo()) {
                            reqInfo.mErr = MtopPublic.MtopErr.ERR_TVH_INVALID_RESP;
                            LogEx.w(tag(), "check valid mtop data object failed: " + reqInfo.mRespDoCls + ", raw: " + reqInfo.mRespRawStr);
                        } else {
                            MtopCache.getInst().save(reqInfo.mReq, reqInfo.mRespRawStr);
                        }
                    }

                    // what = seq lets cancelReqIf remove this message. Posting instead of calling
                    // directly runs the listener on the Handler's thread and outside mLocker.
                    Message msg = mThreadSwitchHandler.obtainMessage(reqInfo.mReqSeq, reqInfo);
                    mThreadSwitchHandler.sendMessage(msg);
                }
            }
        }

        @NonNull
        private MtopPublic.MtopErr getErrCode(MtopResponse resp) {
            AssertEx.logic(resp != null);
            MtopPublic.MtopErr err = null;

            if (resp.is41XResult()) {
                err = MtopPublic.MtopErr.ERR_MTOP_41X;
            }

            else if (resp.isApiLockedResult()) {
                err = MtopPublic.MtopErr.ERR_MTOP_API_LOCKED;
            }

            else if (resp.isExpiredRequest()) {
                err = MtopPublic.MtopErr.ERR_MTOP_EXPIRED;
            }

            else if (resp.isIllegelSign()) {
                err = MtopPublic.MtopErr.ERR_MTOP_ILLEGAL_SIGN;
            }

            else if (resp.isNetworkError()) {
                err = MtopPublic.MtopErr.ERR_MTOP_NETWORK;
            }

            else if (resp.isMtopSdkError()) {
                err = MtopPublic.MtopErr.ERR_MTOP_SDK;
            }

            else if (resp.isSessionInvalid()) {
                err = MtopPublic.MtopErr.ERR_MTOP_SESSSION_INVALID;
            }

            else if (resp.isSystemError()) {
                err = MtopPublic.MtopErr.ERR_MTOP_SYS;
            }

            else {
                err = MtopPublic.MtopErr.ERR_MTOP_UNDEFINE;
            }

            return err;
        }
    };
}
