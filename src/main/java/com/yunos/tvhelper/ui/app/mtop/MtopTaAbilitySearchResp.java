/*
 * Reply holding the list of abilities the phone supports and an online configuration. Both fields
 * start as empty instances, so an object built without data still has non-null fields, and
 * validation always passes.
 */
package com.yunos.tvhelper.ui.app.mtop;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.LinkedList;
import java.util.List;

public class MtopTaAbilitySearchResp implements MtopPublic.IMtopDo {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    // 手机支持的配置信息
    public List<String>                 supportAbility      = new LinkedList<>();
    // 在线配置
    public MtopTaOnlineCfgs             config              = new MtopTaOnlineCfgs();
}
