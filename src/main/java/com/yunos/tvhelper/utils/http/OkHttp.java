/*
 * Wraps one shared OkHttp 2 client so callers can send requests and get each result back on the
 * thread that sent it, as bytes, a string, a JSON object or a fastjson object. request() stores
 * each Request in mReqs, guarded by mLocker, with its callback, attachment, state and a Handler
 * bound to the calling thread. The shared Callback reads the body on OkHttp's thread and posts a
 * message to that Handler, whose handleMessage removes the entry and decodes the bytes for the
 * callback's type. Worker-thread callbacks get the raw Response directly, and cancel() marks
 * entries so their callbacks stay silent.
 */
package com.yunos.tvhelper.utils.http;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp 封装类
 */
public class OkHttp {

    private static final int HTTP_TIMEOUT = 10; // second

    /**
     * The only message code the per-request handlers accept; cancel() also removes pending
     * messages by this code.
     */
    private static final int HANDLER_WHAT_THREAD_SWITCH = 1;

    private com.squareup.okhttp.OkHttpClient mOkHttp = new com.squareup.okhttp.OkHttpClient();

    /**
     * Keyed by the Request itself, which is also its own tag. An entry lives until its response is
     * delivered, a canceled response is dropped, or closeObj() clears the map.
     */
    private HashMap<Request, OkReqInfo> mReqs = new HashMap<>();

    /**
     * Guards mReqs and every OkReqInfo state. The OkReqInfo accessors take this lock too, which
     * works inside blocks that already hold it because Java locks are reentrant.
     */
    private final Object mLocker = new Object();

    private static OkHttp mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new OkHttp();
    }

    /**
     * Clears the field before closing, so a getInst() call made afterwards creates a new instance
     * instead of returning the one being closed.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            OkHttp tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Creates the instance lazily when none exists, so callers do not depend on createInst()
     * having run first.
     */
    public static OkHttp getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private OkHttp() {
        mOkHttp.setConnectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS);
        mOkHttp.setReadTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS);
        mOkHttp.setWriteTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Requests still tracked are logged and forgotten, and their OkHttp calls are not canceled
     * here. The assertion reports any request that was not already being canceled.
     */
    private void closeObj() {

        synchronized (mLocker) {
            if (!mReqs.isEmpty()) {
                boolean allStopping = true;
                for (Map.Entry<Request, OkReqInfo> entry : mReqs.entrySet()) {
                    LogEx.w(tag(), "remain http req: " + entry.getKey() +
                            ", cb: " + entry.getValue().mCb + ", stat: " +
                            entry.getValue().getReqStat());
                    if (!entry.getValue().getReqStat().isCanceling()) {
                        allStopping = false;
                    }
                }
                mReqs.clear();
                AssertEx.logic("should cancel all http request", allStopping);
            }
        }
    }

    /**
     * 发送 http 请求
     *
     * @param req
     * @param cb
     */
    public void request(Request req, OkHttpDef.IOkHttpCb cb, Object att) {

        AssertEx.logic(null != req);
        // A Request built without a tag returns itself from tag(). The callbacks recover the map
        // key through request.tag(), so a custom tag would break that lookup.
        AssertEx.logic("don't set tag to Request.Builder", req == req.tag());
        AssertEx.logic(null != cb);

        synchronized (mLocker) {

            // don't support duplicated request
            AssertEx.logic("duplicated request", !mReqs.containsKey(req));

            // OkReqInfo is built here on the calling thread, so its Handler and same-thread check
            // bind to that thread. The Handler constructor needs that thread to have a Looper.
            mReqs.put(req, new OkReqInfo(cb, att));
        }

        mOkHttp.newCall(req).enqueue(mOkCallback);
    }

    /**
     * 上传文件
     *
     * @param filePath
     * @param url
     * @param callBack
     */
    public void upload(String filePath, String url,
                       final OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack callBack) {
        File file = new File(filePath);
        String name = file.getName();
        RequestBody requestBody = createProgressRequestBody(MediaType.parse("image/*"), file, callBack);
        MultipartBuilder builder = new MultipartBuilder();
        builder.type(MultipartBuilder.FORM);
        builder.addFormDataPart(name, name, requestBody);
        RequestBody multiBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // Connection: close is added only when SDK_INT is above 13, so on those versions the
        // server is asked to close the connection after each upload.
        if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
            requestBuilder.addHeader("Connection", "close");
        }
        Request request = requestBuilder.post(multiBody).build();
        mOkHttp.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.e(tag(), e.toString());
                callBack.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                callBack.onResponse(response);
            }
        });
    }

    /**
     * Streams the file in reads of up to 2048 bytes and reports the running total after each read.
     * For a 5000-byte file read in full chunks, the progress calls are 2048/5000, 4096/5000 and
     * 5000/5000. The source is closed in every case.
     */
    private <T> RequestBody createProgressRequestBody(final MediaType contentType, final File file,
                                                      final OkHttpDef.IOkHttpCb.IOkHttpProgressCallBack callBack) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long remaining = contentLength();
                    long current = 0;
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        current += readCount;
                        callBack.onProgress(current, remaining);
                    }
                } catch (Exception e) {
                    LogEx.e(tag(), e);
                } finally {
                    Util.closeQuietly(source);
                }
            }
        };
    }

    /**
     * cancel 同时只能是一个线程并发
     *
     * @param req
     */
    public void cancel(Request req) {
        // Only the first cancel of an entry acts. Later calls, and requests already removed from
        // mReqs, are ignored.
        AssertEx.logic(null != req);

        synchronized (mLocker) {
            OkReqInfo reqInfo = mReqs.get(req);
            if (null != reqInfo) {
                if (!reqInfo.getReqStat().isCanceling()) {

                    // Must run on the thread that called request(), which is the thread whose
                    // Handler may hold the pending result message.
                    AssertEx.logic("cancel should be is same thread as request", reqInfo.mSameThreadUtil.isSameThread());

                    // Dropping a queued result message stops the callback from firing for a
                    // response that already arrived. The state change stops recvAll and
                    // handleResponse from delivering one.
                    reqInfo.mHandler.removeMessages(HANDLER_WHAT_THREAD_SWITCH);
                    reqInfo.setReqStat(OkHttpDef.OkHttpReqStat.INFLIGHT_CANCELING);

                    try {
                        // OkHttp 2 cancels by tag, and this request is its own tag. Closing the
                        // socket on the main thread can throw NetworkOnMainThreadException, which
                        // is only logged; the state is already set to canceling.
                        mOkHttp.cancel(req);
                    } catch (NetworkOnMainThreadException exp) {
                        LogEx.w(tag(), exp.toString());
                    }
                }
            }
        }
    }

    /**
     * cancel 同时只能是一个线程并发
     *
     * @param cb
     */
    public void cancel(OkHttpDef.IOkHttpCb cb) {

        AssertEx.logic(null != cb);

        synchronized (mLocker) {

            // Iterates over a snapshot array of the entries. cancel(Request) takes mLocker again,
            // which is allowed because this thread already holds it.
            Object[] entrys = mReqs.entrySet().toArray();
            for (Object obj : entrys) {
                Map.Entry<Request, OkReqInfo> entry = (Map.Entry<Request, OkReqInfo>) obj;

                if (cb == entry.getValue().mCb) {
                    cancel(entry.getKey());
                }
            }
        }
    }

    public OkHttpDef.OkHttpReqStat getReqStat(Request req) {
        synchronized (mLocker) {
            return mReqs.get(req) != null ? mReqs.get(req).getReqStat() : null;
        }
    }

    /**
     * 按回调查询请求状态，同一个 cb 只应有一个请求
     *
     * @param cb
     * @return
     */
    public OkHttpDef.OkHttpReqStat getReqStat(OkHttpDef.IOkHttpCb cb) {

        AssertEx.logic(null != cb);

        synchronized (mLocker) {
            OkHttpDef.OkHttpReqStat ret = null;
            boolean found = false;

            // Scans every entry, asserts that at most one matches cb, and returns null when none
            // does.
            Object[] entrys = mReqs.entrySet().toArray();
            for (Object obj : entrys) {
                Map.Entry<Request, OkReqInfo> entry = (Map.Entry<Request, OkReqInfo>) obj;

                if (cb == entry.getValue().mCb) {
                    AssertEx.logic(cb + " have multiple req, should not get stat by callback", !found);
                    ret = getReqStat(entry.getKey());
                    found = true;
                }
            }

            return ret;
        }
    }

    /**
     * OK 回调
     */
    private com.squareup.okhttp.Callback mOkCallback = new com.squareup.okhttp.Callback() {
        @Override
        public void onFailure(Request request, IOException exp) {
            LogEx.w(tag(), "request: " + request + ", exception: " + exp.toString());
            // A failure is passed on with a null Response, so non-worker callbacks receive null
            // bytes, a null string or a null object.
            handleResponse((Request) request.tag(), null);
        }

        @Override
        public void onResponse(Response response) {
            AssertEx.logic(null != response);
            handleResponse((Request) response.request().tag(), response);
        }

        // Runs on OkHttp's thread. Under the lock it moves the entry from SCHEDULING to
        // INFLIGHTING, or keeps INFLIGHT_CANCELING if cancel() got there first. If no entry is
        // found, nothing is delivered.
        private void handleResponse(Request req, Response resp) {
            OkReqInfo info = null;
            AssertEx.logic(null != req);

            synchronized (mLocker) {

                info = mReqs.get(req);

                if (null != info) {
                    AssertEx.logic(null != info.mCb);
                    AssertEx.logic(!info.mHandler.hasMessages(HANDLER_WHAT_THREAD_SWITCH));
                    AssertEx.logic(null == info.mBytes);

                    if (OkHttpDef.OkHttpReqStat.SCHEDULING == info.getReqStat()) {
                        // atomic, same locker with get set
                        info.setReqStat(OkHttpDef.OkHttpReqStat.INFLIGHTING);
                    }
                }
            }

            if (null != info) {
                // Worker-thread callbacks get the live Response here unless the request was
                // canceled. The entry is removed right after, so no thread switch happens.
                if (info.mCb instanceof OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb) {

                    if (!info.getReqStat().isCanceling()) {
                        ((OkHttpDef.IOkHttpCb.IOkHttpWorkerThreadCb) info.mCb).onHttpResp(req, resp, info.mAtt);
                    }
                    synchronized (mLocker) {
                        mReqs.remove(req);
                    }

                } else {

                    // The body is read here, off the requesting thread. A failed or canceled
                    // request leaves mBytes null.
                    if (null != resp && !info.getReqStat().isCanceling()) {
                        recvAll(resp, info);
                    }

                    synchronized (mLocker) {
                        // The state is rechecked under the same lock cancel() takes. A cancel
                        // therefore happens either before the message is queued, and the entry is
                        // dropped here, or after, and cancel() removes the queued message.
                        if (info.getReqStat().isCanceling()) {
                            mReqs.remove(req);
                        } else {
                            // 切换到发起请求的线程回调
                            Message msg = Message.obtain(info.mHandler);
                            msg.what = HANDLER_WHAT_THREAD_SWITCH;
                            msg.obj = req;
                            info.mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        // Copies the body into memory in 4096-byte reads and checks for a cancel before each read.
        // A cancel returns early with mBytes still null, and an IOException also leaves mBytes
        // null.
        private void recvAll(Response response, OkReqInfo info) {
            AssertEx.logic(null != response);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];

            try {

                while (true) {

                    if (info.getReqStat().isCanceling()) {
                        LogEx.i(tag(), "has been canceled, " + info.mCb);
                        return;
                    }

                    int readCnt = response.body().byteStream().read(buf);
                    if (-1 == readCnt) {
                        break;
                    }

                    baos.write(buf, 0, readCnt);
                }

                info.mBytes = baos.toByteArray();

            } catch (IOException exp) {
                LogEx.e(tag(), exp.toString());
            }
        }
    };

    private String tag() {
        return "OkHttp";
    }

    /**
     * Per-request record holding the callback, the attachment, the body bytes filled in by
     * recvAll, and a Handler and same-thread checker, both bound to the thread that created the
     * record.
     */
    private class OkReqInfo {
        public OkHttpDef.IOkHttpCb mCb;

        public byte[] mBytes;
        public Object mAtt;
        public Handler mHandler = new OkHttpHandler(OkHttp.this);
        public ThreadUtil.SameThreadUtil mSameThreadUtil = ThreadUtil.createSameThreadUtil();

        private OkHttpDef.OkHttpReqStat _mReqStat = OkHttpDef.OkHttpReqStat.SCHEDULING;

        public OkReqInfo(OkHttpDef.IOkHttpCb cb, Object att) {
            AssertEx.logic(null != cb);

            mCb = cb;
            mAtt = att;
        }

        public void setReqStat(OkHttpDef.OkHttpReqStat stat) {
            AssertEx.logic(null != stat);
            synchronized (mLocker) {
                _mReqStat = stat;
            }
        }

        public OkHttpDef.OkHttpReqStat getReqStat() {
            synchronized (mLocker) {
                return _mReqStat;
            }
        }
    }

    /**
     * Static nested Handler that holds the OkHttp instance explicitly. It runs on the Looper of
     * the thread that sent the request.
     */
    private static class OkHttpHandler extends Handler {

        private OkHttp mThis;

        //! need not null
        public OkHttpHandler(OkHttp thiz) {
            mThis = thiz;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AssertEx.logic(null != msg);
            AssertEx.logic(HANDLER_WHAT_THREAD_SWITCH == msg.what);

            Request req = (Request) msg.obj;

            OkReqInfo info = null;

            synchronized (mThis.mLocker) {
                // Removing the entry under the lock makes this the only delivery. A null entry
                // means closeObj() cleared the map first.
                info = mThis.mReqs.remove(req);
                if (null == info) {
                    return;
                }
                AssertEx.logic(OkHttpDef.OkHttpReqStat.INFLIGHTING == info.getReqStat());
            }

            // Dispatches by callback type: the raw bytes, the bytes as a default-charset string,
            // an org.json object or a fastjson object. Each callback receives null when there is
            // no body.
            if (info.mCb instanceof OkHttpDef.IOkHttpCb.IOkHttpBytesCb) {

                ((OkHttpDef.IOkHttpCb.IOkHttpBytesCb) info.mCb).onHttpResp(req,
                        info.mBytes, info.mAtt);

            } else if (info.mCb instanceof OkHttpDef.IOkHttpCb.IOkHttpStringCb) {

                ((OkHttpDef.IOkHttpCb.IOkHttpStringCb) info.mCb).onHttpResp(req,
                        null == info.mBytes ? null : new String(info.mBytes),
                        info.mAtt);

            } else if (info.mCb instanceof OkHttpDef.IOkHttpCb.IOkHttpJsonCb) {

                JSONObject jo = null;

                if (null != info.mBytes) {

                    try {
                        jo = new JSONObject(new String(info.mBytes));
                    } catch (JSONException exp) {
                        LogEx.e(mThis.tag(), "failed to parse json, data: " + new String(info.mBytes));
                    }
                }

                ((OkHttpDef.IOkHttpCb.IOkHttpJsonCb) info.mCb).onHttpResp(req, jo, info.mAtt);

            } else if (info.mCb instanceof OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb) {

                OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb cbv1 = (OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb) info.mCb;

                OkHttpDef.IOkHttpDo jo = null;

                if (null != info.mBytes) {

                    try {
                        // Parses into the class returned by getRespCls(). The result becomes null
                        // when the object fails checkValid(), and stays null after a fastjson
                        // parse error or a VerifyError.
                        jo = JSON.parseObject(new String(info.mBytes),
                                ((OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb<OkHttpDef.IOkHttpDo>) cbv1).getRespCls());

                        if (null != jo && !jo.checkValid()) {
                            LogEx.e(mThis.tag(), "check valid for " + cbv1.getRespCls() + " failed");
                            jo = null;
                        }

                    } catch (com.alibaba.fastjson.JSONException exp) {

                        LogEx.e(mThis.tag(), "failed to parse fast json, data: " + new String(info.mBytes));

                    } catch (java.lang.VerifyError exp) {

                        LogEx.e(mThis.tag(), "verify error: " + exp.toString());
                    }
                }

                ((OkHttpDef.IOkHttpCb.IOkHttpFastJsonCb<OkHttpDef.IOkHttpDo>) info.mCb).onHttpResp(req, jo, info.mAtt);

            } else {
                // Any other IOkHttpCb type fails this assertion.
                AssertEx.logic(false);
            } // end of if-instanceof
        } // end of handleMessage()
    }
}
