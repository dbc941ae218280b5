/*
 * Static helpers for firmware version strings: a "V" prefix check for renaming, a numeric
 * dot-segment comparison returning -1, 0 or 1, and a split into exactly three dash-separated
 * parts.
 */
package com.yunos.tvhelper.utils.motou;

import android.text.TextUtils;

public class MotouVersionUtils {

    static final String TAG = "MotouVersionUtils";

    /**
     * 以大写字母"V"开头的固件版本号支持重命名。
     */
    public static boolean supportRename(String fwVersion) {
        return (!TextUtils.isEmpty(fwVersion) && fwVersion.startsWith("V"));
    }

    /**
     * 按"."分段逐段比较数值；公共段相同时，多出的段中含非零值的一方较大。
     */
    public static int compareVersion(String version1, String version2) {
        // Two nulls compare equal here, but a single null reaches split and throws
        // NullPointerException, and any non-numeric segment makes parseInt throw
        // NumberFormatException.
        if (TextUtils.equals(version1, version2)) {
            return 0;
        } else {
            String[] a = version1.split("\\.");
            String[] b = version2.split("\\.");
            int size = Math.min(a.length, b.length);
            int i = 0, j;
            for (j = 0; j < size; j++) {
                i = Integer.parseInt(a[j]) - Integer.parseInt(b[j]);
                if (i != 0) {
                    break;
                }
            }
            // Reached when all shared segments matched: "1.2.0" vs "1.2" gives 0 because the extra
            // segment is zero, while "1.2.1" vs "1.2" gives 1.
            if (i == 0) {
                if (j < a.length) {
                    for (i = j; i < a.length; i++) {
                        if (Integer.parseInt(a[i]) > 0) {
                            return 1;
                        }
                    }
                }
                if (j < b.length) {
                    for (i = j; i < b.length; i++) {
                        if (Integer.parseInt(b[i]) > 0) {
                            return -1;
                        }
                    }
                }
                return 0;
            }
            // Only the sign of the first differing segment counts: "1.10" vs "1.9" gives 10 - 9 =
            // 1, so 1.
            return (i > 0) ? 1 : -1;
        }
    }

    /**
     * 按"-"拆分摩豆固件版本号，必须正好为三段，否则返回 null。
     */
    public static String[] spiltMotouVersion(String ver) {
        if (!TextUtils.isEmpty(ver)) {
            // split drops trailing empty parts, so "a-b-" yields two parts and returns null, while
            // "a--c" yields three and is returned.
            String[] earr = ver.split("-");
            if (earr.length == 3) {
                return earr;
            }
        }
        return null;
    }
}
