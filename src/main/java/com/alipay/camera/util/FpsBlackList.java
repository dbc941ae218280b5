/*
 * Decides whether a device should be treated as blacklisted for frame rate by prefix-matching its
 * lowercase "brand/model" key against built-in brand prefixes. It also checks a runtime list that
 * refreshCurrentDeviceInList fills with this device's key when passed "true", ignoring case.
 */
package com.alipay.camera.util;

import android.os.Build;

import com.alipay.mobile.bqcscanservice.MPaasLogger;

import java.util.HashSet;

public class FpsBlackList {
	public static final String TAG = "FpsBlackList";
	private static HashSet<String> blackList = new HashSet<String>();
	private static HashSet<String> blackConfigList;
	static {
		blackList.add("xiaomi/");
		blackList.add("meizu/");
		blackList.add("vivo/");
		blackList.add("oppo/");
		blackList.add("nokia/");
	}

	public static void refreshCurrentDeviceInList(String status) {
		if("true".equalsIgnoreCase(status) == false) {
			return;
		}
		String brandStr = Build.BRAND;
		String modelStr = Build.MODEL;
		String phoneModel = brandStr + "/" + modelStr;
		if (phoneModel != null) {
			phoneModel = phoneModel.toLowerCase();
		} else {
			return;
		}
		if(blackConfigList == null)
			blackConfigList = new HashSet<String>();
		// Stores the full brand/model key, so it matches this model rather than the whole brand.
		blackConfigList.add(phoneModel);
	}
	
	public static boolean inBlackList(String brandStr, String modelStr) {
		if(blackList == null && blackConfigList == null)
			return false;
		boolean result = false;
		String phoneModel = brandStr + "/" + modelStr;
		if (phoneModel != null) {
			phoneModel = phoneModel.toLowerCase();
		} else {
			return false;
		}
		for (String item : blackList) {
			// For example, "Xiaomi" and "MI 8" give "xiaomi/mi 8", which starts with "xiaomi/" and
			// sets the result to true.
			if (phoneModel.startsWith(item))
				result = true;
		}

		if(blackConfigList != null && blackConfigList.isEmpty() == false) {
			for (String item : blackConfigList) {
				if (phoneModel.startsWith(item))
					result = true;
			}
		}

		MPaasLogger.d(TAG, "FpsBlackList Contained(" + result + ")");
		return result;
	}

}
