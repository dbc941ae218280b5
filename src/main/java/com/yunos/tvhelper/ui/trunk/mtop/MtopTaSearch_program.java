/*
 * One program search hit, valid only when id, name and picture URL are valid strings; unlike app
 * and game hits it has no icon or package name.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaSearch_program implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        // The checks stop at the first missing field, which is the only one logged.
        if (!StrUtil.isValidStr(id)) {
            LogEx.e(tag(), "no program id");
            return false;
        }

        if (!StrUtil.isValidStr(name)) {
            LogEx.e(tag(), "no program name");
            return false;
        }

        if (!StrUtil.isValidStr(picUrl)) {
            LogEx.e(tag(), "no program pic");
            return false;
        }

        return true;
    }

    @SuppressWarnings("unused")
    public String id;
    @SuppressWarnings("unused")
    public String name;
    @SuppressWarnings("unused")
    public String picUrl;
}
