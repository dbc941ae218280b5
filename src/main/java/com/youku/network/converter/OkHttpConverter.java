/*
 * Converts a YKRequest into an OkHttp Request and an OkHttp Response into a YKResponse.
 * buildRequest decides where the parameters go. formatUrl puts them in the query string for GET,
 * or for POST when a JSON body is given. Other non-GET methods without a JSON body send them
 * form-encoded in the body. Header maps pass through createRequestHeaders, which encodes
 * User-Agent with the shared getEncodedUA, and buildResponse reads the whole body into bytes and
 * copies code, headers and message.
 */
package com.youku.network.converter;

import android.text.TextUtils;

import com.alibaba.analytics.utils.StringUtils;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.youku.mtop.util.Utils;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * {@link Converter <Request, Response>} 主要功能负责参数转换 {@link YKRequest} -->
 * {@link com.squareup.okhttp.Request} {@link com.squareup.okhttp.Response} -->
 * {@link YKResponse}
 */
public class OkHttpConverter<I extends Request, O extends Response> extends BaseConverter<I, O> {

    @Override
    public I requestConvert(YKRequest ykRequest) {
        // The cast is unchecked under erasure and applies to the OkHttp Request returned by
        // buildRequest.
        return (I) buildRequest(ykRequest);
    }

    @Override
    public YKResponse responseConvert(O response) {
        return buildResponse(response);
    }

    /**
     * 通过Request初始化参数, 构建并返回一个{@link com.squareup.okhttp.Request} 实例
     *
     *     {@link YKRequest} getUrl() 接口请求url
     *     {@link YKRequest} getCharset() 编码格式
     *     {@link YKRequest} getParams() 接口请求参数
     *     {@link YKRequest} getHeaders() 设置请求头
     *     {@link YKRequest} getMethod() 接口请求方式
     *     {@link YKRequest} getJsonBody() json请求体
     */
    private com.squareup.okhttp.Request buildRequest(YKRequest request) {
        String method = request.getMethod();
        Map<String, String> params = request.getParams();
        String defaultEncoding = request.getCharset();
        String jsonBody = request.getJsonBody();
        Headers okHeaders = null;
        RequestBody okBody = null;

        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            okHeaders = createRequestHeaders(headers);
        }

        // The URL is formatted before the body is chosen, and both use the same charset taken from
        // the request.
        String url = formatUrl(request.getUrl(), params, defaultEncoding, method, jsonBody);

        // A non-empty JSON body wins. Otherwise any non-GET method gets a form body built from
        // params; for example, POST with {k=v} and no JSON sends k=v in the body.
        if (!TextUtils.isEmpty(jsonBody)) {
            okBody = RequestBody.create(MediaType.parse(
                            "application/json; charset=" + defaultEncoding),
                    jsonBody);
        } else if (!"GET".equalsIgnoreCase(method)) {
            okBody = RequestBody.create(MediaType.parse(
                            "application/x-www-form-urlencoded; charset=" + defaultEncoding),
                    Utils.encodeQueryParams(params, defaultEncoding));
        }

        // Each request is tagged with a fresh random UUID string, so built requests do not share a
        // tag.
        Request.Builder okRequest = new Request.Builder().url(url).method(method, okBody)
                .tag(UUID.randomUUID().toString());

        if (okHeaders != null && okHeaders.size() > 0) {
            okRequest.headers(okHeaders);
        }

        return okRequest.build();
    }


    /**
     * 将Params拼接到Url参数上
     */
    private String formatUrl(String url, Map<String, String> urlParams, String defaultEncoding, String method,
                             String jsonBody) {
        // url参数为空
        if (TextUtils.isEmpty(url) || urlParams == null || urlParams.isEmpty()) {
            return url;
        }

        String urlParamsStr = Utils.encodeQueryParams(urlParams, defaultEncoding);
        if (TextUtils.isEmpty(urlParamsStr)) {
            return url;
        }

        if ("GET".equalsIgnoreCase(method) || ("POST".equalsIgnoreCase(method)
                && jsonBody != null)) {
            StringBuilder urlStringBuilder = new StringBuilder(url);
            if (urlStringBuilder.indexOf("?") == -1) {
                urlStringBuilder.append('?');
            } else {
                if (url.charAt(url.length() - 1) != '&') {
                    urlStringBuilder.append('&');
                }
            }
            urlStringBuilder.append(urlParamsStr);
            url = urlStringBuilder.toString();
        }

        return url;
    }

    /**
     * 创建一个可用于返回的Request实例{@link Headers},完成Okhttp参数转化
     */
    private Headers createRequestHeaders(Map<String, String> header) {
        // Returns null for a null or empty map, and buildRequest then leaves the builder's headers
        // alone.
        if (header == null || header.isEmpty()) {
            return null;
        }

        Set<Map.Entry<String, String>> set = header.entrySet();
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : set) {
            // Keys must be non-blank; values are passed to Headers.Builder.add as they come, after
            // User-Agent encoding.
            if (entry != null && StringUtils.isNotBlank(entry.getKey())) {
                String key = entry.getKey();
                String value = entry.getValue();
                if ("User-Agent".equalsIgnoreCase(key)) {
                    value = getEncodedUA(value);
                }
                headerBuilder.add(key, value);
            }
        }

        return headerBuilder.build();
    }

    /**
     * 通过Okhttp 返回的Response实例{@link com.squareup.okhttp.Response} 来配置Response 参数
     */
    private YKResponse buildResponse(O response) {
        YKResponse ykResponse = YKResponse.newInstance();
        ykResponse.setResponseCode(response.code());

        // body.bytes() reads the whole body into memory. On IOException the response gets error
        // code -3003 and the exception, while code, headers and message are still filled in below.
        try {
            ResponseBody body = response.body();
            if (body != null) {
                ykResponse.setBytedata(body.bytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
            ykResponse.setYkErrorCode(-3003);
            ykResponse.setError(e);
        }

        // toMultimap keeps repeated header names as lists of values.
        Headers headers = response.headers();
        if (headers != null) {
            ykResponse.setConnHeadFields(headers.toMultimap());
        }

        ykResponse.setDesc(response.message());

        return ykResponse;
    }


}
