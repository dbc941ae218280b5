/*
 * Decides from a device description string whether the app must be upgraded and whether seeking is
 * needed, by comparing numeric versions. setVersionConf loads a JSON map into mDevToApp and a
 * descending key list into mDevVersions; the map runs from device version to minimum app version
 * name. The device version is the number inside the first parentheses of the description, and app
 * version names become comparable longs through convertToLong. The minimum app version is the one
 * configured for the largest device version not above the device's; with an empty configuration it
 * is 0.
 */
package com.taobao.motou.share.util;

import android.text.TextUtils;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceUtils {
    private final static String TAG = "DeviceUtils";

    private static final String ZERO = "0";
    private static final String DOT = "\\.";
    private static final int VER_COUNT = 3;
    /**
     * Device versions below this value make shouldSeek return true.
     */
    private static final Long SUPPORT_SPEED_DLNA_VERSION = 2100300237l;

    private static final String NEW_DLNA_VER_PREFIX = "V";

    private static Map<Long, String> mDevToApp = new HashMap<>();
    private static List<Long> mDevVersions = new ArrayList<>();

    /**
     * Orders larger values first, so the first match found in getAppVerByDev is the highest
     * configured version not above the device's.
     */
    private static Comparator<Long> mSortIntDesc = new Comparator<Long>() {
        @Override
        public int compare(Long l1, Long l2) {
            if (l2 > l1) {
                return 1;
            }
            else if (l2 < l1) {
                return -1;
            }
            else {
                return 0;
            }
        }
    };

    // conf: JSON object mapping device version to minimum app version name
    public static void setVersionConf(String confJson) {
        // Clearing first means each call replaces the whole configuration. Malformed JSON leaves
        // it empty, while a single non-numeric key is skipped and the rest still load.
        mDevToApp.clear();
        mDevVersions.clear();

        LogEx.i(TAG, "setVersionConf conf=" + confJson);
        try {
            JSONObject objs = new JSONObject(confJson);
            Iterator it = objs.keys();
            if (it != null) {
                while (it.hasNext()) {
                    String key = it.next().toString();
                    try {
                        Long devVer = Long.parseLong(key);
                        mDevVersions.add(devVer);
                        String appVer = objs.getString(key);
                        mDevToApp.put(devVer, appVer);
                    } catch (Exception e) {
                        LogEx.w(TAG, "setVersionConf errMsg=" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LogEx.w(TAG, "setVersionConf errMsg=" + e.getMessage());
        }

        // For {"100":"1.2.0","200":"1.3.5"} the list becomes [200, 100].
        Collections.sort(mDevVersions, mSortIntDesc);
    }

    /**
     * V2.1.02.36(2100200236)
     *
     * @param devInfo
     */
    public static boolean shouldUpgradeApp(String devInfo) {
        if (!TextUtils.isEmpty(devInfo)) {
            Pattern dlnaInt = Pattern.compile("(?<=\\()(.+?)(?=\\))");
            Matcher m = dlnaInt.matcher(devInfo);
            if (m != null && m.find()) {
                String verInt = m.group();
                try {
                    Long devVersion = Long.parseLong(verInt);
                    return shouldUpgradeApp(devVersion);
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    /**
     * V2.1.02.36(2100200236)
     *
     * @param devInfo
     * @return
     */
    public static boolean shouldSeek(String devInfo) {
        if (!TextUtils.isEmpty(devInfo)) {
            Long devVersion = getDevDlnaVersion(devInfo);
            // A description without a parsable number gives version 0, which is below the
            // threshold, so only an empty description returns false.
            return devVersion < SUPPORT_SPEED_DLNA_VERSION;
        }

        return false;
    }

    private static Long getDevDlnaVersion(String devInfo) {
        Long devVersion = 0l;
        if (!TextUtils.isEmpty(devInfo)) {
            Pattern dlnaInt = Pattern.compile("(?<=\\()(.+?)(?=\\))");
            Matcher m = dlnaInt.matcher(devInfo);
            if (m != null && m.find()) {
                String verInt = m.group();
                try {
                    devVersion = Long.parseLong(verInt);
                } catch (Exception e) {
                }
            }
        }

        return devVersion;
    }

    private static boolean shouldUpgradeApp(Long devVersion) {
        // Zero or negative versions never require an upgrade. Otherwise, with minimum 1.3.5 giving
        // 10305 and the app at 1.2.10 giving 10210, the app is below the minimum and true is
        // returned.
        if (devVersion > 0) {
            Long appVerMini = getAppVerByDev(devVersion);
            Long myApp = convertToLong(LegoApp.verName());
            if (myApp < appVerMini) {
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the first entry not above devVersion in the descending list. With [200, 100], device
     * 150 gets the minimum for 100, while device 50 matches nothing and gets 0.
     */
    private static Long getAppVerByDev(long devVersion) {
        Long appVer = 0l;
        Iterator it = mDevVersions.iterator();
        while (it.hasNext()) {
            Long devVerInt = (Long) it.next();
            if (devVerInt.longValue() <= devVersion) {
                appVer = convertToLong(mDevToApp.get(devVerInt));
                break;
            }
        }

        return appVer;
    }

    /**
     * 1.0.1 ==> 10001(010001)
     *
     * @param verName
     * @return
     */
    private static Long convertToLong(String verName) {
        // Each dot-separated part is padded to two digits, so 1.0.1 becomes 010001 and parses to
        // 10001. Longer parts are kept whole, so 1.0.100 gives 100100. Names with fewer than three
        // parts are parsed as a plain number, and anything unparsable returns 0.
        Long retVer = null;
        StringBuilder verbd = new StringBuilder();

        if(!TextUtils.isEmpty(verName)){
            String[] nums = verName.split(DOT);
            if (nums != null && nums.length >= VER_COUNT) {
                for (String str : nums) {
                    int len = str.length();
                    if (2 > len) {
                        verbd.append(ZERO + str);
                    } else {
                        verbd.append(str);
                    }
                }

                try {
                    retVer = Long.parseLong(verbd.toString());
                } catch (Exception e) {
                }
            } else {
                try {
                    retVer = Long.parseLong(verName);
                } catch (Exception e) {
                }
            }
        }

        return (null == retVer) ? 0 : retVer;
    }

}
