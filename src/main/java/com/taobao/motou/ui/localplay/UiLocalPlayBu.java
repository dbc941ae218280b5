/*
 * Bundle that serves the local-play UI API. Its create and destroy hooks are empty, and open only
 * launches LocalPlayActivity from the given activity.
 */
package com.taobao.motou.ui.localplay;

import android.app.Activity;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApiLocalPlay;

class UiLocalPlayBu extends LegoBundle implements IUiApiLocalPlay {

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void open(Activity activity) {
        LocalPlayActivity.open(activity);
    }
}
