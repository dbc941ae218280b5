/*
 * Converts between YKRequest/YKResponse and the anetwork Request/Response types. buildRequest
 * turns the header and parameter maps into Header and Param lists. It copies URL, method,
 * timeouts, redirect, charset and retry settings onto a RequestImpl and attaches the JSON body as
 * bytes. buildResponse copies status, body bytes, headers, description, error and statistics one
 * to one. User-Agent values go through the shared getEncodedUA before they become headers.
 */
package com.youku.network.converter;

import android.text.TextUtils;

import anet.channel.request.ByteArrayEntry;

import anetwork.channel.Header;
import anetwork.channel.Param;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.entity.BasicHeader;
import anetwork.channel.entity.RequestImpl;
import anetwork.channel.entity.StringParam;

import com.taobao.tao.log.TLog;
import com.ut.device.UTDevice;
import com.youku.httpcommunication.Logger;
import com.youku.httpcommunication.Profile;
import com.youku.httpcommunication.Utils;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;
import com.youku.network.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link anetwork.channel.Request} {@link anetwork.channel.Response} <--> {@link YKRequest} {@link YKResponse} Convert接口实现
 */
public class NetworkConverter<I extends Request, O extends Response> extends BaseConverter<I, O> {

    @Override
    public I requestConvert(YKRequest ykRequest) {
        return (I) buildRequest(ykRequest);
    }

    @Override
    public YKResponse responseConvert(O response) {
        return buildResponse(response);
    }

    /**
     * 通过Request初始化参数, 构建并返回一个{@link anetwork.channel.Request}实例
     *
     *     {@link YKRequest} getUrl() 接口请求url
     *     {@link YKRequest} getParams() 接口请求参数
     *     {@link YKRequest} getHeaders() 设置请求头
     *     {@link YKRequest} getMethod() 接口请求方式
     *     {@link YKRequest} getRetryTimes() 重试次数
     *     {@link YKRequest} getReadTimeout() 读取数据超时时间
     *     {@link YKRequest} getConnectTimeout() 建立连接超时
     */
    private Request buildRequest(YKRequest request) {

        // Both helpers return null for a null or empty map, and the size checks below treat that
        // as nothing to set.
        List<Header> headers = createRequestHeaders(request.getHeaders());
        List<Param> params = createRequestParams(request.getParams());

        Request networkRequest = new RequestImpl(request.getUrl());
        networkRequest.setConnectTimeout(request.getConnectTimeout());
        networkRequest.setMethod(request.getMethod());
        networkRequest.setReadTimeout(request.getReadTimeout());
        networkRequest.setFollowRedirects(request.isAutoRedirect());
        networkRequest.setCharset(request.getCharset());

        if (headers != null && headers.size() > 0) {
            networkRequest.setHeaders(headers);
            for (Header h : headers) {
                // A non-empty Cookie header turns off the library's own cookie handling so the
                // caller's value is the one sent; an empty Cookie value leaves that handling on.
                if ("Cookie".equalsIgnoreCase(h.getName()) && !TextUtils.isEmpty(h.getValue())) {
                    // 已手动设置Cookie时, 关闭Network的默认Cookie处理
                    Logger.v(" Network  url==" + request.getUrl()  + "    ----setCookie=" + h.getValue());
                    networkRequest.setCookieEnabled(false);
                }
            }
        }

        networkRequest.setRetryTime(request.getRetryTimes());

        if (params != null && params.size() > 0) {
            networkRequest.setParams(params);
        }

        if (!TextUtils.isEmpty(request.getJsonBody())) {
            // String.getBytes() with no argument uses the platform default charset, not the
            // charset set on the request above.
            networkRequest.setBodyEntry(new ByteArrayEntry(request.getJsonBody().getBytes()));
        }

        return networkRequest;
    }


    private List<Param> createRequestParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return null;
        }

        List<Param> requestParams = new ArrayList<>();
        Set<Map.Entry<String, String>> set = params.entrySet();
        for (Map.Entry<String, String> entry : set) {
            // Entries whose key or value is empty are dropped, so {"a":"1","b":""} yields only the
            // parameter a=1.
            if (entry != null && !TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                requestParams.add(new StringParam(entry.getKey(), entry.getValue()));
            }
        }

        return requestParams;
    }

    private List<Header> createRequestHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return null;
        }

        List<Header> requestHeaders = new ArrayList<>();
        Set<Map.Entry<String, String>> set = headers.entrySet();
        for (Map.Entry<String, String> entry : set) {
            // Only the key must be non-blank; a null or empty value is kept as is.
            if (entry != null && Utils.isNotBlank(entry.getKey())) {
                String key = entry.getKey();
                String value = entry.getValue();
                if ("User-Agent".equalsIgnoreCase(key)) {
                    value = getEncodedUA(value);
                }
                requestHeaders.add(new BasicHeader(key, value));
            }
        }
        //打开Log 信息,在Header 添加"x-utdid"
        if (Profile.isShowLog) {
            String utdid = UTDevice.getUtdid(Profile.mContext);
            BasicHeader basicHeader = new BasicHeader("x-utdid", utdid);
            TLog.logd(LogUtils.TAG, "x-utdid:" + utdid);
            requestHeaders.add(basicHeader);
        }
        return requestHeaders;
    }


    /**
     * 配置统一输出,可根据业务需求自行在集成
     */
    private YKResponse buildResponse(O response) {
        // No status check happens here; an error response is copied the same way as a success.
        YKResponse ykResponse = YKResponse.newInstance();
        ykResponse.setResponseCode(response.getStatusCode());
        ykResponse.setBytedata(response.getBytedata());
        ykResponse.setConnHeadFields(response.getConnHeadFields());
        ykResponse.setDesc(response.getDesc());
        ykResponse.setError(response.getError());
        ykResponse.setStatisticData(response.getStatisticData());

        return ykResponse;
    }



}
