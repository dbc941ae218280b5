/*
 * Static access point to the app-wide LegoAppInfo and to the LegoBundles singleton. init validates
 * and stores the info, then creates the bundle manager. Every getter except handler() reads the
 * stored info, so each needs init first and throws a NullPointerException after freeIf.
 * loadBundles likewise needs the manager that init created.
 */
package com.yunos.lego;

import android.app.Application;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Locale;

/**
 * lego for app, use after lego init
 */
public class LegoApp {
    private static LegoAppInfo mLegoAppInfo;
    /**
     * Built when the class initializes, so it binds to that thread's Looper; new Handler() throws
     * on a thread without one.
     */
    private static Handler mHandler = new Handler();

    public static void init(LegoAppInfo info) {
        // A null or invalid info fails here; a second init without freeIf fails the assertion in
        // LegoBundles.createInst.
        AssertEx.logic(info != null && info.checkValid());
        LogEx.i("", "hit, app info: " + info.toString());

        mLegoAppInfo = info;
        LegoBundles.createInst();
    }

    public static void freeIf() {
        LogEx.i("", "hit");
        // Bundles are stopped and destroyed before the info is dropped, so their teardown can
        // still call ctx() and the other getters.
        LegoBundles.freeInstIf();
        mLegoAppInfo = null;
    }

    @NonNull
    public static Application ctx() {
        return mLegoAppInfo.mAppCtx;
    }

    public static String appName() {
        return mLegoAppInfo.mAppName;
    }

    public static String appShortName() {
        return mLegoAppInfo.mAppShortName;
    }

    @DrawableRes
    public static int appIcon() {
        return mLegoAppInfo.mAppIcon;
    }

    public static int verCode() {
        return mLegoAppInfo.mVerCode;
    }

    public static String verName() {
        return mLegoAppInfo.mVerName;
    }

    public static String ext(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));
        // Unknown keys fail the assertion instead of returning null.
        AssertEx.logic("unrecognized ext prop: " + key, mLegoAppInfo.mExtProps.containsKey(key));
        return mLegoAppInfo.mExtProps.getProperty(key);
    }

    public static int extAsInt(String key) {
        // Throws NumberFormatException when the property is not a decimal int.
        return Integer.parseInt(ext(key));
    }

    public static Handler handler() {
        return mHandler;
    }

    public static boolean isReleaseVer() {
        // Only three dot-separated digit groups count as a release: "1.2.3" matches, "1.2" and
        // "1.2.3-beta" do not.
        return verName().matches("^([0-9]+?\\.[0-9]+?\\.[0-9]+)$");
    }

    /**
     * -*- STAT -*-
     */
    public static LegoPublic.LegoAppEnv env() {
        return mLegoAppInfo.mEnv;
    }

    public static String channelId() {
        return mLegoAppInfo.mChannelId;
    }

    public static String ttid() {
        return StrUtil.isValidStr(mLegoAppInfo.mTtid) ? mLegoAppInfo.mTtid : String.format(Locale.getDefault(),
                "%1$s@%2$s_android_%3$s", channelId(), appShortName(), verName());
    }

    public static LegoPublic.LegoModStat mstat(String name) {
        AssertEx.logic(StrUtil.isValidStr(name));
        AssertEx.logic("unrecognized module: " + name, mLegoAppInfo.mModStats.containsKey(name));
        // Unknown module names fail the assertion.
        return mLegoAppInfo.mModStats.get(name);
    }

    /**
     * -*- BUNDLE -*-
     */
    public static void loadBundles(String assetPath) {
        LegoBundles.getInst().load(assetPath);
    }
}
