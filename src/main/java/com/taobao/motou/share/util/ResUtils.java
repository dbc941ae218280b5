/*
 * Static holder of a Context for reading string, color, dimension and drawable resources.
 * SharedPreferenceUtils.setContext supplies the application context, and any getter called before
 * that throws a NullPointerException.
 */
package com.taobao.motou.share.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResUtils {

    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }

    public static String getString(int id) {
        return mContext.getResources().getString(id);
    }
    /**
     * formatArgs fill the format placeholders of the string resource.
     */
    public static String getString(int id, Object... formatArgs) {
        return mContext.getResources().getString(id, formatArgs);
    }

    public static int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    public static int getDimensionPixelSize(int id) {
        return mContext.getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {
        return mContext.getResources().getDrawable(id);
    }

}
