/*
 * Static helpers that build a Properties map for each tracked user action and pass it to the ut()
 * API of SupportApiBu. Album exposure, album click and plain events go through three different
 * ut() methods.
 */
package com.taobao.motou.common.ut;

import android.text.TextUtils;

import com.taobao.motou.common.app.model.FeatureItem;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.ut.BaseUtUtils;

import java.util.Properties;

/**
 * 用于上传埋点
 */
public class UTUtils extends BaseUtUtils {

    private static final String UNKNOWN = "unknown";
    private static final String EVENT_H5_CAST_CLICK = "motou_app_webcast";
    private static final String EVENT_CHANGE_APP = "motou_change_app";
    private static final String EVENT_WEB_RECOM_CLICK = "motou_click_webhot";
    private static final String EVENT_WEBSITE_CLICK = "motou_click_website";

    /**
     * Uses commitExposureEvt, while sendOnAlbumClick uses ctrlClicked; both take the event name
     * and properties from the UTAlbum.
     */
    public static void sendAlbumExp(UTAlbum album) {
        SupportApiBu.api().ut().commitExposureEvt(album.getExpEvent(), album.getExpProperties());
    }

    /**
     * 点击埋点上传
     */
    public static void sendOnAlbumClick(UTAlbum album) {
        SupportApiBu.api().ut().ctrlClicked(album.getClickEvent(), album.getClickProperties());
    }

    /**
     * TV跳转到第三方手机app下载埋点 change_des 1,TV到第三方手机， 2,TV到第三方搜索
     * change_who 具体跳到哪个app
     */
    public static void sendDowloadApp(String changeWho) {
        Properties p = new Properties();
        // Shares EVENT_CHANGE_APP with sendGoToThirdApp; the change_des value is what tells the
        // two apart. changeWho must not be null, since Properties rejects null values.
        p.put("change_des", "2");// TV到第三方搜索
        p.put("change_who", changeWho);
        SupportApiBu.api().ut().commitEvt(EVENT_CHANGE_APP, p);
    }

    /**
     * TV跳转到第三方手机app埋点 change_des 1,TV到第三方手机， 2,TV到第三方搜索 change_who 具体跳到哪个app
     */
    public static void sendGoToThirdApp(String changeWho) {
        Properties p = new Properties();
        p.put("change_des", "1");// TV到第三方手机
        p.put("change_who", changeWho);
        SupportApiBu.api().ut().commitEvt(EVENT_CHANGE_APP, p);
    }

    public static void websiteClick(FeatureItem item) {
        // A null item sends nothing.
        if (item != null) {
            Properties p = new Properties();
            String name = item.name;
            String url = item.url;
            // Null or empty name and url become "unknown", so both keys are always present.
            String content_name = TextUtils.isEmpty(name) ? UNKNOWN : name;
            String content_uri = TextUtils.isEmpty(url) ? UNKNOWN : url;
            p.put("content_name", content_name);
            p.put("content_uri", content_uri);
            SupportApiBu.api().ut().commitEvt(EVENT_WEBSITE_CLICK, p);
        }
    }

    public static void h5castClick(String url) {
        Properties p = new Properties();
        // With an empty or null url the event is still sent, just with no properties.
        if (!TextUtils.isEmpty(url)) p.put("content_url", url);
        SupportApiBu.api().ut().commitEvt(EVENT_H5_CAST_CLICK, p);
    }
}
