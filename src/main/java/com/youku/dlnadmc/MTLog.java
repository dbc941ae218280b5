/*
 * Static pass-through helpers sending debug, info and warning messages, optionally with a
 * throwable, straight to Android's Log.
 */
package com.youku.dlnadmc;

import android.util.Log;

public class MTLog {

	public static void d(String tag, String msg) {
	    Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
	    Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable e) {
		Log.w(tag, msg, e);
	}

}
