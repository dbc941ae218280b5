/*
 * Records the screen size once from the display when setContext runs, and later reports it along
 * with the status bar height. setContext is package-private and is called from
 * SharedPreferenceUtils.setContext.
 */
package com.taobao.motou.share.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {
    private static Context mContext;
    /**
     * Both sizes stay 0 until setContext runs, and nothing here updates them afterwards.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;

    static void setContext(Context context) {
        mContext = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        mScreenHeight = wm.getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth() {
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when no such id is
     * found.
     */
    public static int getTopBarHeight() {
        int top = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            top = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return top;
    }


}
