/*
 * Search reply with app, game and program results. Each list is checked only when present and
 * non-empty, and the first list holding an invalid item makes the whole reply invalid.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class MtopTaSearchAllResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        if (null != appList && !appList.isEmpty()) {
            boolean ok = true;
            for (MtopTaSearch_app t : appList) {
                // After one item fails, ok stays false and the remaining items are not validated,
                // so only the first bad item in a list logs its own error.
                ok = ok && t.checkValidMtopDo();
            }

            if (!ok) {
                LogEx.e(tag(), "invalid app list");
                return false;
            }
        }

        if (null != gameList && !gameList.isEmpty()) {
            boolean ok = true;
            for (MtopTaSearch_game t : gameList) {
                ok = ok && t.checkValidMtopDo();
            }

            if (!ok) {
                LogEx.e(tag(), "invalid game list");
                return false;
            }
        }

        if (null != programList && !programList.isEmpty()) {
            boolean ok = true;
            for (MtopTaSearch_program t : programList) {
                ok = ok && t.checkValidMtopDo();
            }

            if (!ok) {
                LogEx.e(tag(), "invalid program list");
                return false;
            }
        }

        // Lists that are all null or empty count as valid, so an empty search result is accepted.
        return true;
    }

    public List<MtopTaSearch_app> appList;
    public List<MtopTaSearch_game> gameList;
    public List<MtopTaSearch_program> programList;
}
