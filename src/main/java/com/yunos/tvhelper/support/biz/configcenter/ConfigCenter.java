/*
 * Fetches a JSON app configuration over HTTP and records user-agreement and privacy-policy changes
 * in shared preferences. createInst builds the instance, and the constructor immediately starts an
 * asynchronous request in loadConfig. The response goes to processResult: once the version parses,
 * it stores the info title and link. When that version is new and positive, it also stores the
 * version, the two links, the whole JSON and a has-update flag.
 */
package com.yunos.tvhelper.support.biz.configcenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.share.util.SysUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.support.api.ConfigCenterPublic;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;

import org.json.JSONObject;

public class ConfigCenter implements ConfigCenterPublic.IConfigCenter {

    static final String TAG = "LXConfigCenter";
    private static ConfigCenter instance;

    /**
     * Returns null until createInst has run; each createInst replaces the instance and starts
     * another request.
     */
    public static ConfigCenter getInstance() {
        return instance;
    }

    public static void createInst() {
        instance = new ConfigCenter();
    }

    public static void freeInstIf() {
    }

    public ConfigCenter() {
        loadConfig();
    }

    private static final String CONFIG_URL_ONLINE = "https://config.example/configCenter/online/official/appcfg";
    private static final String CONFIG_URL_GRAY = "https://config.example/configCenter/online/gray/appcfg";
    @Override
    @NonNull
    public void loadConfig() {
        String url;
        // PREPARE and DAILY builds use the gray URL and every other environment the online one;
        // each is read through a system property with the constant as its default.
        if (LegoApp.env() == LegoPublic.LegoAppEnv.PREPARE || LegoApp.env() == LegoPublic.LegoAppEnv.DAILY) {
            url = SysUtils.getProperty("debug.motou.config.gray", CONFIG_URL_GRAY);
        } else {
            url = SysUtils.getProperty("debug.motou.config.online", CONFIG_URL_ONLINE);
        }
        LogEx.i(TAG, "loadConfig:" + url);
        OkHttp.getInst().request(new Request.Builder().url(url).build(), new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {
            @Override
            public void onHttpResp(Request request, JSONObject jsonObject, Object userData) {
                // processResult runs inside a try, so a malformed reply is printed and dropped
                // instead of escaping the callback.
                try {
                    processResult(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, null);
    }

    private void processResult(JSONObject jsonObject) {
        LogEx.i(TAG, "processResult:" + jsonObject);
        String version = jsonObject.optString("version");
        // optString returns "" for a missing version, so parseInt throws here before anything is
        // stored; a reply with version "5" gives v=5.
        int v = Integer.parseInt(version);
        String lastVersion = SharedPreferenceUtils.getString("user_privacy_update_version", "");
        LogEx.i(TAG, "processResult version from " + lastVersion + " to " + version);
        SharedPreferenceUtils.setInfo(jsonObject.optString("infoTitle"), jsonObject.optString("infoLink"));
        // The check compares text, not numbers. Stored "5" and reply "05" count as a change
        // because the text differs and v=5 is positive. A reply of "0" or "-1" never triggers an
        // update. Stored "5" and reply "5" only refresh the info title and link.
        if (!TextUtils.equals(lastVersion, version) && v > 0) {
            jsonObject.optString("sayhello");
            jsonObject.optString("paragrah");
            String userAgreementLink = jsonObject.optString("link1");
            String privacyLink = jsonObject.optString("link2");
            Intent intent = null;
            // 存本地
            SharedPreferenceUtils.apply("user_privacy_update_version", version);

            intent = new Intent("action.motou.infochange");

            // A link is kept only if it is non-empty, not only whitespace and not the text "null"
            // in any case, since optString turns a JSON null into that text; otherwise the
            // previously stored URL stays.
            if (!"null".equalsIgnoreCase(userAgreementLink) && !TextUtils.isEmpty(userAgreementLink) && !TextUtils.isEmpty(userAgreementLink.trim())) {
                SharedPreferenceUtils.apply("SP_USER_URL", userAgreementLink);
            }
            if (!"null".equalsIgnoreCase(privacyLink) && !TextUtils.isEmpty(privacyLink) && !TextUtils.isEmpty(privacyLink.trim())) {
                SharedPreferenceUtils.apply("SP_PRIVACY_URL", privacyLink);
            }


            SharedPreferenceUtils.apply("user_privacy_update_content", jsonObject.toString());

            // The flag is set last, after the content and links are stored.
            SharedPreferenceUtils.apply("user_privacy_has_update", true);
        }
    }

}
