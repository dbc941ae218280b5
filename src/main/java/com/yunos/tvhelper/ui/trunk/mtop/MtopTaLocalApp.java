/*
 * One recommended app entry, valid only with a title, a bizType that
 * UiAppDef.OpBizType.safeValueOf resolves to a non-null value, and an image, checked in that
 * order.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;

public class MtopTaLocalApp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        if (!StrUtil.isValidStr(title)) {
            LogEx.e(tag(), "no title");
            return false;
        }

        // An unrecognized bizType string yields null here, which rejects the entry and logs the
        // raw value.
        if (null == UiAppDef.OpBizType.safeValueOf(bizType)) {
            LogEx.e(tag(), "invalid biz type: " + bizType);
            return false;
        }

        if (!StrUtil.isValidStr(img)) {
            LogEx.e(tag(), "no img");
            return false;
        }

        return true;
    }

    public String title;
    public String bizType;
    public String img;

    public String code;

    public String extra;
}
