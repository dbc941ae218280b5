/*
 * Hands out the probe API by looking up the bundle registered as
 * com.taobao.motou.probe.biz.ProbeBizBu and caching it in a static field.
 */
package com.taobao.motou.probe.api;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class ProbeApiBu extends LegoApiBundle {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clearing the cache makes the next api() call look the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    private static IProbeApi mApi;
    public static IProbeApi api() {
        if (mApi == null) {
            mApi = (IProbeApi)getLegoBundle("com.taobao.motou.probe.biz.ProbeBizBu");
        }
        return mApi;
    }
}
