/*
 * Tracks the device's current connectivity type and passes changes to registered listeners.
 * Creating the singleton registers a receiver for the platform connectivity broadcast. Each
 * broadcast re-scans the types, stores the result in mCurConnType and notifies listeners, sending
 * NONE first when one connection is replaced by another. A per-listener map holds the last type
 * each listener was given, so a listener is called only when its own view changes. Every listener
 * must be unregistered before freeInstIf.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.IConnectivityListener;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.HashMap;
import java.util.LinkedList;

public class _ConnMonitor {
    // attribute
    private LinkedList<IConnectivityListener> mConnListeners = new LinkedList<>();
    /**
     * Last type delivered to each listener; a listener with no entry yields null from get, so any
     * type, NONE included, counts as a change for it.
     */
    private HashMap<IConnectivityListener, ConnectivityType> mConnListenerTypes = new HashMap<>();

    /**
     * Stays null until the first broadcast is handled; getCurrentConnectivity reports that as
     * NONE, and registerListener then skips the initial callback.
     */
    private ConnectivityType mCurConnType;

    // singleton
    private static _ConnMonitor mInst = null;
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new _ConnMonitor();
    }
    public static void freeInstIf() {
        if (null != mInst) {
            _ConnMonitor tmp = mInst;
            // mInst is cleared before closeObj runs, so getInst asserts during teardown and a
            // second freeInstIf call does nothing.
            mInst = null;
            tmp.closeObj();
        }
    }
    public static _ConnMonitor getInst() {
    	AssertEx.logic(null != mInst);
    	return mInst;
    }
    public static boolean haveInst() {return null != mInst;}
    private _ConnMonitor() {
        IntentFilter connectivityIntentFilter = new IntentFilter();
        connectivityIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // A SecurityException here is only logged; no broadcasts then arrive and mCurConnType
        // stays null.
        try {
            SharelibCtx.ctx().registerReceiver(mConnectivityBroadcastReceiver, connectivityIntentFilter);
        } catch (SecurityException errMsg) {
            LogEx.w(tag(), "SecurityException: " + errMsg.toString());
        }
    }
    private void closeObj() {
        AssertEx.checkEmptyArr(mConnListeners.toArray(), "connectivity listener");
        AssertEx.logic(mConnListenerTypes.isEmpty());

        SharelibCtx.ctx().unregisterReceiver(mConnectivityBroadcastReceiver);
    }

    // public: logic
    public void registerListener(IConnectivityListener listener) {
        AssertEx.logic(null != listener);

        AssertEx.logic("duplicated register", !mConnListeners.contains(listener) && !mConnListenerTypes.containsKey(listener));
        mConnListeners.add(listener);

        // A late registrant is told the current type at once, with its map entry written first so
        // a later broadcast of the same type is not repeated to it.
        if (null != mCurConnType && ConnectivityType.NONE != mCurConnType) {
            mConnListenerTypes.put(listener, mCurConnType);
            listener.onConnectivityChanged(mCurConnType);
        }
    }
    public void unregisterListenerIf(IConnectivityListener listener) {
        AssertEx.logic(null != listener);

        mConnListenerTypes.remove(listener);
        mConnListeners.remove(listener);
    }
    public ConnectivityType getCurrentConnectivity() {
        return null != mCurConnType ? mCurConnType : ConnectivityType.NONE;
    }

    // private: logic
    private ConnectivityType determineConnectivity() {
        boolean isFound = false;

        ConnectivityType[] connTypes = ConnectivityType.values();
        // Starts at index 1, so the first enum constant is never queried; the first type whose
        // NetworkInfo is CONNECTED wins, in enum order.
        int j = 1;
        for (; !isFound && j<connTypes.length; ++j) {
            NetworkInfo ni;
            // A RuntimeException from the lookup counts as not connected for this type, and the
            // scan moves on.
            try {
            	ni = SharelibCtx.connMgr().getNetworkInfo(connTypes[j].param().mSdkVal);
            } catch (RuntimeException err) {
                LogEx.e(tag(), "failed to getNetworkInfo: " + err);
                ni = null;
            }

            if (null != ni && ni.getState() == NetworkInfo.State.CONNECTED) {
                LogEx.i(tag(), "current connectivity: " + connTypes[j]);
                isFound = true;
            }
        }

        // The ++j runs once more after a match, hence j-1: a match at index 2 sets isFound, j
        // becomes 3, the loop stops, and connTypes[2] is returned.
        ConnectivityType ct = isFound ? connTypes[j-1] : ConnectivityType.NONE;
        return ct;
    }

    // private: cb
    private BroadcastReceiver mConnectivityBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String ai = intent.getAction();
            if (StrUtil.isValidStr(ai) && ai.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
                handleConnectivityChanged();
        }

        // private: help-logic
        private ConnectivityType _mPreConnType;
        private void handleConnectivityChanged() {
            _mPreConnType = mCurConnType;
            mCurConnType = determineConnectivity();

			LogEx.i(tag(), "previous connectivity type: " + _mPreConnType + ", current: " + mCurConnType);
			// When the state was already known and a different connection exists, NONE is sent first, so
			// listeners always see a drop before the new type. A listener still on NONE ignores it
			// because notifyPerListener filters repeats.
			if (null != _mPreConnType && ConnectivityType.NONE != mCurConnType && _mPreConnType != mCurConnType)
				notifyConnectivityChanged(ConnectivityType.NONE);
			notifyConnectivityChanged(mCurConnType);
        }

        private void notifyConnectivityChanged(ConnectivityType connType) {
			AssertEx.logic(null != connType);
			LogEx.i(tag(), "notify: " + connType);

			// Snapshot of the list, so listeners registering or unregistering inside a callback do
			// not change this pass.
			Object[] tmp = mConnListeners.toArray();
			// Non-NONE types go out in registration order and NONE in reverse, so the last
			// listener registered hears of a drop first.
			if (ConnectivityType.NONE != connType) {
				for (int i=0, n=tmp.length; i<n; ++i)
					notifyPerListener((IConnectivityListener) tmp[i], connType);
			} else {
				for (int i=tmp.length-1; 0<=i; --i)
					notifyPerListener((IConnectivityListener) tmp[i], connType);
			}
        }

        private void notifyPerListener(IConnectivityListener listener, ConnectivityType connType) {
        	AssertEx.logic(null != listener);
            AssertEx.logic(null != connType);

            ConnectivityType lastConnType = mConnListenerTypes.get(listener);
            if (lastConnType != connType) {
                mConnListenerTypes.put(listener, connType);
                listener.onConnectivityChanged(connType);
            }
        }
    };

    private String tag() {return LogEx.tag(this);}
}
