/*
 * Request for app recommendations at API version 2.0. It overrides _needCache to return true,
 * which the other requests here do not, and validation always passes.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetLocalAppsReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.app.getAppRecommend";
    public String VERSION = "2.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean _needCache() {
        return true;
    }

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
