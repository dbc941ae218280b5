/*
 * Holds the H5 browsing and casting switches and entry URLs taken from a remote Properties set.
 * onUpdated overwrites every field from the keys it reads, and the getters return whatever the
 * last update stored; before the first update the field initialisers apply.
 */
package com.yunos.tvhelper.support.api.ocfg;

import android.os.Build;
import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;

import java.util.Properties;

public class AppOCfg_h5cast implements OrangePublic.IAppOCfg {

    private static final String TAG = "AppOCfg_h5cast";
    private boolean needConvertHttpsToHttp = false;
    private boolean useUCCore = true;

    private String moreEntryUrl = "https://www.baidu.com";

    private String searchEntryUrl = MORE_URL_DEFAULT;
    private boolean supportUserInput = false;

    private static final String MORE_URL_DEFAULT = "https://www.baidu.com";
    private static final String SEARCH_URL_DEFAULT = "https://www.baidu.com";

    private boolean supportH5Website = false;
    private boolean supportH5Cast = false;

    static final String SUPPORT_H5_WEBSITE = "false";
    static final String SUPPORT_H5_CAST = "false";

    @Override
    public void onUpdated(@NonNull Properties props) {
        LogEx.i(TAG, "onUpdated " + props);

        // Only the exact lowercase string "true" sets a flag; "TRUE", "1" or any other value reads
        // as false.
        this.needConvertHttpsToHttp = "true".equals(props.getProperty(
                "needConvertHttpsToHttp",
                "false"));

        // Parsed before the two H5 flags below, because their API-level check depends on the value
        // read here.
        this.useUCCore = "true".equals(props.getProperty(
                "useUCCore",
                "true"));

        // A missing key yields true here, while the field starts as false until the first update.
        this.supportUserInput = "true".equals(props.getProperty(
                "supportUserInput",
                "true"));


        this.moreEntryUrl = props.getProperty(
                "moreEntryUrl",
                MORE_URL_DEFAULT);

        this.searchEntryUrl = props.getProperty(
                "searchEntryUrl",
                SEARCH_URL_DEFAULT);

        // Without the UC core, H5 features need a system WebView newer than API 19
        this.supportH5Website = "true".equals(props.getProperty(
                "support_h5_website",
                SUPPORT_H5_WEBSITE));
        // Example: with useUCCore false on API 19, a property of "true" still ends as false, while
        // on API 21 it stays true. With the UC core the property value is kept as is.
        if (!useUCCore) {
            this.supportH5Website = supportH5Website && (Build.VERSION.SDK_INT > 19);
        }

        this.supportH5Cast = "true".equals(props.getProperty(
                "support_h5_cast",
                SUPPORT_H5_CAST));
        if (!useUCCore) {
            this.supportH5Cast = supportH5Cast && (Build.VERSION.SDK_INT > 19);
        }
    }

    public boolean isNeedConvertHttpsToHttp() {
        return needConvertHttpsToHttp;
    }

    public String getMoreEntryUrl() {
        return moreEntryUrl;
    }

    public String getSearchEntryUrl() {
        return searchEntryUrl;
    }

    public boolean isUseUCCore() {
        return useUCCore;
    }

    public boolean isSupportUserInput() {
        return supportUserInput;
    }

    public boolean isSupportH5Cast() {
        return supportH5Cast;
    }

    public boolean isSupportH5Website() {
        return supportH5Website;
    }
}
