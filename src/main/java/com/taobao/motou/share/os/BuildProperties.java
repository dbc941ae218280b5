/*
 * Holds a process-wide string key/value map in one lazily created instance. It is backed by a
 * ConcurrentHashMap, so puts and gets may come from any thread.
 */
package com.taobao.motou.share.os;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BuildProperties {
    private final String TAG = "BuildProperties";

    private Map<String, String> mProperties = new ConcurrentHashMap<>();
    private BuildProperties() {

    }

    public static BuildProperties getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Empty or null keys are dropped silently. Values must be non-null, because ConcurrentHashMap
     * rejects null values with a NullPointerException.
     */
    public void put(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            mProperties.put(key, value);
        }
    }

    public String get(String key) {
        return mProperties.get(key);
    }

    public String get(String key, String defaultValue) {
        String value = mProperties.get(key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    private static class SingletonHolder {
        private static final BuildProperties INSTANCE = new BuildProperties();
    }
}
