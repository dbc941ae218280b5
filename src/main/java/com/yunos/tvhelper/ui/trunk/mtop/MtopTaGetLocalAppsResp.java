/*
 * Recommendation reply with banner, navigation and app lists plus a banner image ratio. Validation
 * first replaces any null list with an empty one, then checks banner, nav and list in that order
 * and fails at the first invalid entry.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.LinkedList;
import java.util.List;

public class MtopTaGetLocalAppsResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        // Validation has a side effect: once it runs, all three lists are non-null, whether it
        // returns true or false.
        if (null == banner) {
            banner = new LinkedList<>();
        }
        if (null == nav) {
            nav = new LinkedList<>();
        }
        if (null == list) {
            list = new LinkedList<>();
        }

        boolean ok = true;
        for (MtopTaLocalApp t : banner) {
            // Breaking at the first invalid item leaves ok false, and the check after the loop
            // then returns before the next list is examined, so ok is always true on entering the
            // nav and list loops.
            if (!(ok && t.checkValidMtopDo())) {
                ok = false;
                break;
            }
        }
        if (!ok) {
            LogEx.e(tag(), "check banner list failed");
            return false;
        }

        for (MtopTaLocalApp t : nav) {
            if (!(ok && t.checkValidMtopDo())) {
                ok = false;
                break;
            }
        }
        if (!ok) {
            LogEx.e(tag(), "check nav list failed");
            return false;
        }

        for (MtopTaLocalApp t : list) {
            if (!(ok && t.checkValidMtopDo())) {
                ok = false;
                break;
            }
        }
        if (!ok) {
            LogEx.e(tag(), "check app list failed");
            return false;
        }

        return true;
    }

    public float banner_img_ratio;
    public List<MtopTaLocalApp> banner;
    public List<MtopTaLocalApp> nav;
    public List<MtopTaLocalApp> list;
}
