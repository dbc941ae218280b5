/*
 * Lego API bundle that exposes the user-center UI: open passes the calling activity on to
 * UserCenterActivity.open, and the bundle lifecycle hooks do no work.
 */
package com.taobao.motou;

import android.app.Activity;

import com.taobao.motou.activity.UserCenterActivity;
import com.yunos.lego.LegoApiBundle;
import com.yunos.tvhelper.ui.api.IUiApiUserCenter;

public class UiUserCenterBu extends LegoApiBundle implements IUiApiUserCenter {
    // ================================ Interfaces of LegoApiBundle ================================
    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    // ================================ Interfaces of IUiApiUserCenter ================================
    @Override
    public void open(Activity from) {
        UserCenterActivity.open(from);
    }
}
