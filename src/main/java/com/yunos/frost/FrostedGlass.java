/*
 * Exposes native image filters (watercolor, oil paint, box blur, stack blur, screenshot) from a
 * JNI library loaded once at class initialization; each takes a Bitmap and returns nothing.
 */
package com.yunos.frost;

import android.graphics.Bitmap;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Frosted glass
 */
public class FrostedGlass {
	static {
		// A missing library throws UnsatisfiedLinkError the first time the class is used.
		System.loadLibrary("jni_aliyun_filtershow_filters");
	}

	public static native void nativeColorWaterPaint(Bitmap bitmap,int greyLevel);
	public static native void nativeOilPaint(Bitmap bitmap,int blurRadius);
	public static native void nativeBoxBlur(Bitmap bitmap, int blurRadius);
	public static native void nativeStackBlur(Bitmap bitmap, int blurRadius);
	public static native void nativeScreenShot(Bitmap bitmap);

    private String tag() {
        return LogEx.tag(this);
    }
}
