/*
 * Process-wide singleton: createInst must run once before getInst, freeInstIf drops it, and
 * getTypeface caches each font's result, including the null from a failed load, so a broken asset
 * is tried only once per instance.
 */
package com.yunos.tvhelper.ui.app.misc;

import android.graphics.Typeface;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;

import java.util.HashMap;

/**
 * Loads the app fonts from the assets (UiAppDef.AppFont.mPath) once each. DEFAULT, or a font that
 * fails to load, gives null, so the view keeps its own typeface.
 */
public class FontMgr {
    private static FontMgr mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new FontMgr();
    }

    /**
     * Calling it with no instance does nothing.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
        }
    }

    public static FontMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    private HashMap<UiAppDef.AppFont, Typeface> mFonts = new HashMap<>();

    private FontMgr() {
        LogEx.i(tag(), "hit");
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public Typeface getTypeface(UiAppDef.AppFont font) {
        AssertEx.logic(null != font);
        // DEFAULT never touches the cache.
        if (UiAppDef.AppFont.DEFAULT == font) {
            return null;
        }
        // containsKey rather than a null check of get, because a failed load caches null and must
        // not be retried.
        if (!mFonts.containsKey(font)) {
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(LegoApp.ctx().getAssets(), font.mPath);
            } catch (RuntimeException e) {
                LogEx.w(tag(), "load " + font.mPath + " failed: " + e);
            }
            mFonts.put(font, tf);
        }
        return mFonts.get(font);
    }
}
