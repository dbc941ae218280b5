/*
 * Request descriptor for the hot-word API, version 1.0, needing no ecode or session; it sends no
 * extra fields and validation always passes.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaGetHotWordReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.alitvvideo.ta.video.getHotWord";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
