/*
 * Defines the states of a tracked HTTP request and the callback interfaces; the interface a
 * callback implements decides how its response is delivered.
 */
package com.yunos.tvhelper.utils.http;

import android.support.annotation.WorkerThread;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class OkHttpDef {

    /**
     * A request is in SCHEDULING when sent, moves to INFLIGHTING when its response or failure
     * arrives, and moves to INFLIGHT_CANCELING once cancel() runs, which suppresses its callback.
     */
    public enum OkHttpReqStat {
        SCHEDULING,          // starts from this
        INFLIGHTING,
        INFLIGHT_CANCELING;

        public boolean isCanceling() {
            return this == INFLIGHT_CANCELING;
        }
    }

    /**
     * 基类，用于约束 T
     */
    public interface IOkHttpDo {

        /**
         * 校验失败：丢弃该 obj，返回给 cb null
         *
         * @return
         */
        boolean checkValid();
    }

    /**
     * Marker type. Only its subinterfaces declare onHttpResp, and the wrapper chooses the delivery
     * path by which one a callback implements.
     */
    public interface IOkHttpCb {

        public interface IOkHttpWorkerThreadCb extends IOkHttpCb {
            @WorkerThread
            void onHttpResp(Request req, Response response, Object att);
        }

        public interface IOkHttpBytesCb extends IOkHttpCb {
            void onHttpResp(Request req, byte[] bytes, Object att);
        }

        public interface IOkHttpStringCb extends IOkHttpCb {
            void onHttpResp(Request req, String string, Object att);
        }

        public interface IOkHttpJsonCb extends IOkHttpCb {
            void onHttpResp(Request req, JSONObject jo, Object att);
        }

        public interface IOkHttpFastJsonCb<T extends IOkHttpDo> extends IOkHttpCb {
            Class<T> getRespCls();

            void onHttpResp(Request req, T obj, Object att);
        }

        /**
         * Not an IOkHttpCb. upload() calls it directly on OkHttp's thread, passing onProgress the
         * bytes sent so far and the file's length.
         */
        public interface IOkHttpProgressCallBack {
            void onResponse(Response response);

            void onFailure(Request request, IOException e);

            void onProgress(long currentBytes, long totalBytes);
        }

    }


}
