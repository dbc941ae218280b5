/*
 * Combines the connectivity type from ConnectivityMgr and the Wi-Fi AP state from WifiApMgr into a
 * single availability flag, and tells listeners when it flips. Both managers call into
 * onConnectivityChangedEx, each supplying its own value and reading the other value from the other
 * manager. mIsInlineCb is set around registration and unregistration so that callbacks fired
 * during those calls are ignored. The flag therefore stays false until a later change arrives.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.connex;

import android.net.wifi.WifiConfiguration;

import com.renretra.tv.lib.ali_tvsharelib.all.connex.ConnExDef.IConnExListener;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.wifiap.WifiApDef;
import com.renretra.tv.lib.ali_tvsharelib.all.wifiap.WifiApDef.IWifiApStatListener;
import com.renretra.tv.lib.ali_tvsharelib.all.wifiap.WifiApDef.WifiApStat;
import com.renretra.tv.lib.ali_tvsharelib.all.wifiap.WifiApMgr;

import java.util.LinkedList;

public class ConnEx {
	// attribute
	private boolean mAllowOnlyLocalAp;
	private LinkedList<IConnExListener> mListeners = new LinkedList<>();
	private boolean mIsInlineCb, mIsConnExAvailable;

	// singleton
	private static ConnEx mInst = null;
	public static void createInst() {
		AssertEx.logic(null == mInst);
		mInst = new ConnEx();
	}
	public static void freeInstIf() {
		if (null != mInst) {
			ConnEx tmp = mInst;
			mInst = null;
			tmp.closeObj();
		}
	}
	public static ConnEx getInst() {
		AssertEx.logic(null != mInst);
		return mInst;
	}
	public static boolean haveInst() {return null != mInst;}
	private ConnEx() {
		LogEx.i(tag(), "hit");

		mIsInlineCb = true;
		ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
		WifiApMgr.getInst().registerListener(mWifiApStatListener);
		mIsInlineCb = false;
	}
	private void closeObj() {
		LogEx.i(tag(), "hit");

		// Same guard during unregistration, so closing never fires onConnExUnavailable.
		mIsInlineCb = true;
		WifiApMgr.getInst().unregisterListenerIf(mWifiApStatListener);
		ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
		mIsInlineCb = false;
	}


	// public: logic
	public void setAllowOnlyLocalAp(boolean enable) {
		LogEx.i(tag(), "enable: " + enable);
		// Only stored; availability is not re-evaluated until the next connectivity or AP
		// callback.
		mAllowOnlyLocalAp = enable;
	}
	public void registerListener(IConnExListener listener) {
		AssertEx.logic(null != listener);
		AssertEx.logic("duplicated register", !mListeners.contains(listener));
		mListeners.add(listener);

		// A listener registered while available gets onConnExAvailable at once, with the current
		// type and AP state.
		if (mIsConnExAvailable)
			listener.onConnExAvailable(ConnectivityMgr.getInst().getCurrentConnectivity(), WifiApDef.WifiApStat.ENABLED == WifiApMgr.getInst().getWifiApStat());
	}
	public void unregisterListenerIf(IConnExListener listener) {
		AssertEx.logic(null != listener);
		mListeners.remove(listener);
	}
	public boolean isConnExAvailable() {return mIsConnExAvailable;}

	// private: util
	private void onConnectivityChangedEx(ConnectivityType connType, WifiApStat wifiApStat) {
		String apCfgStr = "none";
		if (WifiApStat.ENABLED == wifiApStat) {
			WifiConfiguration cfg = WifiApMgr.getInst().getWifiApCfg();
			if (null != cfg)
				apCfgStr = "ssid: " + cfg.SSID + ", bssid: " + cfg.BSSID;
		}
		LogEx.i(tag(), "conn: " + connType + ", ap stat: " + wifiApStat + ", ap cfg: [" + apCfgStr + "]");

		// With a non-NONE type, availability holds if the type is WIFI or the AP is enabled; with
		// NONE, it holds only if mAllowOnlyLocalAp is set and the AP is enabled. For example, NONE
		// plus an enabled AP with the option off gives false.
		boolean isAvailable = ConnectivityType.NONE == connType
			? (mAllowOnlyLocalAp && WifiApStat.ENABLED == wifiApStat)
			: (ConnectivityType.WIFI == connType || WifiApStat.ENABLED == wifiApStat);
		// Listeners are called only when the flag changes: available in registration order and
		// unavailable in reverse, each over a snapshot of the list.
		if (isAvailable && !mIsConnExAvailable) {
			mIsConnExAvailable = true;
			LogEx.i(tag(), "available");

			Object[] tmp = mListeners.toArray();
			for (int i=0, n=tmp.length; i<n; ++i)
				IConnExListener.class.cast(tmp[i]).onConnExAvailable(connType, WifiApStat.ENABLED == wifiApStat);
		} else if (!isAvailable && mIsConnExAvailable) {
			mIsConnExAvailable = false;
			LogEx.i(tag(), "unavailable");

			Object[] tmp = mListeners.toArray();
			for (int i=tmp.length-1; 0<=i; --i)
				IConnExListener.class.cast(tmp[i]).onConnExUnavailable();
		} else
			LogEx.i(tag(), "do nothing");
	}

	// private: callback
	private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
		@Override
		public void onConnectivityChanged(ConnectivityType connType) {
			if (!mIsInlineCb)
				onConnectivityChangedEx(connType, WifiApMgr.getInst().getWifiApStat());
		}
	};

	private IWifiApStatListener mWifiApStatListener = new IWifiApStatListener() {
		@Override
		public void onWifiApStatChange(WifiApStat stat) {
			if (!mIsInlineCb)
				onConnectivityChangedEx(ConnectivityMgr.getInst().getCurrentConnectivity(), stat);
		}
	};

	private String tag() {return LogEx.tag(this);}
}
