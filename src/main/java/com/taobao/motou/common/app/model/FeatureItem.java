/*
 * Plain data record for one feature entry whose public fields callers fill in directly. It also
 * reports whether its key names one of the built-in tools, and it builds a text placeholder icon
 * for entries of type site.
 */
package com.taobao.motou.common.app.model;

import android.graphics.drawable.Drawable;

import com.taobao.motou.TextDrawableUtils;

public class FeatureItem {
    public static final String LOCAL_CATEGORY_ID = "10000";
    public static final String INTERNAL_TYPE = "INTERNAL";

    public static final String TOOL_MIRACAST = "MIRRORING";         // 镜像投屏
    public static final String TOOL_PHOTO = "PHOTO";                // 看照片
    public static final String TOOL_SCAN = "SCAN";                  // 扫一扫


    public int guideImgId;
    public int guideInstalledImgId;

    public String key;
    public String categoryId;
    public String categoryName;
    public String name;
    public String url;
    public String androidUrl;
    public String logo;
    public String site;
    public String pkg;			// 应用的包名
    public String type;
    public String guideTitle;
    public String guideImg;
    public String guideInstalledImg;

    public boolean isTargetAppInstalled;

    /**
     * True for SCAN and MIRRORING matched exactly, and for PHOTO matched ignoring case, so "photo"
     * also passes; a null key gives false.
     */
    public boolean isSupport(){
        return TOOL_SCAN.equals(key) || TOOL_MIRACAST.equals(key) || TOOL_PHOTO.equalsIgnoreCase(key);
    }

    /**
     * Returns null unless type is exactly "site"; a site entry gets a placeholder built from its
     * name and url.
     */
    public Drawable generatePlaceHolder() {
        Drawable placeHolder = null;
        if("site".equals(type)) {
            placeHolder = TextDrawableUtils.getFaviconPlaceHolder(name, url);
        }
        return placeHolder;
    }
}
