/*
 * Business-layer accessor that asserts the settings singleton already exists before returning it.
 */
package com.taobao.motou.dev.rcs;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * biz bu for rc service 属于业务层
 */
class RcsBizBu {

    public RcsPublic.ISetting setting() {
        AssertEx.logic("will not available until idc comm established", RcsSetting.haveInst());
        return RcsSetting.getInst();
    }

}
