/*
 * Gives callers the input-boost API by looking up the bundle registered under the business class
 * name and caching it in a static field.
 */
package com.yunos.tvhelper.inputboost.api;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class IbApiBu extends LegoApiBundle {
    private String tag() {
        return LogEx.tag(this);
    }

    // ///////////////////////////////////////////////////////////////////
    // override LegoBundle

    @Override
    protected void onBundleCreate() {
        // Clearing the cache makes the next api() call look the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    // ///////////////////////////////////////////////////////////////////
    // proprietary

    private static IIbApi mApi;

    public static IIbApi api() {
        if (null == mApi) {
            mApi = (IIbApi) LegoApiBundle
                    .getLegoBundle("com.yunos.tvhelper.inputboost.biz.IbBizBu");
        }

        return mApi;
    }
}
