/*
 * Builds analytics events for dongle pairing and commits them through the UT service of
 * SupportApiBu. Each event carries a type of "bt" or "wifi". Most also carry the Wi-Fi MAC,
 * formatted dongle MAC and utdid when non-null, and failures add the error code. Commits are
 * posted to the main looper, so they run on the main thread whatever thread calls.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.os.Handler;
import android.os.Looper;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.dongle.PairData;

import java.util.Properties;

public class DongleUT {

    public final static String  PAIR_START = "motou_pair_start";
    public final static String  PAIR_SUCCEED = "motou_pair_succeed";
    public final static String  PAIR_FAIL = "motou_pair_fail";
    public final static String  PAIR_CLICK_PLAY = "motou_pair_click_play";

    private static Handler uiHandle = new Handler(Looper.getMainLooper());

    /**
     * Here the caller chooses the mode; the succeed and fail methods derive it from
     * pairData.pairMode.
     */
    public static void commitStartPairEV(boolean bt, PairData pairData) {
        Properties properties = new Properties();
        appendExtraData(properties, pairData);
        properties.put("type", bt ? "bt": "wifi");
        commitEV(PAIR_START, properties);
    }

    public static void commitPairSucceedEV(PairData pairData) {
        boolean bt = pairData.pairMode == 0;
        Properties properties = new Properties();
        appendExtraData(properties, pairData);
        properties.put("type", bt ? "bt": "wifi");
        commitEV(PAIR_SUCCEED, properties);
    }

    public static void commitPairFailEV(PairData pairData) {
        // For example, pairMode 0 gives type "bt" and any other value gives "wifi".
        boolean bt = pairData.pairMode == 0;
        Properties properties = new Properties();
        appendExtraData(properties, pairData);
        properties.put("type", bt ? "bt": "wifi");
        // resultReason is stored as its decimal string.
        properties.setProperty("errorCode", String.valueOf(pairData.resultReason));
        commitEV(PAIR_FAIL, properties);
    }

    private static void appendExtraData(Properties properties, PairData pairData) {
        // Properties is a Hashtable and rejects null values, so each value is checked for null
        // before it is added.
        if (isValidateStr(pairData.wifiMac)) {
            properties.put("wifiMac", pairData.wifiMac);
        }
        if (isValidateStr(pairData.getFormatMac())) {
            properties.put("motouMac", pairData.getFormatMac());
        }
        if (isValidateStr(getUtdid())) {
            properties.put("utdid", getUtdid());
        }
    }

    public static void commitPairPlayEV(boolean bt) {
        Properties properties = new Properties();
        properties.put("type", bt ? "bt": "wifi");
        commitEV(PAIR_CLICK_PLAY, properties);
        properties.put("utdid", getUtdid());
    }

    /**
     * Returns "" instead of throwing when the UT service fails; that empty string passes
     * isValidateStr and is still added.
     */
    public static String getUtdid() {
        try {
            return SupportApiBu.api().ut().utdid();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The commit runs later on the main thread, not before this method returns.
     */
    private static void commitEV(final String event, final Properties properties) {
        uiHandle.post(new Runnable() {
            @Override
            public void run() {
                SupportApiBu.api().ut().commitEvt(event, properties);
            }
        });
    }

    /**
     * Only null is rejected; an empty string counts as valid.
     */
    private static boolean isValidateStr(String str) {
        return null != str;
    }
}
