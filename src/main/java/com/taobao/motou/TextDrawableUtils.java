/*
 * Builds placeholder icons for sites. It picks one of four resource colors from the length of an
 * icon URL and draws the first displayable character of a title on that color through
 * TextDrawable.
 */
package com.taobao.motou;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.R;

public class TextDrawableUtils {

    private static final String TAG = "TextDrawableUtils";
    /**
     * Filled once at class load from LegoApp resources, so the app context must be available
     * before this class is first used.
     */
    private static int[] FAVICON_COLOR = new int[4];

    static {
        FAVICON_COLOR[0] = LegoApp.ctx().getResources().getColor(R.color.favicon_color_0);
        FAVICON_COLOR[1] = LegoApp.ctx().getResources().getColor(R.color.favicon_color_1);
        FAVICON_COLOR[2] = LegoApp.ctx().getResources().getColor(R.color.favicon_color_2);
        FAVICON_COLOR[3] = LegoApp.ctx().getResources().getColor(R.color.favicon_color_3);
    }

    /**
     * 计算显示颜色
     *
     * @param icon
     * @return 颜色int值
     */
    public static int getFaviconColor(String icon) {
        int len = 0;

        if (TextUtils.isEmpty(icon)) {
            return FAVICON_COLOR[0];
        } else if (icon.endsWith("/")) {
            len = icon.length();
        } else {
            len = icon.length() + 1;
        }

        return FAVICON_COLOR[len % FAVICON_COLOR.length];
    }

    /**
     * 获取站点占位图，彩色圆角背景，白色文字，显示[0-9a-zA-Z\u4e00-\u9fa5.,。？]范围内的首个字符，忽略其它字符
     *
     * @param title    图片展示的文字内容
     * @return
     */
    public static Drawable getFaviconPlaceHolder(String title, String icon) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        int faviconColor = getFaviconColor(icon);
        // Fallback when the filter leaves nothing, e.g. a title made only of emoji keeps its first
        // char.
        String text = title.substring(0, 1);
        // 过滤emoji及特定字符
        try {
            // Removes every run of characters outside digits, Latin letters, CJK ideographs and a
            // few punctuation marks, so "  Hello" yields "H".
            String filter = title.replaceAll("[^0-9a-zA-Z\u4e00-\u9fa5.，,。？“”]+", "");
            if (!TextUtils.isEmpty(filter)) {
                text = filter.substring(0, 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        //设置图片属性
        TextDrawable textDrawable = new TextDrawable(text);
        textDrawable.setTextColor(Color.WHITE);
        textDrawable.setTextSizeDP(18);
        textDrawable.setStrokeWidthDP(2);
        textDrawable.setBackgroundColor(faviconColor);
        textDrawable.setBackgroundRadiusDP(2);
        return textDrawable;
    }
}
