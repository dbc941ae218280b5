/*
 * Central access to one private preferences file for typed reads and writes, plus a cached title
 * and link pair whose changes are broadcast. setContext must be called first: it keeps the
 * application context, hands contexts to ResUtils, ToastUtils and ScreenUtils, and loads the
 * cached pair from storage. Every read and write goes through getSharedPreferences, so a call
 * before setContext fails on the null context.
 */
package com.taobao.motou.share.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferenceUtils {
    /**
     * Broadcast with no extras whenever setInfo changes the cached title or link.
     */
    public final static String ACTION_INFO_CHANGE="action.motou.infochange";
    public final static String SP_USER_FIRST_PRIVACY_POLICY = "user_privacy_policy";

    private static Context mContext;
    private final static String MOTOU_APP = "motou_app";
    public final static String SP_INFO_TITLE = "SP_INFO_TITLE";
    public final static String SP_INFO_LINK = "SP_INFO_LINK";

    public final static String SP_PRIVACY_URL = "SP_PRIVACY_URL";
    public final static String SP_USER_URL = "SP_USER_URL";

    /** 隐私政策版本号 */
    public static final String SP_USER_PRIVACY_UPDATE_VERSION = "user_privacy_update_version";
    /** 更新内容 */
    public static final String SP_USER_PRIVACY_UPDATE_CONTENT = "user_privacy_update_content";
    /** 是否有更新过 */
    public static final String SP_USER_PRIVACY_HAS_UPDATE = "user_privacy_has_update";

    private final static String PRIVACY_URL = "https://terms.example/legal/privacy.html";
    private final static String USER_URL = "https://terms.example/legal/user.html";

    private final static String PRIVACY_HISTORY_URL = "https://pages.example/privacy/history";


    /**
     * Index 0 holds the title and index 1 the link, mirrored from SP_INFO_TITLE and SP_INFO_LINK.
     */
    private static String[] info = new String[2];

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
        ResUtils.setContext(mContext);
        ToastUtils.setContext(mContext);
        // ScreenUtils receives the caller's context as passed, not the application context.
        ScreenUtils.setContext(context);
        loadData();
    }

    private static void loadData(){
        info[0] = getString(SP_INFO_TITLE, "");
        info[1] = getString(SP_INFO_LINK, "");
    }

    public static SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(MOTOU_APP, Context.MODE_PRIVATE);
    }

    /**
     * Both values are normalized first, so null, empty and the text null in any case all become
     * empty strings. The broadcast is sent only when either value differs from the cache, but both
     * keys are written on every call. The writes use apply, so they reach disk asynchronously
     * after the broadcast.
     */
    public static void setInfo(String title, String link) {
        title = checkData(title);
        link = checkData(link);
        if(!TextUtils.equals(info[0],title)||!TextUtils.equals(info[1],link)){
            info[0]=title;
            info[1]=link;
            Intent intent=new Intent(ACTION_INFO_CHANGE);
            mContext.sendBroadcast(intent);
        }
        if(TextUtils.isEmpty(title)){
            apply(SP_INFO_TITLE,"");
        }else{
            apply(SP_INFO_TITLE,title);
        }
        if(TextUtils.isEmpty(link)){
            apply(SP_INFO_LINK,"");
        }else{
            apply(SP_INFO_LINK,link);
        }
    }

    /**
     * Returns the cached array itself, not a copy, so callers see later setInfo updates.
     */
    public static String[] getInfo(){
        return info;
    }

    /**
     * Example: "NULL" and null both map to "", while "nullable" is kept because only a
     * whole-string match is cleared.
     */
    private static String checkData(String data){
        if(TextUtils.isEmpty(data)){
            data="";
        }else if(data.equalsIgnoreCase("null")){
            data="";
        }
        return data;
    }

    /**
     * Empty or null keys are ignored; apply queues the write and returns without waiting for disk.
     */
    public static void apply(String str, String obj) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(str, obj);
                editor.apply();
            }
        }
    }

    public static void apply(String str, int obj) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt(str, obj);
                editor.apply();
            }
        }
    }

    public static void apply(String str, boolean obj) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean(str, obj);
                editor.apply();
            }
        }
    }

    /**
     * The only writer here that uses commit, which writes to disk synchronously before returning.
     */
    public static void commit(String str, boolean obj) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean(str, obj);
                editor.commit();
            }
        }
    }

    public static void apply(String str, long obj) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putLong(str, obj);
                editor.apply();
            }
        }
    }

    /**
     * The default is returned when the key is absent; a value of another type stored under the key
     * makes SharedPreferences throw ClassCastException.
     */
    public static String getString(String str, String defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getString(str, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(String str, int defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getInt(str, defaultValue);
        }
        return defaultValue;
    }

    public static boolean getBoolean(String str, boolean defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getBoolean(str, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(String str, long defaultValue) {
        SharedPreferences sp = getSharedPreferences();
        if (sp != null) {
            return sp.getLong(str, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Falls back to the built-in address when the stored value is missing or consists only of
     * digits. The missing case is caught because the default empty string counts as digits-only
     * for isDigitsOnly.
     */
    public static String getPrivacyUrl(){
        String url = getString(SP_PRIVACY_URL, "");
        if(TextUtils.isDigitsOnly(url)) url=PRIVACY_URL;
        return url;
    }
    public static String getUserUrl(){
        String url = getString(SP_USER_URL, "");
        if(TextUtils.isDigitsOnly(url)) url=USER_URL;
        return url;
    }

    public static String getPrivacyHistoryUrl(){

        return PRIVACY_HISTORY_URL;
    }

}
