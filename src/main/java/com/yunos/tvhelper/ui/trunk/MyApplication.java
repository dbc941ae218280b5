/*
 * Application entry point. It stores a static instance, hands the context to shared utility
 * libraries, and injects a minimal Lego app info by reflection. It then runs the full Lego
 * initialization only after the user has accepted the privacy policy. checkInit is public so that
 * it can run again once consent is granted; until then the app runs with only the context-level
 * setup.
 */
package com.yunos.tvhelper.ui.trunk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.DebugUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.PkgUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppInfo;
import com.yunos.lego.LegoPublic;

import java.lang.reflect.Field;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;

    private String tag() {
        return LogEx.tag(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned before any other setup so that getInstance() returns this object during the
        // init calls below.
        instance = this;
        //sahrepreference初始化
        SharelibCtx.setCtx(this);
        AppUtil.setContext(this);
        SharedPreferenceUtils.setContext(this);
        //为了让公共库使用context
        initContextBeforeCheckInit();
        // Runs only after the context setup above, so the libraries it starts already have a
        // context even if it rejects initialization.
        checkInit();

    }

    private void initContextBeforeCheckInit() {

        // Note: this is a dynamic reflect code, which relies on Lego's inside field name
        try {

            LegoAppInfo legoAppInfo = new LegoAppInfo();
            // The info carries only the context; every other field keeps its default until
            // checkInit builds the full info.
            legoAppInfo.mAppCtx = Application.class.cast(this.getApplicationContext());

            Field field = Class.forName("com.yunos.lego.LegoApp").getDeclaredField("mLegoAppInfo");
            field.setAccessible(true);
            // The null target means a static field is written. Any failure, such as a renamed
            // field, is caught and only logged, so startup continues.
            field.set(null, legoAppInfo);

            LogEx.i("MyApplication", "initContextBeforeCheckInit succeed");
        } catch (Throwable ex) {
            Log.w("MyApplication", "initContextBeforeCheckInit error", ex);
        }
    }

    /**
     * 需要用户去授权时必须要先回调这里阻止崩溃,同时确保用户允许后必须能重新init
     */
    @SuppressWarnings("deprecation")
    public void checkInit() {
        if (hasPassPrivacyPolicy()) {
            Log.i("MyApplication", "init start");
            LogEx.init("motou");
            AssertEx.setAllowCrash(false);
            PackageInfo info = PkgUtil.getPkgInfo(getPackageName());

            LegoAppInfo legoAppInfo = new LegoAppInfo();
            legoAppInfo.mAppCtx = Application.class.cast(this.getApplicationContext());
            legoAppInfo.mAppName = this.getPackageManager().getApplicationLabel(this.getApplicationInfo()).toString();
            legoAppInfo.mAppShortName = "motou";
            legoAppInfo.mAppIcon = this.getApplicationInfo().icon;
            // A null package info falls back to version code 0 and name "0.0.0".
            legoAppInfo.mVerCode = info != null ? PkgUtil.getPkgInfo(getPackageName()).versionCode : 0;
            legoAppInfo.mVerName = info != null ? PkgUtil.getPkgInfo(getPackageName()).versionName : "0.0.0";
            legoAppInfo.mEnv = DebugUtils.getServerEnv();
            boolean isDebugApk = isDebugApp();
            // A debuggable build always uses the PREPARE environment, overriding the server
            // environment chosen above.
            if (isDebugApk) {
                legoAppInfo.mEnv = LegoPublic.LegoAppEnv.PREPARE;
            }
            legoAppInfo.mChannelId = "unknown";
            legoAppInfo.mTtid = "unknown";
            // These six modules are registered as needing init. LegoApp.init receives them through
            // mModStats.
            legoAppInfo.mModStats.put("SECGUARD", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
            legoAppInfo.mModStats.put("UT", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
            legoAppInfo.mModStats.put("MTOP", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
            legoAppInfo.mModStats.put("NETWORKSDK", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
            legoAppInfo.mModStats.put("ACCS", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
            legoAppInfo.mModStats.put("BC", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);

            LegoApp.init(legoAppInfo);
            // Bundles are loaded only after LegoApp.init has received the app info.
            LegoApp.loadBundles("lego_bundles.json");

            LogEx.e(tag(), "env=" + legoAppInfo.mEnv + " isDebug:" + isDebugApk);
        } else {
            Log.i("MyApplication", "init reject");
        }
    }

    public boolean isDebugApp() {
        try {
            ApplicationInfo appInfo = getApplicationInfo();
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasPassPrivacyPolicy() {
        // Both stored flags must be false. An absent "user_privacy_policy" reads as true, so a
        // fresh install is rejected, while an absent "user_privacy_has_update" reads as false and
        // passes.
        return !SharedPreferenceUtils.getBoolean("user_privacy_policy", true) && !SharedPreferenceUtils.getBoolean("user_privacy_has_update", false);
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        Log.i("MyApplication", "onTerminate");
        // Releases Lego state on termination.
        LegoApp.freeIf();
    }
}
