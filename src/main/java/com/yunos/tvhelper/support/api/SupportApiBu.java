/*
 * Lego bundle that provides the support API, looking it up by bundle class name on first use and
 * caching it in a static field.
 */
package com.yunos.tvhelper.support.api;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class SupportApiBu extends LegoApiBundle {

    private static ISupportApi mApi;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clears the cache when the bundle is created, so the next api() call repeats the lookup.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    /**
     * Casts the bundle found by that name to ISupportApi.
     */
    public static ISupportApi api() {
        if (null == mApi) {
            mApi = (ISupportApi)getLegoBundle("com.yunos.tvhelper.support.biz.SupportBizBu");
        }
        return mApi;
    }
}
