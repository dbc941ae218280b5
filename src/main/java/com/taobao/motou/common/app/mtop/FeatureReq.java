/*
 * Request for the feature-list mtop call, with the API name, version, OS type and service version
 * fixed, and a validity check that always passes.
 */
package com.taobao.motou.common.app.mtop;

import com.taobao.motou.common.app.Utils;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * 直接请求特性列表mtop
 */
public class FeatureReq extends MtopPublic.TvhMtopReq {
    
    public String API_NAME = "mtop.youku.dongle.apps.getModules";

    public String VERSION = "2.0";
    
    public String osType = "android";
    
    public String serviceVersion = "1003";
    
    /**
     * Computed from Utils each time an instance is created.
     */
    public String params = Utils.getFeatureReqParams();

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
