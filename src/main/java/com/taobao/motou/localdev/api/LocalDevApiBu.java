/*
 * Looks up the local device implementation by its bundle class name on the first api() call and
 * caches it in a static field shared by all callers. onBundleCreate clears the cache, so the next
 * call looks it up again.
 */
package com.taobao.motou.localdev.api;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class LocalDevApiBu extends LegoApiBundle {
    private static ILocalDevApi mApi;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {

    }

    public static ILocalDevApi api() {
        if (mApi == null) {
            mApi = (ILocalDevApi) getLegoBundle("com.taobao.motou.localdev.biz.LocalDevBizBu");
        }
        return mApi;
    }
}
