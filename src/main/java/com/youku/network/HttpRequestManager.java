/*
 * Runs one HTTP request on a background task and reports the outcome to an IHttpRequestCallBack,
 * with an optional local cache keyed by ETag. request copies options from an HttpIntent into
 * fields and starts the task, whose doInBackground calls downloadUri; that method may first load
 * the cached body, then sends the request through one of three transports: HttpClient for URIs
 * containing "/adv/", the network SDK when Utils.canUseNetworkSDK allows the host, or
 * HttpURLConnection otherwise. Every transport writes its outcome into the same shared fields
 * (dataString, state, responseCode, eTag, fail_reason, errorData), which onPostExecute and the
 * getters then read. Options must be set before request is called, and results read from inside
 * the callbacks or after them.
 */
package com.youku.network;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;

import anetwork.channel.statist.StatisticData;

import com.alibaba.fastjson.JSON;
import com.taobao.tao.log.TLog;
import com.youku.httpcommunication.Logger;
import com.youku.httpcommunication.Profile;
import com.youku.httpcommunication.Utils;
import com.youku.network.util.LogUtils;
import com.youku.usercenter.passport.api.Passport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inputs and results live in instance fields rather than being passed between methods, so the
 * getters always reflect whatever the latest downloadUri call on this instance left behind.
 */
@SuppressLint("NewApi")
public class HttpRequestManager implements IHttpRequest {
    public static final String TAG = "HttpCommunication.HttpRequestManager";
    public static final String LOGIN_TAG = "YKLogin." + TAG;
    /**
     * Broadcast through Profile.mContext from onPostExecute whenever the UNAUTHORIZED bit is set
     * in state.
     */
    public static final String ACTION_LOGOUT = "yk_been_loginout_receiver";

    private static final String COOKIE = "Cookie";
    private static final String AD_COOKIE = "ad_cookie";
    private static final String USER_AGENT = "User-Agent";
    private static final String IF_NONE_MATCH = "if-None-Match";
    private static final String ETAG = "Etag";

    /**
     * These are bit flags tested with &. For example, a 401 with code -310 leaves state = FAIL |
     * UNAUTHORIZED = 2 | 4 = 6, so (6 & 1) is 0 (not success), (6 & 2) is 2 (failure) and (6 & 4)
     * is 4 (logout broadcast).
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int UNAUTHORIZED = 4;

    public static final String STATE_ERROR_TIMEOUT = "网络不给力，请稍后再试。";
    /**
     * onPostExecute compares fail_reason to this constant with equals to tell "no network" apart
     * from other failures and choose the local-load fallback.
     */
    public static final String STATE_ERROR_WITHOUT_NETWORK = "当前无网络连接";
    private YoukuAsyncTask<Object, Integer, Object> task;
    private int responseCode;
    /**
     * Starts as FAIL, and only the success branches below change it, so a request that throws or
     * gets an unhandled status keeps FAIL.
     */
    private int state = FAIL;
    private String uri;
    private String method = "GET";
    /**
     * Cache key built by Utils.formatURL. It is the preference key for the stored ETag and the key
     * for the cached body, and it is set only when isCacheData is true.
     */
    private String formatUri;
    /**
     * Body read from the local cache before the network call. It is kept apart from dataString,
     * which the network result overwrites, so onPostExecute can compare the two.
     */
    private String cacheData;
    private String dataString; // 请求结果
    /**
     * Starts as the stored ETag sent in If-None-Match, then is replaced by the response's Etag
     * header and saved with the body after a 2xx.
     */
    private String eTag;
    private String fail_reason; // 失败原因
    /**
     * Raw body of a non-200 response, which compatibleWithCommentError may turn into fail_reason.
     */
    private String errorData;
    private boolean isCacheData;
    private boolean isSetCookie;
    private boolean isIgnoreEtag;
    private boolean isSaveCookie;
    private boolean isGetCookie;
    private boolean isParseErrorCode;
    private boolean isAdIntent; // 是否为广告请求
    /**
     * Set by cancel and returned by isCancel. The download methods do not read it.
     */
    private boolean IScancle = false; // 请求是否已经被cancel了
    /**
     * Both timeouts default to 0, which HttpURLConnection and HttpClient treat as no timeout.
     */
    private int connect_timeout_millis = 0; // 连接超时
    private int read_timout_millis = 0; // 读取超时

    public HttpRequestManager() {
    }

    @Override
    public void setSaveCookie(boolean saveCookie) {
        this.isSaveCookie = saveCookie;
    }

    @Override
    public void setGetCookie(boolean getCookie) {
        this.isGetCookie = getCookie;
    }

    /**
     * When true, the generic error branch of every transport except the ad path uses
     * compatibleWithCommentError, not only for comment URLs.
     */
    @Override
    public void setParseErrorCode(boolean parseErrorCode) { this.isParseErrorCode = parseErrorCode; }

    /**
     * request overwrites method from the intent's "method" extra, so a value set here before
     * request does not last.
     */
    public void setMethod(String method) { this.method = method; }

    /**
     * 缓存数据中是否有符合条件的数据
     *
     * @return
     */
    private boolean isLocalDataAvailable() {
        // Decides whether the current dataString (normally the cached body) is good enough to
        // justify sending If-None-Match, since a 304 leaves dataString as it is.
        boolean isAvailable = false;
        if (dataString != null) {
            try {
                new JSONObject(dataString);
                // The body must parse as a JSON object and must not be a tiny empty-array reply,
                // unless this is an ad request. For example, {"a":[]} is 8 characters and contains
                // "[]", so it is rejected, while a 40-character body containing "[]" is accepted.
                if (isAdIntent || !(dataString.contains("[]") && dataString.length() < 10)) {
                    isAvailable = true;
                }
            } catch (Exception e) {
                // A body that is not a JSON object counts as no usable cache.
                TLog.loge(TAG, "", e);
                isAvailable = false;
            }

        }
        return isAvailable;
    }

    /*
    * HttpURLConnection的下载
    * */
    private String downloadUri(String uri, String method, boolean needCookie) throws NullPointerException {
        // Cache stage. With isCacheData set, the stored ETag is looked up by the formatted URL,
        // and the cached body is read only if an ETag exists or ETags are ignored.
        if (isCacheData) {
            formatUri = Utils.formatURL(uri, needCookie);
            eTag = Utils.getPreference(formatUri);
            TLog.logd(TAG, "#formatUri():" + formatUri + "----#eTag():" + eTag);
            if (!TextUtils.isEmpty(eTag) || isIgnoreEtag) {
                try {
                    // read last cached dataString.
                    cacheData = Utils.readUrlCacheFromLocal(formatUri);
                    // dataString now holds the cached copy. A 304 later keeps it as the result,
                    // while a 200 overwrites it.
                    dataString = cacheData;
                    TLog.logd(TAG, "#dataString:isEmpty?--" + TextUtils.isEmpty(dataString) + "--isIgnoreEtag:" + isIgnoreEtag);
                    // 如果要忽略etag,则先回调缓存的结果
                    if (isIgnoreEtag && task != null) task.publishProgress(SUCCESS);
                } catch (Exception e) {
                    TLog.loge(TAG, "", e);
                }
            }
        }

        // With no connection, the "no network" reason is set and dataString is returned, so it may
        // still hold the cached body.
        if (Utils.hasInternet()) {
            // 广告请求走HttpClient下载
            if (uri.contains("/adv/")) {
                isAdIntent = true;
            } else {
                isAdIntent = false;
            }

            if (!isAdIntent) {
                Utils.disableConnectionReuseIfNecessary();
                try {
                    URL url = new URL(uri);
                    TLog.logd(TAG, "#downloadUri():" + uri);
                    // Hosts allowed by Utils.canUseNetworkSDK are sent through the SDK, and
                    // nothing below this line runs for them.
                    if (Utils.canUseNetworkSDK(url.getHost())) {
                        return downloadUriByNetWorkSDK(uri, method, needCookie, url);
                    }
                    String path = url.getPath();// for debug tlog
                    HttpURLConnection urlConnection;
                    InputStream inputStream = null;
                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // Timeouts come from the intent extras that request copied into the
                        // fields.
                        urlConnection.setReadTimeout(read_timout_millis);
                        urlConnection.setConnectTimeout(connect_timeout_millis);
                        urlConnection.setRequestMethod(method);
                        urlConnection.setDoInput(true);
                        // if has local data,then add If-None-Match to header.
                        if (isCacheData && isLocalDataAvailable()) urlConnection.setRequestProperty(IF_NONE_MATCH, eTag);

                        if (needCookie) urlConnection.setRequestProperty(COOKIE, Profile.getPassportCookie());
                        urlConnection.setRequestProperty(USER_AGENT, Profile.User_Agent);
                        urlConnection.connect();
                        responseCode = urlConnection.getResponseCode();
                        // Replaces the stored ETag with the server's value, which can be null.
                        // doInBackground saves it with the body after a 2xx.
                        eTag = urlConnection.getHeaderField(ETAG);
                        TLog.logd(TAG,
                                "#downloadUri():" + url.getPath() + "   isCacheData:" + isCacheData + "   isLogined:" + Profile.isLogined + "   isSetCookie:" + needCookie + "  eTag: " + eTag + "   response:" + responseCode);
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            inputStream = urlConnection.getInputStream();
                            dataString = Utils.convertStreamToString(inputStream);
                            state = SUCCESS;
                            JSONObject dataObject;
                            try {
                                // A non-JSON body falls back to an empty object, so optString
                                // returns "" and no token refresh happens. The raw body stays the
                                // result.
                                dataObject = new JSONObject(dataString);
                            } catch (JSONException e) {
                                dataObject = new JSONObject();
                            }
                            String code = dataObject.optString("code");
                            // Server code -309 triggers Passport.refreshSToken(). The request
                            // still counts as a success.
                            if (TextUtils.equals("-309", code)) {
                                Logger.v(TAG, "code >>> " + code);
                                Passport.refreshSToken();
                            }
                        } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT
                                || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {// 304

                            // 204 and 304 succeed without reading a body. On 304, dataString keeps
                            // the cached copy loaded above, which is what the caller receives.
                            state = SUCCESS;

                        } else if (responseCode == 410) {// 410 时间戳错误
                            inputStream = urlConnection.getErrorStream();
                            // A 410 body holds the server's time in seconds. The fraction is
                            // dropped before subtracting device seconds: a body of "1005.7" with a
                            // device clock of 1000 s stores an offset of 1005 - 1000 = 5 in
                            // Utils.TIMESTAMP.
                            Utils.TIMESTAMP = (long) Double.parseDouble(Utils.convertStreamToString(inputStream)) - (System.currentTimeMillis() / 1000);
                            this.uri = Utils.updateUrl(this.uri, method);
                            // Retries with the field uri rebuilt by Utils.updateUrl, not the
                            // parameter. The retry's return value is ignored because the retry
                            // writes dataString and state directly, and the outer return reads
                            // them.
                            downloadUri(this.uri, method, needCookie);
                        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            inputStream = urlConnection.getErrorStream();
                            errorData = Utils.convertStreamToString(inputStream);
                            JSONObject dataObject;
                            try {
                                dataObject = new JSONObject(errorData);
                            } catch (JSONException e) {
                                dataObject = new JSONObject();
                            }
                            // desc from the error JSON becomes the message, with a built-in
                            // login-required text used when it is missing.
                            fail_reason = dataObject.optString("desc", "此操作需要登录");
                            state = FAIL;
                            String code = dataObject.optString("code");
                            if (TextUtils.equals("-301", code) || TextUtils.equals("-310", code)) {
                                // Codes -301 and -310 add the UNAUTHORIZED bit, which makes
                                // onPostExecute broadcast ACTION_LOGOUT.
                                state |= UNAUTHORIZED;
                                Logger.v(TAG, "code >>> " + code);
                                TLog.logi(LOGIN_TAG, "HttpCommunication.HttpReqeustManager Logout >>> url: " + uri + ", statusCode: " + responseCode + ", code: " + code);
                            }
                            TLog.logd(TAG, "#downloadUri():" + path + "   code:" + code + "   isParseErrorCode:" + isParseErrorCode + "   fail_reason:" + fail_reason);
                        } else {
                            inputStream = urlConnection.getErrorStream();
                            // getErrorStream returns null when there is no error body, so
                            // errorData becomes "" in that case.
                            errorData = inputStream == null ? "" : Utils.convertStreamToString(inputStream);
                            // Comment-posting URLs and callers that set parseErrorCode get the
                            // server's numeric code as fail_reason. Everyone else gets a generic
                            // message that includes the status, for example status 500.
                            if (isCommentUrl(url) || isParseErrorCode) {
                                compatibleWithCommentError();
                            } else {
                                fail_reason = "错误" + responseCode + "，请稍后再试。";
                            }
                            TLog.logd(TAG, "#downloadUri():" + path + "   isParseErrorCode:" + isParseErrorCode + "   fail_reason:" + fail_reason);
                        }
                    } catch (Exception e) {
                        // Failures while connecting or reading, such as timeouts, only set the
                        // generic network message. state keeps its earlier value, FAIL for a new
                        // instance.
                        TLog.loge(TAG, "", e);
                        fail_reason = "网络不给力，请稍后再试。";
                        TLog.logd(TAG, "#downloadUri():" + path + "   Exception:fail_reason:" + fail_reason);
                    } catch (Error e) {
                        TLog.loge(TAG, "", e);
                        fail_reason = "网络不给力，请稍后再试。";
                        TLog.logd(TAG, "#downloadUri():" + path + "   Error:fail_reason:" + fail_reason);
                    } finally {
                        // The stream is closed whichever branch opened it: the input stream for
                        // 200, the error stream otherwise.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e1) {
                                TLog.loge(TAG, "", e1);
                            }
                        }
                    }
                    return dataString;
                } catch (Exception e1) {
                    TLog.loge(TAG, "", e1);
                    fail_reason = "网络不给力，请稍后再试。";
                    TLog.logd(TAG, "#downloadUri():" + (String) null + "   Exception:fail_reason:" + fail_reason);
                }

                return dataString;
            } else {
                return downloadAdUrl(uri);
            }
        } else {
            fail_reason = STATE_ERROR_WITHOUT_NETWORK;
            TLog.logd(TAG, "#downloadUri().else.fail_reason:" + fail_reason);
        }

        return dataString;
    }

    /*
    * Downloading By Yk Network sdk
    * */
    private String downloadUriByNetWorkSDK(String uri, String method, boolean needCookie, URL url) throws NullPointerException {
        TLog.logd(TAG, "#downloadUriByNetWorkSDK()");
        String path = null;
        try {
            path = url.getPath();
            YKNetwork.Builder builder = new YKNetwork.Builder()
                    .url(uri)
                    .readTimeout(read_timout_millis)
                    .connectTimeout(connect_timeout_millis)
                    .method(method)
                    .retryTimes(2)
                    .setCharset("UTF-8");
            // if has local data,then add If-None-Match to header.
            if (isCacheData && isLocalDataAvailable()) builder.header(IF_NONE_MATCH, eTag);
            if (needCookie) builder.header(COOKIE, Profile.getPassportCookie());
            builder.header(USER_AGENT, Profile.User_Agent);

            YKNetwork ykNetwork = builder.build();
            long startTime = System.currentTimeMillis();
            YKResponse ykResponse = ykNetwork.syncCall();
            LogUtils.printResponse(uri, startTime, ykResponse);
            boolean callResult = ykResponse.isCallSuccess();
            responseCode = ykResponse.getResponseCode();
            int ykErrorCode = ykResponse.getYkErrorCode();

            // callResult is false when the SDK call itself failed, as opposed to the server
            // returning an error status. That case goes to the else branch, which throws.
            if (callResult) {
                Map<String, List<String>> headers = ykResponse.getConnHeadFields();
                // The header is looked up under the exact key "Etag", and only the first value is
                // used.
                if (headers.containsKey(ETAG)) {
                    List<String> eTagList = headers.get(ETAG);
                    if (eTagList != null) {
                        eTag = eTagList.get(0);
                    }
                }
                TLog.logd(TAG, "#downloadUriByNetWorkSDK():" + url.getPath() + "   isCacheData:" + isCacheData + "   isLogined:" + Profile.isLogined + "   isSetCookie:" + needCookie + "  eTag: " + eTag + "   response:" + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // getString returns null for an empty body, so an empty 200 leaves dataString
                    // null and makes the JSON parse fall back to an empty object.
                    dataString = getString(ykResponse);
                    state = SUCCESS;
                    JSONObject dataObject;
                    try {
                        dataObject = new JSONObject(dataString);
                    } catch (JSONException e) {
                        dataObject = new JSONObject();
                    }
                    String code = dataObject.optString("code");
                    if (TextUtils.equals("-309", code)) {
                        Passport.refreshSToken();
                        Logger.v(TAG, "code >>> " + code);
                    }
                } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT
                        || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {// 304

                    state = SUCCESS;

                } else if (responseCode == 410) {// 410 时间戳错误
                    // Same clock-offset fix as the direct path, but the retry goes through
                    // downloadUri, so the cache stage and transport choice run again.
                    Utils.TIMESTAMP = (long) Double.parseDouble(getString(ykResponse)) - (System.currentTimeMillis() / 1000);
                    this.uri = Utils.updateUrl(this.uri, method);
                    downloadUri(this.uri, method, needCookie);
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    errorData = getString(ykResponse);
                    JSONObject dataObject;
                    try {
                        dataObject = new JSONObject(errorData);
                    } catch (JSONException e) {
                        dataObject = new JSONObject();
                    }
                    fail_reason = dataObject.optString("desc", "此操作需要登录");
                    state = FAIL;
                    String code = dataObject.optString("code");
                    if (TextUtils.equals("-301", code) || TextUtils.equals("-310", code)) {
                        state |= UNAUTHORIZED;
                        Logger.v(TAG, "code >>> " + code);
                        TLog.logi(LOGIN_TAG, "HttpCommunication.HttpReqeustManager Logout >>> url: " + uri + ", statusCode: " + responseCode + ", code: " + code);
                    }
                    TLog.logd(TAG, "#downloadUriByNetWorkSDK():" + path + "   code:" + code + "   isParseErrorCode:" + isParseErrorCode + "   fail_reason:" + fail_reason);
                } else {
                    errorData = getString(ykResponse);
                    // Same choice between the server's numeric code and the generic status message
                    // as the direct path.
                    if (isCommentUrl(url) || isParseErrorCode) {
                        compatibleWithCommentError();
                    } else {
                        errorData = getString(ykResponse);
                        fail_reason = "错误" + responseCode + "，请稍后再试。";
                    }
                    TLog.logd(TAG, "#downloadUriByNetWorkSDK():" + path + "   isParseErrorCode:" + isParseErrorCode + "   fail_reason:" + fail_reason);
                }
            } else {
                Throwable ykError = ykResponse.getError();
                if (ykError != null) {
                    // The SDK's own error is wrapped when there is one. Otherwise the exception
                    // message carries the SDK error code, its message and its statistics for the
                    // log.
                    throw new Exception(ykError);
                } else {
                    StatisticData statisticData = ykResponse.getStatisticData();
                    String statisticDataStr = statisticData != null ? statisticData.toString() : "null";
                    throw new Exception("YKErrorCode = " + ykErrorCode + ", msg : " + ykResponse.getYkErrorMsg() + ", StatisticData = " + statisticDataStr);
                }
            }
        } catch (Exception e) {
            TLog.loge(TAG, "", e);
            fail_reason = "网络不给力，请稍后再试。";
            TLog.logd(TAG, "#downloadUriByNetWorkSDK():" + path + "   Exception:fail_reason:" + fail_reason);
        } catch (Error e) {
            TLog.loge(TAG, "", e);
            fail_reason = "网络不给力，请稍后再试。";
            TLog.logd(TAG, "#downloadUriByNetWorkSDK():" + path + "   Error:fail_reason:" + fail_reason);
        }
        return dataString;
    }

    /**
     * Returns null for a missing response or an empty body, never "". Bytes are decoded with the
     * platform default charset.
     */
    private String getString(YKResponse ykResponse) {
        if (ykResponse == null) {
            return null;
        } else {
            byte[] data = ykResponse.getBytedata();
            if (data == null || data.length == 0) {
                return null;
            } else {
                return new String(data);
            }
        }
    }

    /**
     * Starts from the raw error body. It keeps that body when it is empty or HTML, and otherwise
     * replaces it with the JSON "code" as text: {"code":-5} gives "-5", and a JSON object without
     * "code" gives "0". A non-empty, non-HTML body that is not a JSON object gives the generic
     * network message.
     */
    private void compatibleWithCommentError() {
        fail_reason = errorData;
        if (!TextUtils.isEmpty(errorData) && !errorData.contains("<html>")) {
            try {
                JSONObject dataString = new JSONObject(errorData);
                fail_reason = String.valueOf(dataString.optInt("code"));
                TLog.loge(TAG, "compatibleWithCommentError().fail_reason:" + fail_reason);
            } catch (JSONException e1) {
                TLog.loge(TAG, "", e1);
                fail_reason = "网络不给力，请稍后再试。";
            }
        }
    }

    private boolean isCommentUrl(URL url) {
        // Matches any path containing "/comment/add" anywhere.
        return url.getPath().contains("/comment/add");
    }

    private boolean isCaptureUrl(URL url) {
        // Matches any path containing "/thirdpart/snapshot".
        return url.getPath().contains("/thirdpart/snapshot");
    }

    /**
     * Joins every Set-Cookie value, each followed by ';'. For example, "a=1" and "b=2" become
     * "a=1;b=2;". The result is stored under ad_cookie only if it is non-empty, so a response
     * without cookies keeps the earlier value.
     */
    private void saveAd_cookie(HttpResponse response) {
        Header[] cooikes = response.getHeaders("Set-Cookie");
        StringBuffer s = new StringBuffer();
        for (Header cooike : cooikes) {
            s.append(cooike.getValue()).append(';');
        }
        String cookieStr = s.toString();
        if (!TextUtils.isEmpty(cookieStr)) {
            Utils.savePreference(AD_COOKIE, cookieStr);
        }
    }

    /*
    * HttpClient 针对广告的下载
    * */
    private String downloadAdUrl(String uri) {
        // Ad requests always go out as GET and do not use the network SDK, whatever method holds.
        TLog.logd(TAG, "#downloadAdUrl():" + uri);
        BasicHttpParams httpParam = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParam, connect_timeout_millis);
        HttpConnectionParams.setSoTimeout(httpParam, read_timout_millis);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(httpParam);
        InputStream ris = null;
        try {
            HttpGet request = new HttpGet(uri);
            HttpResponse response;
            request.setHeader(USER_AGENT, Profile.User_Agent);

            // if has local data,then add If-None-Match to header.
            if (isCacheData && isLocalDataAvailable()) request.setHeader(IF_NONE_MATCH, eTag);

            // The stored ad cookie is added to the passport cookie for logged-in users, with no
            // separator between them. Logged-out users send the ad cookie alone, or no Cookie
            // header if it is empty.
            String adCook = Utils.getPreference(AD_COOKIE);
            if (Profile.isLogined) {
                String psCook = Profile.getPassportCookie();
                request.setHeader(COOKIE, !TextUtils.isEmpty(adCook) ? (psCook + adCook) : psCook);
            } else if (!TextUtils.isEmpty(adCook)) {
                request.setHeader(COOKIE, adCook);
            }
            // 连接并获取服务端信息
            response = defaultHttpClient.execute(request);
            responseCode = response.getStatusLine().getStatusCode();
            TLog.logd(TAG,
                    "#downloadAdUrl():" + new URL(uri).getPath() + "   isCacheData:" + isCacheData + "   isLogined:" + Profile.isLogined
                            + "   isSetCookie:" + isSetCookie + "   response:" + responseCode);
            Header[] headers = response.getAllHeaders();
            for (Header h : headers) {
                // The name comparison is exact and case-sensitive, and the first header named
                // "Etag" wins.
                if (ETAG.equals(h.getName())) {
                    eTag = h.getValue();
                    break;
                }
            }
            if (responseCode == HttpStatus.SC_OK) {
                ris = response.getEntity().getContent();
                dataString = Utils.convertStreamToString(ris);
                state = SUCCESS;
                // Cookies are saved on both 200 and 304, so the ad cookie also stays current when
                // the body comes from cache.
                saveAd_cookie(response);
                JSONObject dataObject;
                try {
                    dataObject = new JSONObject(dataString);
                } catch (JSONException e) {
                    dataObject = new JSONObject();
                }
                String code = dataObject.optString("code");
                if (TextUtils.equals("-309", code)) {
                    Passport.refreshSToken();
                    Logger.v(TAG, "code >>> " + code);
                }
            } else if (responseCode == HttpStatus.SC_BAD_REQUEST) {
                ris = response.getEntity().getContent();
                // On 400 the raw response body becomes the message shown to the caller.
                fail_reason = Utils.convertStreamToString(ris);
                TLog.logd(TAG, "#downloadAdUrl():" + (String) null + "   fail_reason:" + fail_reason);
            } else if (responseCode == HttpStatus.SC_NOT_MODIFIED) {
                saveAd_cookie(response);
                state = SUCCESS;
            } else if (responseCode == HttpStatus.SC_GONE) {
                ris = response.getEntity().getContent();
                Utils.TIMESTAMP = (long) Double.parseDouble(Utils.convertStreamToString(ris)) - (System.currentTimeMillis() / 1000);
                this.uri = Utils.updateUrl(this.uri, method);
                // Same clock-offset retry as the other paths, but it stays on the ad transport.
                downloadAdUrl(this.uri);
            } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                ris = response.getEntity().getContent();
                errorData = Utils.convertStreamToString(ris);
                JSONObject dataObject;
                try {
                    dataObject = new JSONObject(errorData);
                } catch (JSONException e) {
                    dataObject = new JSONObject();
                }
                fail_reason = dataObject.optString("desc", "此操作需要登录");
                state = FAIL;
                String code = dataObject.optString("code");
                if (TextUtils.equals("-301", code) || TextUtils.equals("-310", code)) {
                    state |= UNAUTHORIZED;
                    Logger.v(TAG, "code >>> " + code);
                    TLog.logi(LOGIN_TAG, "HttpCommunication.HttpReqeustManager Logout >>> url: " + uri + ", statusCode: " + responseCode + ", code: " + code);
                }
                TLog.logd(TAG, "#downloadAdUri():" + (String) null + "   code:" + code + "   isParseErrorCode:" + isParseErrorCode + "   fail_reason:" + fail_reason);
            } else {
                // Any other status gets only the generic network message, with no server code
                // parsed.
                fail_reason = "网络不给力，请稍后再试。";
                TLog.logd(TAG, "#downloadAdUrl():" + (String) null + "   fail_reason:" + fail_reason);
            }
        } catch (Exception e) {
            TLog.loge(TAG, "", e);
            fail_reason = "网络不给力，请稍后再试。";
            TLog.logd(TAG, "#downloadAdUrl():" + (String) null + "   fail_reason:" + fail_reason);
        } finally {
            if (ris != null) {
                try {
                    ris.close();
                } catch (IOException e) {
                    TLog.loge(TAG, "", e);
                }
            }
        }
        return dataString;
    }

    @Override
    public <T> T parse(T obj) throws NullPointerException {

        Class<?> cls = obj.getClass();

        return (T) JSON.parseObject(dataString, cls);

    }

    @Override
    public void request(final HttpIntent intent, final IHttpRequestCallBack callBack) {
        // Options are copied into fields when request is called. isCacheData defaults to true and
        // both timeouts default to 0.
        uri = intent.getStringExtra("uri");
        method = intent.getStringExtra("method");
        isSetCookie = intent.getBooleanExtra("is_set_cookie", false);
        isCacheData = intent.getBooleanExtra("is_cache_data", true);
        isIgnoreEtag = intent.getBooleanExtra("is_ignore_etag", false);
        connect_timeout_millis = intent.getIntExtra("connect_timeout", 0);
        read_timout_millis = intent.getIntExtra("read_timeout", 0);

        task = new YoukuAsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {

                // An empty or missing uri fails early without touching the cache or the network.
                if (TextUtils.isEmpty(uri)) {
                    fail_reason = "URL不存在";
                    return fail_reason;
                }
                String data = downloadUri(uri, method, isSetCookie);

                if (state == SUCCESS) {
                    if (callBack != null && callBack.onSuccessDoParse(HttpRequestManager.this)) {
                        // The body is written to the cache only after the callback accepts the
                        // parse and the status is 2xx. A 304 is therefore not written again, which
                        // keeps the stored ETag and body unchanged.
                        if (isCacheData && (responseCode >= 200 && responseCode < 300)) {
                            Utils.saveUrlCacheToLocal(formatUri, eTag, dataString);
                        }
                    }
                }

                return data;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Runs for the early cache publish in ignore-ETag mode. It is skipped when there
                // was no cached body.
                if (callBack != null && isCacheData && !TextUtils.isEmpty(dataString)) {
                    callBack.onLocalLoad(HttpRequestManager.this);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                if ((state & SUCCESS) == SUCCESS) {

                    if (callBack != null) {
                        // 缓存数据与网络数据相同时不再回调
                        if (isCacheData && isIgnoreEtag && !TextUtils.isEmpty(cacheData) && cacheData.equals(dataString)) {
                            return;
                        } else {
                            callBack.onSuccess(HttpRequestManager.this);
                        }
                    }
                    return;
                }
                if ((state & FAIL) == FAIL) {
                    if ((state & UNAUTHORIZED) == UNAUTHORIZED) {
                        // Sent before any callback, so logout handling does not depend on callBack
                        // being non-null.
                        Profile.mContext.sendBroadcast(new Intent(ACTION_LOGOUT));
                    }
                    if (callBack != null) {
                        // With no network, caching on, ETags respected and dataString empty,
                        // onLocalLoad is called instead of reporting a failure.
                        if (STATE_ERROR_WITHOUT_NETWORK.equals(fail_reason) && isCacheData && !isIgnoreEtag && TextUtils.isEmpty(dataString)) {
                            callBack.onLocalLoad(HttpRequestManager.this);
                        } else {
                            // Equivalent to !isIgnoreEtag || dataString is empty. In ignore-ETag
                            // mode, a failure is reported only if no cached body was shown, and
                            // then both onFailed overloads are called in turn.
                            if (!isIgnoreEtag || isIgnoreEtag && TextUtils.isEmpty(dataString)) {
                                callBack.onFailed(state, fail_reason);
                                callBack.onFailed(HttpRequestManager.this);
                            }
                        }
                    }
                    return;
                }
            }
        };

        task.execute();
    }

    @Override
    public void request(final HttpIntent intent,
                        final IHttpRequestCallBack callBack, String isForceUpdating) {

    }

    @Override
    public void cancel() {
        // The flag is set even when no task was started. The task is cancelled with interruption
        // only if it is not already cancelled.
        IScancle = true;
        if (task != null) {
            if (!task.isCancelled())
                task.cancel(true);
        }
    }

    @Override
    public String getDataString() {
        // Never returns null: a missing body, for example after an empty SDK response, comes back
        // as "".
        return dataString == null ? "" : dataString;
    }

    @Override
    public String getFailReason() {
        // Holds the message from the most recent failure branch, or null if no download on this
        // instance has failed yet.
        return fail_reason;
    }

    @Override
    public String getErrorData() {
        return errorData;
    }

    public static void showTipsFailReason(String fail_reason) {
    }

    /**
     * @return the responseCode
     */
    @Override
    public int getResponseCode() {
        // 0 until a response arrives. After a 410 retry it holds the retry's status.
        return responseCode;
    }

    @Override
    public boolean isCancel() {
        return IScancle;
    }

}
