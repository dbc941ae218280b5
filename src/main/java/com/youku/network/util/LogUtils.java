/*
 * Writes verbose log lines for network calls, each carrying the URL and the caller's begin time,
 * through Logger under one shared tag that evaluates to "HttpCommunication.YKNetwork".
 */
package com.youku.network.util;

import com.youku.httpcommunication.Logger;
import com.youku.network.YKNetwork;
import com.youku.network.YKResponse;

public class LogUtils {
	public final static String TAG = "HttpCommunication." + YKNetwork.class.getSimpleName();

	public static void printResponse(final String host, final long beginTime, final YKResponse mResponse) {
		// mResponse is joined by string concatenation, so its toString() supplies the response
		// text; it must not be null, because isPersistentConnection() is called first.
		Logger.v(TAG, "PrintResponse url:" + host + " isPersistentConnection:" + mResponse.isPersistentConnection()
				+ " " + beginTime + " response:" + mResponse);
	}

	public static void printMethodStack(final String host, final long beginTime) {
	}

	public static void callSuccess(final String host, final long beginTime) {
		Logger.v(TAG, "Call Success url:" + host + " " + beginTime);
	}

	public static void callFail(final String host, final long beginTime) {
		Logger.v(TAG, "Call fail url:" + host + " " + beginTime);
	}
}
