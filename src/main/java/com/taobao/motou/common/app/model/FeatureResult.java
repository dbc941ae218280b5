/*
 * Response model for the feature-list mtop request; its validity check always accepts.
 */
package com.taobao.motou.common.app.model;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Feature mtop的返回
 */
public class FeatureResult implements MtopPublic.IMtopDo {

    public String httpStatusCode;

    public FeatureModel model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
