/*
 * One game search hit with the same four required fields as an app hit: id, name, icon and package
 * name, checked in that order, with game-specific error messages.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaSearch_game implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        // Failing here returns at once, so a reply missing several fields logs only the first. The
        // text says game, which tells these failures apart from app ones in the log.
        if (!StrUtil.isValidStr(appId)) {
            LogEx.e(tag(), "no game id");
            return false;
        }

        if (!StrUtil.isValidStr(name)) {
            LogEx.e(tag(), "no game name");
            return false;
        }

        if (!StrUtil.isValidStr(icon)) {
            LogEx.e(tag(), "no game icon");
            return false;
        }

        if (!StrUtil.isValidStr(packageName)) {
            LogEx.e(tag(), "no game package name");
            return false;
        }

        return true;
    }

    @SuppressWarnings("unused")
    public String appId;
    @SuppressWarnings("unused")
    public String name;
    @SuppressWarnings("unused")
    public String icon;
    @SuppressWarnings("unused")
    public String packageName;
}
