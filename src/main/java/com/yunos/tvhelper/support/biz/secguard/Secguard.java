/*
 * Initializes the security guard library when the single instance is built, then exposes its
 * manager and the app key that the library stores. The instance lives in a static field, and
 * getInst creates it on first use. The constructor reads the app key at once, so a broken security
 * guard setup fails as soon as the instance is created rather than at a later call.
 */
package com.yunos.tvhelper.support.biz.secguard;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.support.api.SecguardPublic;

public class Secguard implements SecguardPublic.ISecguard {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Asserts that no instance exists yet; for lazy creation, go through getInst.
        AssertEx.logic(null == mInst);
        mInst = new Secguard();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Secguard inst = mInst;
            // The static is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            mInst = null;

            inst.closeObj();
        }
    }

    public static Secguard getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Secguard() {
        LogEx.i(tag(), "hit");

        // Must run before appKey(), which reads through the manager that this call sets up.
        SecurityGuardManager.getInitializer().initialize(LegoApp.ctx());

        String appKey = appKey();
        if (StrUtil.isValidStr(appKey)) {
            LogEx.i(tag(), "app key: " + appKey);
        } else {
            AssertEx.logic("can't get app key, check security guard failed", false);
        }
    }

    @Override
    public SecurityGuardManager me() {
        return SecurityGuardManager.getInstance(LegoApp.ctx());
    }

    @Override
    public String appKey() {
        // DAILY, PREPARE and ONLINE all read key index 0; any other environment trips the
        // assertion.
        int appKeyIdx = -1;
        if (LegoPublic.LegoAppEnv.DAILY == LegoApp.env() || LegoPublic.LegoAppEnv.PREPARE == LegoApp.env()
                || LegoPublic.LegoAppEnv.ONLINE == LegoApp.env()) {
            appKeyIdx = 0;
        } else {
            AssertEx.logic(false);
        }

        return me().getStaticDataStoreComp().getAppKeyByIndex(appKeyIdx);
    }

    @Override
    public String appId() {
        // For a key "abc" this gives "abc@android".
        return appKey() + "@android";
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

    }

    private static Secguard mInst;
}
