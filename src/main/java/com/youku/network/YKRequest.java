/*
 * Holds every option for one request as a mutable bean. It has one group of fields for plain HTTP
 * calls (url, method, charset, headers, params, timeouts, retries) and another for mtop calls
 * (apiName, version, data, mtop headers and params, mtop timeouts, retries and method). Scalars
 * start at the defaults declared below, and the header and param maps start as empty HashMaps.
 * Other references start null, so readers must allow for a null url, jsonBody, dataParams,
 * protocol and the like. Setters store the given reference as is, and getKey derives a lookup key
 * from apiName and version.
 */
package com.youku.network;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;

public class YKRequest {

    /**
     * 默认超时时间,10000毫秒
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
    /**
     * 默认读取数据超时时间
     */
    public static final int DEFAULT_READ_TIMEOUT = 10000;
    /**
     * 默认get方法
     */
    public static final String DEFAULT_METHOD = "GET";
    /**
     * 默认字符编码
     */
    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 默认是否重定向
     */
    public static final boolean DEFAULT_AUTOREDIRECT = true;
    /**
     * 默认重试次数
     */
    public static final int DEFAULT_RETRY_TIMES = 2;
    /**
     * Both plain timeouts start at 10000, which is milliseconds according to the constant's
     * comment. The mtop pair below has its own values, so setting one pair leaves the other
     * unchanged.
     */
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private String method = DEFAULT_METHOD;
    private String charset = DEFAULT_CHARSET;
    private boolean autoRedirect = DEFAULT_AUTOREDIRECT;
    /**
     * Starts at 2; mTopRetryTimes keeps its own copy of the same default.
     */
    private int retryTimes = DEFAULT_RETRY_TIMES;
    private String url;
    private String jsonBody;
    /**
     * These start as empty HashMaps so addHeader works without a prior setHeaders. If setHeaders
     * stores null, later addHeader and getHeader calls throw NullPointerException.
     */
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> params = new HashMap<>();
    /**
     * mtop params.
     */
    private String apiName;
    private String version;
    /**
     * Defaults to the empty JSON object text, so getData returns "{}" rather than null when no
     * data was set.
     */
    private String data = "{}";
    private boolean needEcode;
    private boolean needSession;

    private Map<String, String> mtopHeaders = new HashMap<>();       //mtop请求headers
    private Map<String, String> mTopParams = new HashMap<>();
    private int mTopRetryTimes = DEFAULT_RETRY_TIMES;

    private int mtopConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int mtopReadTimeout = DEFAULT_READ_TIMEOUT;
    /**
     * Defaults to GET, matching DEFAULT_METHOD for plain calls.
     */
    private MethodEnum mtopMethod = MethodEnum.GET;

    /**
     * The only map field with no initial value, so getDataParams returns null until it is set.
     */
    private Map<String, String> dataParams;

    private ProtocolEnum protocol;
    private String customDomain;

    private String ttid;
    private String mteeUa;
    /**
     * -1 marks that no value was given through the Builder's useWua().
     */
    private int useWua = -1;

    private String openAppKey;
    private String accessToken;

    /**
     * Null unless the Builder's mtop() supplied an instance.
     */
    private Mtop mtop;

    private boolean cacheControlNoCache;//是否开启杀缓存模式，默认不开启
    private boolean useCache; //是否使用缓存

    private String ip;  //指定访问的ip
    private String host;  //指定请求的host

    private String strategyName;  //请求策略名称

    /**
     * Each call gives an independent request with its own new empty maps and default values.
     */
    public static YKRequest newInstance() {
        return new YKRequest();
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isAutoRedirect() {
        return autoRedirect;
    }

    public void setAutoRedirect(boolean autoRedirect) {
        this.autoRedirect = autoRedirect;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Stores the caller's map itself, so later changes made by the caller show up here, and
     * addHeader writes into that map.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * With the default HashMap, this returns null both for a missing key and for a key mapped to
     * null.
     */
    public String getHeader(String key) {
        return headers.get(key);
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isNeedEcode() {
        return needEcode;
    }

    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    public Map<String, String> getDataParams() {
        return dataParams;
    }

    public void setDataParams(Map<String, String> dataParams) {
        this.dataParams = dataParams;
    }

    public ProtocolEnum getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolEnum protocol) {
        this.protocol = protocol;
    }

    public String getCustomDomain() {
        return customDomain;
    }

    public void setCustomDomain(String customDomain) {
        this.customDomain = customDomain;
    }

    public String getTtid() {
        return ttid;
    }

    public void setTtid(String ttid) {
        this.ttid = ttid;
    }

    public String getMteeUa() {
        return mteeUa;
    }

    public void setMteeUa(String mteeUa) {
        this.mteeUa = mteeUa;
    }


    public int getUseWua() {
        return useWua;
    }

    public void setUseWua(int useWua) {
        this.useWua = useWua;
    }


    public String getOpenAppKey() {
        return openAppKey;
    }

    public void setOpenAppKey(String openAppKey) {
        this.openAppKey = openAppKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isCacheControlNoCache() {
        return cacheControlNoCache;
    }

    public void setCacheControlNoCache(boolean cacheControlNoCache) {
        this.cacheControlNoCache = cacheControlNoCache;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public Mtop getMtop() {
        return mtop;
    }

    public void setMtop(Mtop mtop) {
        this.mtop = mtop;
    }

    /**
     * Returns null when apiName or version is blank as judged by mtopsdk's StringUtils; for
     * example, a version of "" or null gives null. Otherwise it returns a lower-case string built
     * from both, so names that differ only in letter case map to the same key.
     */
    public String getKey() {
        if (StringUtils.isBlank(apiName) || StringUtils.isBlank(version)) {
            return null;
        }

        return StringUtils.concatStr2LowerCase(apiName, version);
    }

    public Map<String, String> getMtopHeaders() {
        return mtopHeaders;
    }

    /**
     * Like addHeader, this writes into whatever map is current, including one passed to
     * setMtopHeaders.
     */
    public void addMTopHeader(String key, String value) {
        mtopHeaders.put(key, value);
    }

    /**
     * Replaces the whole map, dropping any entries added earlier through addMTopHeader.
     */
    public void setMtopHeaders(Map<String, String> mtopHeaders) {
        this.mtopHeaders = mtopHeaders;
    }

    public Map<String, String> getmTopParams() {
        return mTopParams;
    }

    /**
     * Replaces the mtop param map with the caller's map; no copy is made.
     */
    public void setmTopParams(Map<String, String> mTopParams) {
        this.mTopParams = mTopParams;
    }

    public int getmTopRetryTimes() {
        return mTopRetryTimes;
    }

    public void setmTopRetryTimes(int mTopRetryTimes) {
        this.mTopRetryTimes = mTopRetryTimes;
    }

    public int getMtopConnectTimeout() {
        return mtopConnectTimeout;
    }

    public void setMtopConnectTimeout(int mtopConnectTimeout) {
        this.mtopConnectTimeout = mtopConnectTimeout;
    }

    public int getMtopReadTimeout() {
        return mtopReadTimeout;
    }

    public void setMtopReadTimeout(int mtopReadTimeout) {
        this.mtopReadTimeout = mtopReadTimeout;
    }

    public MethodEnum getMtopMethod() {
        return mtopMethod;
    }

    public void setMtopMethod(MethodEnum mtopMethod) {
        this.mtopMethod = mtopMethod;
    }
}
