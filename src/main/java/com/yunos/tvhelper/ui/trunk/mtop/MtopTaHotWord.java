/*
 * One hot search word with an optional numeric id. It is valid only when its name is a valid
 * string, and a missing name is logged.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

@SuppressWarnings("unused")
public class MtopTaHotWord implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        if (!StrUtil.isValidStr(name)) {
            LogEx.e(tag(), "no name");
            return false;
        }
        return true;
    }

    public Long id;
    public String name;
}
