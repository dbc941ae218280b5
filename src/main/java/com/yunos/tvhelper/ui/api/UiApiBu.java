/*
 * Static accessors that fetch each UI feature bundle through LegoApiBundle.getLegoBundle, using
 * the name held in that interface's bundle constant. Callers then depend only on the interface,
 * not on the implementing class. The bundle's own create and destroy hooks do nothing.
 */
package com.yunos.tvhelper.ui.api;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class UiApiBu extends LegoApiBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Nothing to set up or free here; every accessor below is static and keeps no state.
     */
    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    /**
     * The lookup key is the interface's bundle constant, so renaming an implementing class means
     * updating that string too.
     */
    public static IUiApi_dongle dongle() {
        return getLegoBundle(IUiApi_dongle.bundle);
    }

    public static IUiApi_lebo lebo() {
        return getLegoBundle(IUiApi_lebo.bundle);
    }

    // 本地投屏
    public static IUiApi_lproj lproj() {
        return getLegoBundle(IUiApi_lproj.bundle);
    }

    // 遥控
    public static IUiApi_rc rc() {
        return getLegoBundle(IUiApi_rc.bundle);
    }

    public static IUiApi_screenshot screenshot() {
        return getLegoBundle(IUiApi_screenshot.bundle);
    }

    public static IUiApi_trunk trunk() {
        return getLegoBundle(IUiApi_trunk.bundle);
    }

    // 用户中心
    public static IUiApiUserCenter userCenter() {
        return getLegoBundle(IUiApiUserCenter.bundle);
    }

    // 本地播放
    public static IUiApiLocalPlay localPlay() {
        return getLegoBundle(IUiApiLocalPlay.bundle);
    }
}
