/*
 * Shows long or short toasts with a context that SharedPreferenceUtils.setContext supplies; only
 * toastShort(String) skips showing when that context has not been set.
 */
package com.taobao.motou.share.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Context mContext;

    /**
     * Package-private, so only classes in this package can set the context.
     */
    static void setContext(Context context) {
        mContext = context;
    }

    public static void toastLong(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }

    public static void toastLong(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    public static void toastShort(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(String text) {
        if (mContext != null) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }
    }
}
