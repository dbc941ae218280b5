/*
 * Turns a YKRequest into an MtopBuilder and an MtopResponse back into a YKResponse for the MTop
 * channel. requestConvert copies the request fields onto a new MtopRequest and builds it on the
 * request's own Mtop instance or the shared one from MTopManager. It then applies headers, query
 * parameters, timeouts and cache flags to the builder. responseConvert wraps the raw response and
 * maps its return code to a YK error code.
 */
package com.youku.network.converter;

import android.text.TextUtils;

import com.youku.mtop.MTopManager;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;
import com.youku.network.config.MTopErrorConstants;

import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

/**
 * 主要负责Yknetwork 与MTop request 转换
 */
public class MTopConverter<I extends MtopBuilder, O extends MtopResponse> extends BaseConverter<I, O> {

    @Override
    public I requestConvert(YKRequest mtopRequest) {
        return (I) buildRequest(mtopRequest);
    }

    @Override
    public YKResponse responseConvert(O mTopResponse) {
        return buildResponse(mTopResponse);
    }

    /**
     * 通过MTopApi的request参数对mTopRequest进行初始化操作
     */
    private MtopBuilder buildRequest(YKRequest ykRequest) {
        Mtop mtop = ykRequest.getMtop() == null ? MTopManager.getMtopInstance() : ykRequest.getMtop();
        // An empty ttid on the request counts as unset, so the MTopManager value is used.
        String ttid = !TextUtils.isEmpty(ykRequest.getTtid()) ? ykRequest.getTtid() : MTopManager.getTtid();
        MtopRequest request = new MtopRequest();

        request.setApiName(ykRequest.getApiName());

        request.setVersion(ykRequest.getVersion());
        request.setNeedEcode(ykRequest.isNeedEcode());
        request.setNeedSession(ykRequest.isNeedSession());
        if (!TextUtils.isEmpty(ykRequest.getData())) {
            request.setData(ykRequest.getData());
        }

        if (null != ykRequest.getDataParams()) {
            request.dataParams = ykRequest.getDataParams();
        }

        // Headers, query parameters and the other options are set on the builder, so they can only
        // follow this build step.
        MtopBuilder builder = mtop.build(request, ttid);
        if (null != ykRequest.getMtopHeaders()) {
            builder.headers(ykRequest.getMtopHeaders());
        }

        if (null != ykRequest.getmTopParams()) {
            Map<String, String> params = ykRequest.getmTopParams();
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                builder.addHttpQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        // Timeouts, method and retry count are copied unconditionally, so whatever defaults
        // YKRequest holds reach the builder.
        builder.setConnectionTimeoutMilliSecond(ykRequest.getMtopConnectTimeout());
        builder.setSocketTimeoutMilliSecond(ykRequest.getMtopReadTimeout());
        builder.reqMethod(ykRequest.getMtopMethod());
        builder.retryTime(ykRequest.getmTopRetryTimes());

        if (ykRequest.getProtocol() != null) {
            builder.protocol(ykRequest.getProtocol());
        }

        if (!TextUtils.isEmpty(ykRequest.getCustomDomain())) {
            builder.setCustomDomain(ykRequest.getCustomDomain());
        }

        if (!TextUtils.isEmpty(ykRequest.getMteeUa())) {
            builder.addMteeUa(ykRequest.getMteeUa());
        }

        // -1 means no choice was made, which leaves the builder's own wua setting in place.
        if (ykRequest.getUseWua() != -1) {
            builder.useWua(ykRequest.getUseWua());
        }

        // Open API parameters are added only when both the app key and the access token are
        // non-empty; either one alone is ignored.
        if (!TextUtils.isEmpty(ykRequest.getOpenAppKey())
                && !TextUtils.isEmpty(ykRequest.getAccessToken())) {
            builder.addOpenApiParams(ykRequest.getOpenAppKey(), ykRequest.getAccessToken());
        }

        //设置缓存策略
        if (ykRequest.isUseCache()) {
            builder.useCache();
        }

        if (ykRequest.isCacheControlNoCache()) {
            builder.setCacheControlNoCache();
        }

        return builder;
    }

    /**
     * Mtop提供的数据转化为YKNetwork 使用的数据，  方便在使用Convert 途中是由 YKNetwork 数据格式，
     */
    private YKResponse buildResponse(O mtopResponse) {
        YKResponse ykResponse = YKResponse.newInstance();
        ykResponse.setMtopResponse(mtopResponse);
        ykResponse.setResponseCode(mtopResponse.getResponseCode());
        ykResponse.setConnHeadFields(mtopResponse.getHeaderFields());

        // The error code is set only for a non-success return code; otherwise the YKResponse keeps
        // whatever its new instance starts with.
        if (!MTopErrorConstants.isSuccess(mtopResponse.getRetCode())) {
            ykResponse.setYkErrorCode(MTopErrorConstants.getErrorCode(mtopResponse.getRetCode()));
        }

        if (mtopResponse.getMtopStat() != null) {
            ykResponse.setStatisticData(mtopResponse.getMtopStat().getNetStat());
        }

        return ykResponse;
    }

}
