/*
 * One app search hit, valid only when app id, name, icon and package name are all valid strings.
 * The checks run in that order, and the first missing field is logged and ends validation.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaSearch_app implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        // For example, an entry with an id and a name but an empty icon fails at the icon check,
        // and packageName is never examined.
        if (!StrUtil.isValidStr(appId)) {
            LogEx.e(tag(), "no app id");
            return false;
        }

        if (!StrUtil.isValidStr(name)) {
            LogEx.e(tag(), "no app name");
            return false;
        }

        if (!StrUtil.isValidStr(icon)) {
            LogEx.e(tag(), "no app icon");
            return false;
        }

        if (!StrUtil.isValidStr(packageName)) {
            LogEx.e(tag(), "no app package name");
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
