/*
 * Lifecycle base for modules that LegoBundles instantiates by reflection and then creates, starts,
 * stops and destroys.
 */
package com.yunos.lego;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

public abstract class LegoBundle {
    private String tag() {
        return LogEx.tag(this);
    }

    protected abstract void onBundleCreate();

    protected void onBundleStart() {}

    protected void onBundleStop() {}

    protected abstract void onBundleDestroy();
}
