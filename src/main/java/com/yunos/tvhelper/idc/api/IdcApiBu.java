/*
 * Gives static access to the IIdcApi object: api() looks up the bundle by its class name on first
 * use and caches it, and onBundleCreate clears the cache so the next call looks it up again.
 */
package com.yunos.tvhelper.idc.api;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class IdcApiBu extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    private static IIdcApi mApi;

    @Override
    protected void onBundleCreate() {
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
        // nop
    }

    public static IIdcApi api() {
        if (mApi == null) {
            mApi = (IIdcApi) getLegoBundle("com.yunos.tvhelper.idc.biz.IdcBizBu");
        }

        return mApi;
    }
}
