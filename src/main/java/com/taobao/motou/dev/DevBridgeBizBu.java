/*
 * Ties a Lego bundle's lifecycle to the device-bridge parts: on create it starts DevmgrBiz,
 * creates the RcsSetting instance and obtains the DevBridgeManager singleton; start and stop
 * forward to DevmgrBiz after the base class, and destroy forwards to DevmgrBiz and destroys
 * RcsSetting.
 */
package com.taobao.motou.dev;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.devmgr.DevmgrBiz;
import com.taobao.motou.dev.rcs.RcsSetting;
import com.yunos.lego.LegoBundle;

public class DevBridgeBizBu extends LegoBundle {
    @Override
    protected void onBundleCreate() {
        DevmgrBiz.getInstance().onBundleCreate();
        RcsSetting.createInst();
        DevBridgeManager.getInstance();
    }

    @Override
    protected void onBundleDestroy() {
        DevmgrBiz.getInstance().onBundleDestroy();
        RcsSetting.destroyInst();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();
        DevmgrBiz.getInstance().onBundleStart();
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
        DevmgrBiz.getInstance().onBundleStop();
    }
}
