/*
 * Declares the IConfigCenter contract, whose single method loads the configuration.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;

public class ConfigCenterPublic {

    public static interface IConfigCenter {
        public @NonNull void loadConfig();
    }
}
