/*
 * Search request carrying the user's keyword for the show-search API, version 1.0; no ecode or
 * session is needed and validation always passes.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaSearchAllReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.tvpioneer.tvassist.show.search";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public String keyword;
}
