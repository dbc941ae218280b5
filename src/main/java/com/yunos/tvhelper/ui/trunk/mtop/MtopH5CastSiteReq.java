/*
 * Site-configuration request that sends an OS type, a URL and a debug flag with the API name and
 * version; osType defaults to "ANDROID" and validation always passes.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopH5CastSiteReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.apps.siteConfigs";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public String osType = "ANDROID";
    public String url;
    public boolean debug = false;
}
