/*
 * Builds and runs one network request through a chosen transport. Builder writes every option into
 * a single YKRequest. build() then takes the explicit call type, or derives one from the URL and
 * lets the named strategy decide the final type. It wraps the matching BaseCall in a CallProxy,
 * runs the request filter, and lets the proxy construct itself from the filtered request. The Call
 * methods forward to that proxy. A static isInit flag, written under initLock, decides whether
 * init sets up SessionCenter and whether runAsynTask hands work to the request thread pool.
 */
package com.youku.network;

import anet.channel.SessionCenter;

import com.youku.httpcommunication.Logger;
import com.youku.httpcommunication.Profile;
import com.youku.httpcommunication.Utils;
import com.youku.network.call.BaseCall;
import com.youku.network.call.Call;
import com.youku.network.call.CallProxy;
import com.youku.network.call.MTopCall;
import com.youku.network.call.NetworkCall;
import com.youku.network.call.OkHttpCall;
import com.youku.network.config.YKNetworkConfig;
import com.youku.network.filter.Filter;
import com.youku.network.filter.RequestFilter;
import com.youku.network.strategy.CallRuleStrategy;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;

public class YKNetwork implements Call {

    public static final String TAG = "HttpCommunication.YKNetwork";
    /**
     * Starts true, so init does nothing and runAsynTask runs tasks inline until some code sets it
     * to false. Being volatile lets isInit() and runAsynTask read it without taking initLock.
     */
    public static volatile boolean isInit = true;
    /**
     * Monitor for init; notifyAll on it wakes any thread waiting on this lock.
     */
    private static Object initLock = new Object();
    private CallProxy callProxy;
    private YKRequest ykRequest;
    private Filter requestFilter = new RequestFilter<>();

    /**
     * The isInit check and set both happen under initLock, so two racing callers cannot both init
     * SessionCenter. When isInit is false, config must be non-null, because its app key is read.
     */
    public static void init(YKNetworkConfig config) {
        synchronized (initLock) {
            if (!isInit) {
                SessionCenter.init(Profile.mContext, config.getAppkey());
                isInit = true;
                try {
                    // isInit is already true before this, so a logged exception here does not undo
                    // the init.
                    initLock.notifyAll();
                } catch (Exception e) {
                    Logger.d(TAG, "Initlock error " + e);
                }
            }
        }
    }

    /**
     * Order matters: the filter changes ykRequest first, and then the proxy constructs from the
     * result. Both ykRequest and callProxy must be set beforehand, and build() sets both before
     * calling this.
     */
    private void construct() {
        requestFilter.doFilter(ykRequest);
        callProxy.construct(ykRequest);
    }

    public static class Builder {
        private YKRequest ykRequest;
        /**
         * Null means build() derives the type. Once derived, it is stored here, so a second
         * build() on the same Builder reuses it.
         */
        private YKNetworkConfig.CallType callType = null;

        /**
         * Every setter below writes into this one YKRequest, and build() hands that same object to
         * the YKNetwork. Setter calls made after build() on a reused Builder therefore change the
         * request the built YKNetwork holds.
         */
        public Builder() {
            ykRequest = YKRequest.newInstance();
        }

        public Builder strategyName(String strategyName) {
            ykRequest.setStrategyName(strategyName);
            return this;
        }

        public Builder url(String url) {
            ykRequest.setUrl(url);
            return this;
        }

        public Builder ip(String ip) {
            ykRequest.setIp(ip);
            return this;
        }

        public Builder host(String host) {
            ykRequest.setHost(host);
            return this;
        }

        public Builder callType(YKNetworkConfig.CallType callType) {
            this.callType = callType;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            ykRequest.setConnectTimeout(connectTimeout);
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            ykRequest.setReadTimeout(readTimeout);
            return this;
        }

        public Builder mTopConnectTimeout(int mtopConnectTimeout) {
            ykRequest.setMtopConnectTimeout(mtopConnectTimeout);
            return this;
        }

        public Builder mtopReadTimeout(int mtopReadTimeout) {
            ykRequest.setMtopReadTimeout(mtopReadTimeout);
            return this;
        }

        /**
         * The String method is used by the plain HTTP fields. The MethodEnum overload below sets
         * mtopMethod instead, so the two values are independent.
         */
        public Builder method(String method) {
            ykRequest.setMethod(method);
            return this;
        }

        public Builder method(MethodEnum method) {
            ykRequest.setMtopMethod(method);
            return this;
        }

        /**
         * 设置是否重定向，默认重定向
         */
        public Builder autoRedirect(boolean autoRedirect) {
            ykRequest.setAutoRedirect(autoRedirect);
            return this;
        }

        /**
         * 设置重试次数，默认重试2次
         */
        public Builder retryTimes(int retryTimes) {
            ykRequest.setRetryTimes(retryTimes);
            return this;
        }

        /**
         * 设置mtop重试次数，默认重试2次
         */
        public Builder mTopRetryTimes(int mTopRetryTimes) {
            ykRequest.setmTopRetryTimes(mTopRetryTimes);
            return this;
        }

        /**
         * Replaces the header map with the caller's map. Later header() calls put into that same
         * map, and header() calls made before this are dropped.
         */
        public Builder headers(Map<String, String> map) {
            ykRequest.setHeaders(map);
            return this;
        }

        public Builder header(String key, String value) {
            ykRequest.addHeader(key, value);
            return this;
        }

        public Builder mtopHeader(String key, String value) {
            ykRequest.addMTopHeader(key, value);
            return this;
        }

        public Builder mTopHeaders(Map<String, String> headers) {
            ykRequest.setMtopHeaders(headers);
            return this;
        }

        public Builder params(Map<String, String> params) {
            ykRequest.setParams(params);
            return this;
        }

        public Builder mTopParams(Map<String, String> params) {
            ykRequest.setmTopParams(params);
            return this;
        }

        public Builder setJsonBody(String jsonBody) {
            ykRequest.setJsonBody(jsonBody);
            return this;
        }

        public Builder setCharset(String charset) {
            ykRequest.setCharset(charset);
            return this;
        }

        public Builder mtop(Mtop mtop) {
            ykRequest.setMtop(mtop);
            return this;
        }

        public Builder apiName(String apiName) {
            ykRequest.setApiName(apiName);
            return this;
        }

        public Builder version(String version) {
            ykRequest.setVersion(version);
            return this;
        }

        public Builder data(String data) {
            ykRequest.setData(data);
            return this;
        }

        public Builder needEcode(boolean needEcode) {
            ykRequest.setNeedEcode(needEcode);
            return this;
        }

        public Builder needSession(boolean needSession) {
            ykRequest.setNeedSession(needSession);
            return this;
        }

        public Builder dataParams(Map<String, String> dataParams) {
            ykRequest.setDataParams(dataParams);
            return this;
        }

        public Builder protocol(ProtocolEnum protocol) {
            ykRequest.setProtocol(protocol);
            return this;
        }

        public Builder customDomain(String customDomain) {
            ykRequest.setCustomDomain(customDomain);
            return this;
        }

        public Builder ttid(String ttid) {
            ykRequest.setTtid(ttid);
            return this;
        }

        public Builder mteeUa(String mteeUa) {
            ykRequest.setMteeUa(mteeUa);
            return this;
        }

        /**
         * Takes no argument and only switches the flag on; the Builder offers no way to turn it
         * off again.
         */
        public Builder cacheControlNoCache() {
            ykRequest.setCacheControlNoCache(true);
            return this;
        }

        public Builder useCache() {
            ykRequest.setUseCache(true);
            return this;
        }

        /**
         * Overrides the -1 that YKRequest keeps when this is never called.
         */
        public Builder useWua(int useWua) {
            ykRequest.setUseWua(useWua);
            return this;
        }

        public Builder addOpenApiParams(String openAppKey, String accessToken) {
            ykRequest.setOpenAppKey(openAppKey);
            ykRequest.setAccessToken(accessToken);
            return this;
        }

        public YKNetwork build() {
            YKNetwork ykNetwork = new YKNetwork();
            ykNetwork.setYkRequest(ykRequest);

            // With no explicit type, the URL first yields a candidate, and then
            // CallRuleStrategy.obtainCallType makes the final choice from strategyName (null if
            // strategyName() was never called) and that candidate.
            if (callType == null) {
                callType = YKNetworkConfig.getAccessableCallType(ykRequest.getUrl());
                callType = CallRuleStrategy.obtainCallType(ykRequest.getStrategyName(), callType);
            }

            Logger.v("YKNetwork", "callType---" + callType + "--url--:" + ykRequest.getUrl());
            // Switching on a null callType throws NullPointerException, so the derivation above
            // must yield a value. Each case wraps a new transport through setCallProxy.
            switch (callType) {
                case NETWORKSDK:
                    ykNetwork.setCallProxy(new NetworkCall());
                    break;
                case OKHTTP:
                    ykNetwork.setCallProxy(new OkHttpCall());
                    break;
                case MTOP:
                    ykNetwork.setCallProxy(new MTopCall());
                    break;
            }

            ykNetwork.construct();
            return ykNetwork;
        }
    }

    @Override
    public YKResponse syncCall() {
        // Unlike the async methods, this never goes through runAsynTask, so it runs on the calling
        // thread.
        checkSDKInit();
        return callProxy.syncCall();
    }

    @Override
    public void asyncCall(final Callback callback) {
        // The runnable wraps both the init check and the proxy call, so when it is handed to the
        // pool, neither one runs on the main thread.
        runAsynTask(new Runnable() {
            @Override
            public void run() {
                checkSDKInit();
                callProxy.asyncCall(callback);
            }
        });
    }

    @Override
    public void asyncUICall(final Callback callback) {
        runAsynTask(new Runnable() {
            @Override
            public void run() {
                checkSDKInit();
                callProxy.asyncUICall(callback);
            }
        });
    }

    private void runAsynTask(Runnable runnable) {
        // Offloads only when on the main thread while isInit is false. In every other case the
        // task runs right away on the calling thread, before asyncCall returns.
        if (Utils.isMainThread() && !isInit) {
            YKThreadPoolExecutorFactory.getRequestThreadPoolExecutor().submit(runnable);
        } else {
            runnable.run();
        }
    }


    public void checkSDKInit() {
    }

    @Override
    public void cancel() {
        callProxy.cancel();
    }

    public void setCallProxy(BaseCall callBase) {
        // Wraps the transport instead of storing it directly, so every Call method reaches it
        // through CallProxy.
        this.callProxy = new CallProxy(callBase);
    }

    public void setYkRequest(YKRequest ykRequest) {
        this.ykRequest = ykRequest;
    }

    public static boolean isInit() {
        return isInit;
    }
}
