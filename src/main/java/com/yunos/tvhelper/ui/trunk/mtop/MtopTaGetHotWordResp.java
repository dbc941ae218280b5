/*
 * Hot-word reply that is valid only when the result list exists, is non-empty, and every word in
 * it has a name.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class MtopTaGetHotWordResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        if (null == result || result.isEmpty()) {
            LogEx.e(tag(), "no result list");
            return false;
        }

        boolean ok = true;
        for (MtopTaHotWord t : result) {
            // After one word fails, the short-circuit skips checking the rest, so only the first
            // bad word logs its own error.
            ok = ok && t.checkValidMtopDo();
        }

        if (!ok) {
            LogEx.e(tag(), "check result failed");
        }

        return ok;
    }

    public List<MtopTaHotWord> result;
}
