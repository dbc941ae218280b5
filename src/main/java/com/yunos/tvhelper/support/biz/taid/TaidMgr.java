/*
 * Derives a device identifier from the UT device id. The raw value comes straight from the UT API,
 * and the exposed value is its MD5 digest in upper case. Unlike the sibling managers, createInst
 * here does nothing when an instance already exists.
 */
package com.yunos.tvhelper.support.biz.taid;

import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.CipherUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.TaidPublic;

import java.util.Locale;

public class TaidMgr implements TaidPublic.ITaid {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        if (null == mInst) {
            mInst = new TaidMgr();
        }
    }

    public static void freeInstIf() {
        if (null != mInst) {
            TaidMgr inst = mInst;
            mInst = null;

            inst.closeObj();
        }
    }

    public static TaidMgr getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TaidMgr() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    @NonNull
    public String getTaid() {
        String rawTid = getRawTaid();
        // Locale.US keeps the upper-casing independent of the device's default locale, so the same
        // raw id always yields the same string.
        String nonRawTid = CipherUtils.MD5.md5(rawTid).toUpperCase(Locale.US);
        return nonRawTid;
    }

    @Override
    @NonNull
    public String getRawTaid() {
        // Read from the UT API on each call; nothing is cached here.
        return SupportApiBu.api().ut().utdid();
    }
    private static TaidMgr mInst;
}
