/*
 * Helpers that fill, merge and print java.util.Properties. Each mutating method changes the passed
 * object in place and returns it. safePutProp and get skip blank keys or values instead of storing
 * them.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class PropUtil {

    /**
     * Overwrites og's value for every key in delta, including keys delta inherits from its
     * defaults, and returns og itself. A null delta leaves og unchanged.
     */
    public static Properties mergeProp(final Properties og, @Nullable final Properties delta) {

        AssertEx.logic(null != og);

        if (null != delta) {

            for (String key : delta.stringPropertyNames()) {
                og.setProperty(key, delta.getProperty(key));
            }
        }

        return og;
    }

    /**
     * Takes alternating keys and values; get(p, "a", "1", "b", "") sets only a=1, because the
     * empty value is skipped. An odd-length or empty list fails the assertions.
     */
    public static Properties get(final Properties og, final String... key_values) {

        AssertEx.logic(null != og);

        AssertEx.logic(null != key_values);
        AssertEx.logic(0 < key_values.length);
        AssertEx.logic("length should be even", (0 == key_values.length % 2));

        for (int scan = 0, size = key_values.length/2, kv = 0; scan < size; ++scan, kv += 2) {

            safePutProp(og, key_values[kv], key_values[kv+1]);
        }

        return og;
    }

    public static void safePutProp(final Properties og, final String key, final String value) {

        AssertEx.logic(null != og);

        do {
            if (!StrUtil.isValidStr(key)) {
                break;
            }

            // Skipping an invalid value leaves any existing entry for the key untouched instead of
            // clearing it.
            if (!StrUtil.isValidStr(value)) {
                break;
            }

            og.setProperty(key, value);

        } while(false);

        return;
    }

    public static String desc(final Properties prop) {

        StringBuilder desc = new StringBuilder();

        desc.append(StrUtil.LINE_SEPARATOR);
        desc.append("-- Properties cnt: "); desc.append(prop.size()); desc.append(StrUtil.LINE_SEPARATOR);

        do {
            if (prop.isEmpty()) {
                break;
            }

            final List<String> keySet = new LinkedList<>(prop.stringPropertyNames());

            // Keys are sorted so the description lists them in a stable alphabetical order.
            Collections.sort(keySet);

            for (String key : keySet) {
                desc.append(key); desc.append(":"); desc.append(prop.getProperty(key)); desc.append(StrUtil.LINE_SEPARATOR);
            }

        } while(false);

        desc.append("-- Properties end");

        return desc.toString();
    }
}
