/*
 * Lifecycle of the app UI bundle. Creating it creates the font manager and the device-ability
 * singletons. Destroying it frees them in the reverse order. Start and stop only defer to the base
 * class.
 */
package com.yunos.tvhelper.ui.app;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.misc.FontMgr;

class UiAppBu extends LegoBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        FontMgr.createInst();
        DevAbility.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // DevAbility is freed before FontMgr, the reverse of creation order, so the later-created
        // singleton goes first.
        DevAbility.freeInstIf();
        FontMgr.freeInstIf();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
    }
}
