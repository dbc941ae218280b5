/*
 * Wraps one shared OkHttp client so main-thread code can send requests and get the results back on
 * the handler's thread. request() records each call in mReqs under mLocker and enqueues it with
 * the one shared callback. On an OkHttp thread, that callback finds the record by its Call, stores
 * the status code and body bytes, then posts the record through MyHandler. onReqResult then
 * removes the record and dispatches to the string or data-object callback type. Cancelling removes
 * the record and marks it, so a late response is either not found or dropped when it is delivered.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.okhttp;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.renretra.tv.lib.ali_tvsharelib.all.dataobj.IDataObj;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.JsonUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EasyOkHttp {
    private String tag(){return LogEx.tag(this);}
    //--------------------------------------------------------------------------
    //single instance
    private static EasyOkHttp mInst;

    /**
     * Asserts that no instance exists yet; it must be called before getInst, and a second call
     * without freeInstIf in between fails the assertion.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);

        mInst = new EasyOkHttp();
    }

    /**
     * Clears the static field before closing, so haveInst already reports false during _closeObj;
     * does nothing when there is no instance.
     */
    public static void freeInstIf() {
        if(null != mInst){
            EasyOkHttp tmpInst = mInst;
            mInst = null;
            tmpInst._closeObj();
        }
    }

    public static EasyOkHttp getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst(){return null != mInst;}
    //--------------------------------------------------------------------------
    private final OkHttpClient mOkHttp = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * In-flight requests, touched both by main-thread methods and by OkHttp callback threads, so
     * every access takes mLocker; an entry leaves the list on cancel or when its result is
     * delivered.
     */
    private List<OkReqInfo> mReqs = new LinkedList<>();
    /**
     * Only request() changes this, and it runs on the main thread, so it is not locked; the first
     * request gets sequence 0, the next 1, and so on.
     */
    private int mCurSeq;
    /**
     * Created with the default Handler constructor, so results are delivered on the looper of the
     * thread that built this instance.
     */
    private MyHandler mHandler = new MyHandler(this);
    private final Object mLocker = new Object();
    /**
     * One callback object serves every call; each response is matched to its record by comparing
     * Call references.
     */
    private okhttp3.Callback mOkCallback = new okhttp3.Callback(){
        @Override
        public void onFailure(Call call, IOException e) {
            LogEx.w(tag(), "" +
                    "request: " + call.request()
                    + ", exception: " + e.toString());
            // A null response leaves buf null and mCode untouched, so the caller still gets
            // onHttpFailed once the record reaches the main thread.
            _handleResponse(call, null);
        }

        @Override
        public void onResponse(Call call, Response response) {
            LogEx.d(tag(), "request: " + call.request());
            _handleResponse(call, response);
        }

        private void _handleResponse(Call reqCall, @Nullable Response resp){
            OkReqInfo reqInfo = _getReqInfoByCall(reqCall);
            if(null == reqInfo){
                // A canceled request was already removed from mReqs, so this lookup misses;
                // reqInfo stays null and nothing is posted.
                LogEx.e(tag(), "didn't found req info, may be canceled");
            }else {
                if (null != resp) {
                    // The code is stored even for a non-2xx reply, but buf then stays null.
                    reqInfo.mCb.mCode = resp.code();

                    if (!resp.isSuccessful()) {
                        LogEx.e(tag(), "invalid response code: " + resp.code());
                    }else{
                        ResponseBody rxBody = resp.body();
                        if(null == rxBody){
                            LogEx.e(tag(), "null body");
                        }else {
                            byte[] bodyData = null;
                            boolean isReadFailed = false;
                            try{
                                bodyData = rxBody.bytes();
                            }catch (IOException e){
                                LogEx.e(tag(), "read with io exception: " + e.toString());
                                isReadFailed = true;
                            }
                            if(null == bodyData) {
                                // An IOException while reading leaves a zero-length array here;
                                // isReadFailed then keeps buf null.
                                bodyData = new byte[0];
                            }
                            long bodyLen = rxBody.contentLength();
                            LogEx.d(tag(), "content len: " + bodyLen);

                            // Example: a Content-Length of 10 with 8 bytes read fails the check,
                            // so buf stays null and the request counts as failed. An unknown
                            // length (-1) accepts whatever was read.
                            boolean isValidRxLen = true;
                            if(isReadFailed){
                                isValidRxLen = false;
                            }else if(bodyLen < 0){
                                isValidRxLen = bodyData.length >= 0;
                            }else{
                                isValidRxLen = bodyData.length == bodyLen;
                            }
                            if(!isValidRxLen){
                                LogEx.e(tag(), "invalid buf length: " + bodyData.length);
                            }else{
                                reqInfo.buf = bodyData;
                            }
                        }
                    }
                }
            }

            // Posts only when reqInfo was found, so the result is handled on the main thread.
            if(null != reqInfo) {
                // If cancelIf runs after this post but before delivery, onReqResult sees the
                // canceled flag and calls nothing.
                mHandler.call(MyHandler.MethodType.THREAD_SWITCH, reqInfo);
            }
        }

        // Linear search by reference under mLocker. The not-canceled assertion holds because both
        // cancelIf methods remove the entry from mReqs inside the same lock before marking it.
        @Nullable
        private OkReqInfo _getReqInfoByCall(Call call){
            OkReqInfo foundReq = null;
            synchronized (mLocker) {
                for(OkReqInfo reqItm : mReqs){
                    if(reqItm.mCall == call){
                        foundReq = reqItm;
                        AssertEx.logic(!foundReq.isCanceled());
                        break;
                    }
                }
            }

            return foundReq;
        }
    };
    public OkHttpClient okHttp(){return mOkHttp;}
    /**
     * Stores req and userData on the callback object, then returns the sequence number, which
     * cancelIf(int) accepts.
     */
    @MainThread
    public int request(Request req, OkHttpDef.EasyOkHttpCb cb, Object userData){
        AssertEx.logic(ThreadUtil.isMainThread());
        AssertEx.logic(null != req);
        AssertEx.logic(null != cb);

        LogEx.d(tag(), "req: " + req.toString()
                + ", cb: " + cb.toString());

        cb.mReq = req;
        cb.mAtt = userData;

        OkReqInfo reqInfo = new OkReqInfo();
        reqInfo.mCall = mOkHttp.newCall(req);
        reqInfo.mCb = cb;
        reqInfo.mSeq = mCurSeq++;

        // The callback's lookup takes the same lock, so a fast response cannot search mReqs before
        // this entry is in it.
        synchronized (mLocker) {
            mReqs.add(reqInfo);
            reqInfo.mCall.enqueue(mOkCallback);
        }

        return reqInfo.mSeq;
    }
    /**
     * Cancels every pending request registered with this callback object, matched by identity, not
     * only the first; does nothing if none match.
     */
    @MainThread
    public void cancelIf(OkHttpDef.EasyOkHttpCb cb){
        AssertEx.logic(ThreadUtil.isMainThread());

        AssertEx.logic(null != cb);
        LogEx.d(tag(), "cb: " + cb.toString());

        synchronized (mLocker) {
            Iterator<OkReqInfo> iter = mReqs.iterator();
            while (iter.hasNext()) {
                OkReqInfo reqItm = iter.next();
                if (reqItm.mCb != cb) {
                    continue;
                }

                iter.remove();
                reqItm.mCall.cancel();
                reqItm.setIsCanceled();
            }
        }
    }

    /**
     * Cancels at most one request, the one whose sequence number matches; an unknown or already
     * finished seq does nothing.
     */
    @MainThread
    public void cancelIf(int seq){
        AssertEx.logic(ThreadUtil.isMainThread());

        LogEx.d(tag(), "seq: " + seq);

        synchronized (mLocker) {
            Iterator<OkReqInfo> iter = mReqs.iterator();
            while (iter.hasNext()) {
                OkReqInfo reqItm = iter.next();
                if(reqItm.mSeq != seq){
                    continue;
                }

                iter.remove();
                reqItm.mCall.cancel();
                reqItm.setIsCanceled();

                //the seq is unique
                break;
            }
        }
    }

    /**
     * Per-call record; a null buf means failure (transport error, non-2xx, null body, read error
     * or length mismatch), and an empty array means a successful empty body.
     */
    private class OkReqInfo{
        Call mCall;
        OkHttpDef.EasyOkHttpCb mCb;
        int mSeq;
        byte[] buf;
        private boolean _mIsCanceled;

        boolean isCanceled(){
            synchronized (mLocker) {
                return _mIsCanceled;
            }
        }

        void setIsCanceled(){
            synchronized (mLocker) {
                _mIsCanceled = true;
            }
        }
    }

    /**
     * Runs on the handler thread. The record may already be gone from mReqs if it was canceled, in
     * which case remove simply finds nothing. A string callback gets "" for an empty body, while a
     * data-object callback treats an empty body as failure.
     */
    @MainThread
    private void onReqResult(OkReqInfo reqInfo){
        AssertEx.logic(null != reqInfo);
        synchronized (mLocker) {
            mReqs.remove(reqInfo);
        }

        if(reqInfo.isCanceled()){
            //pass
        }else if(reqInfo.mCb instanceof OkHttpDef.EasyOkHttpCb_str){
            OkHttpDef.EasyOkHttpCb_str cb = OkHttpDef.EasyOkHttpCb_str.class.cast(reqInfo.mCb);
            if(null == reqInfo.buf){
                cb.onHttpFailed();
            }else if(0 == reqInfo.buf.length){
                cb.onHttpResp("");
            }else{
                // new String(byte[]) decodes with the platform default charset.
                String respStr = new String(reqInfo.buf);
                LogEx.d(tag(), "text: " + respStr);

                cb.onHttpResp(respStr);
            }
        }else if(reqInfo.mCb instanceof OkHttpDef.EasyOkHttpCb_do){
            OkHttpDef.EasyOkHttpCb_do cb = OkHttpDef.EasyOkHttpCb_do.class.cast(reqInfo.mCb);
            if(null == reqInfo.buf || 0 == reqInfo.buf.length) {
                cb.onHttpFailed();
            }else {
                String strText = new String(reqInfo.buf);
                LogEx.d(tag(), "text: " + strText);

                IDataObj respData = JsonUtil.safeParseObject(
                        new String(reqInfo.buf), cb.getRespCls());

                boolean isValidData = false;
                // The do/while(false) lets each check break straight to the failure branch.
                do {
                    if (null == respData) {
                        LogEx.e(tag(), "parse json failed: " + cb.getRespCls().getName());
                        break;
                    }

                    if (!respData.checkValid()) {
                        LogEx.e(tag(), "invalid data obj");
                        break;
                    }

                    LogEx.d(tag(), "resp do: " + JSON.toJSONString(respData));
                    isValidData = true;
                } while (false);

                if (isValidData) {
                    cb.onHttpResp(respData);
                } else {
                    cb.onHttpFailed();
                }
            }
        }
    }

    //--------------------------------------------------------------------------
    //destroy
    private EasyOkHttp(){}

    /**
     * Asserts that mReqs is empty, so every request must be canceled before freeInstIf. It then
     * drops any queued result messages so no callback runs after close.
     */
    private void _closeObj(){
        AssertEx.checkEmptyArr(mReqs.toArray(), "should cancel all ok http req");

        mHandler.reset();
    }

    //--------------------------------------------------------------------------
    private static class MyHandler extends Handler{
        private EasyOkHttp mThis;
        MyHandler(EasyOkHttp thiz){
            super();
            AssertEx.logic(null != thiz);
            mThis = thiz;
        }
        /**
         * msg.what holds the MethodType ordinal and msg.obj the varargs array packed by call().
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object[] args = (Object[])msg.obj;

            MethodType type = MethodType.values()[msg.what];
            if(MethodType.THREAD_SWITCH == type){
                mThis.onReqResult(OkReqInfo.class.cast(args[0]));
            }
        }

        enum MethodType{THREAD_SWITCH}

        /**
         * Uses the enum ordinal as the message code, which handleMessage maps back with
         * values()[what].
         */
        void call(MethodType type, Object... args){
            sendMessage(obtainMessage(type.ordinal(), args));
        }

        /**
         * Removes every message code this handler can post, meaning queued results are discarded.
         */
        void reset(){
            for(MethodType type : MethodType.values()){
                removeMessages(type.ordinal());
            }
        }
    }
}
