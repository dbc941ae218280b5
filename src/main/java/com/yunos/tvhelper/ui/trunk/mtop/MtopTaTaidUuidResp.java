/*
 * Reply type with no data fields whose validation always returns true, so this call's reply
 * carries no payload to check.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaTaidUuidResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    @SuppressWarnings("unused")
    private String tag() {
        return LogEx.tag(this);
    }
}
