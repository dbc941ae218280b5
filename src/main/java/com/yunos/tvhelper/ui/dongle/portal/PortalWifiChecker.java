/*
 * Watches Wi-Fi changes and the app's activity lifecycle to decide when to open
 * CaptivePortalLoginActivity. A change to an SSID that DevicesUtils accepts as a dongle name
 * schedules a portal check on the main handler. The result reaches needPortalLogin, which notifies
 * an optional listener and, if activities exist and no login screen has been launched, posts the
 * launch after a delay. The lifecycle callbacks keep the activity list and resumed count that gate
 * the launch. Losing Wi-Fi, joining another network or a negative result runs close to finish any
 * open login screen.
 */
package com.yunos.tvhelper.ui.dongle.portal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.dongle.activity.CaptivePortalLoginActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

public class PortalWifiChecker implements PortalLoginCheckTask.CheckCallBack, WifiStateManager.WifiStateListener {
    static final String TAG = "PortalWifiChecker";

    private static PortalWifiChecker instance = null;
    /**
     * Milliseconds between a positive result and mLaunchRunnable running; a newer positive result
     * removes and reposts it, so only the latest one launches.
     */
    private static int LAUNCHER_DELAY = 3000;

    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private WifiStateManager mWifiStateManager;
    /**
     * Activities created and not yet destroyed since start; needLaunchPortal and close read it,
     * and once it empties all pending posts are cancelled.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * Incremented on resume and decremented on pause; the launch happens only while it is above
     * zero, and onActivityStopped treats zero or less as the app leaving the foreground.
     */
    private int mResumeActivityCount = 0; // 当前显示的activity数目
    /**
     * isStart gates both runnables, so posts still queued after stop do nothing; isLaunched blocks
     * a second login screen until close or the app leaving the foreground resets it.
     */
    private boolean isStart, isLaunched = false;
    private CheckLoginListener mCheckLoginListener;

    /**
     * Posted 500 ms after a dongle Wi-Fi change and 1000 ms after startCheckNeedLogin; each post
     * first removes the earlier one, so a burst of events yields one check.
     */
    private Runnable mCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStart) {
                PortalLoginCheckTask.startPortalLoginCheck(PortalWifiChecker.this);
            }
        }
    };
    /**
     * Rechecks the state at run time because it may have changed during the delay: the checker
     * must still be started, no login screen launched yet and an activity resumed.
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application, not an activity.
     */
    private Runnable mLaunchRunnable = new Runnable() {
        @Override
        public void run() {
            boolean needLaunch = needLaunchPortal();
            Log.i(TAG, "launch CaptivePortalLoginActivity isStart：" + isStart + " needLaunchPortal：" + needLaunch + " mResumeActivityCount:" + mResumeActivityCount);
            if (isStart && needLaunch && mResumeActivityCount > 0) {
                try {
                    Intent intent = new Intent(mContext, CaptivePortalLoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    // Set only after startActivity returns without throwing, so a failed start
                    // leaves later results free to try again.
                    isLaunched = true;
                } catch (Exception e) {
                    Log.e(TAG, "start CaptivePortalLoginActivity error", e);
                }
            }
        }
    };
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    activities.add(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (WelcomeActivity.class.equals(activity.getClass())) {
                        clearLast();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mResumeActivityCount++;
                    // Resuming the login screen does nothing extra; any other resumed activity
                    // registers this checker with the Wi-Fi manager again, which relies on start
                    // having set mWifiStateManager.
                    if (CaptivePortalLoginActivity.class.equals(activity.getClass())) {
                    } else {
                        clearLast();
                        mWifiStateManager.registerWifiStateListener(PortalWifiChecker.this);
                        Log.i(TAG, "onActivityStarted " + activity.getClass().getName());
                    }
                    Log.i(TAG, "mResumeActivityCount:" + mResumeActivityCount);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    mResumeActivityCount--;
                    Log.i(TAG, "onActivityPaused mResumeActivityCount:" + mResumeActivityCount);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Pause has already lowered the count, so zero here means no activity of the
                    // app is resumed; pending checks and launches are dropped and isLaunched
                    // reset, so the screen can open again when the app returns.
                    if (mResumeActivityCount <= 0) {
                        clearLast();
                        mMainHandler.removeCallbacksAndMessages(null);
                        isLaunched = false;
                        Log.i(TAG, "onActivityStopped clearLast");
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.i(TAG, "onActivityDestroyed " + activity.getClass().getName());
                    activities.remove(activity);
                    // With the last tracked activity gone there is nothing to show a login screen
                    // over, so every queued runnable is removed.
                    if (activities.isEmpty()) {
                        mMainHandler.removeCallbacksAndMessages(null);
                    }
                }
            };

    private void clearLast() {
    }

    public interface CheckLoginListener {
        void onLoginCallback(boolean needLogin);
    }

    /**
     * Lazy singleton without locking, so callers are expected to be on one thread such as the main
     * thread; stop clears the field so the next call builds a new checker.
     */
    public static PortalWifiChecker getInstance() {
        if (instance == null) {
            instance = new PortalWifiChecker();
        }
        return instance;
    }

    private PortalWifiChecker() {
        mContext = LegoApp.ctx();
    }

    /**
     * Registers with both the Wi-Fi manager and the application's lifecycle callbacks; stop undoes
     * both and clears pending posts.
     */
    public void start() {
        Log.i(TAG, "start");
        isStart = true;
        mWifiStateManager = WifiStateManager.getInstance(mContext);
        mWifiStateManager.registerWifiStateListener(this);
        LegoApp.ctx().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Removing every posted runnable means a check or launch scheduled before stop never runs.
     */
    public void stop() {
        Log.i(TAG, "stop");
        isStart = false;
        if (mWifiStateManager != null) {
            mWifiStateManager.unregisterWifiStateListener(this);
            mWifiStateManager = null;
        }
        mMainHandler.removeCallbacksAndMessages(null);
        LegoApp.ctx().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // stopped with its bundle: a later start gets a checker on the app then running
        instance = null;
    }

    @Override
    public void onWifiChange(boolean available) {
        if (!available) {
            Log.i(TAG, "onWifiStateChange not connected");
            close();
            return;
        }
        // A null or empty SSID is handled like a disconnect.
        String curSSID = WifiStateManager.getInstance(mContext).getConnectedSSID();
        if (TextUtils.isEmpty(curSSID)) {
            Log.w(TAG, "onWifiStateChange wifiInfo.getSSID() null");
            close();
            return;
        }
        Log.w(TAG, "onWifiStateChange ssid:" + curSSID);
        // Only a dongle SSID leads to a check. For example, moving from the dongle network to a
        // home network runs close and finishes an open login screen.
        if (DevicesUtils.isDongleName(curSSID)) {
            mMainHandler.removeCallbacks(mCheckRunnable);
            mMainHandler.postDelayed(mCheckRunnable, 500);
        } else {
            close();
        }
    }

    @Override
    public void needPortalLogin(boolean needLogin) {
        // The listener hears every result, including ones where the launch below is skipped.
        if (mCheckLoginListener != null) {
            mCheckLoginListener.onLoginCallback(needLogin);
        }

        // With no tracked activity or a login screen already launched, the result neither posts a
        // launch nor closes anything.
        boolean needLaunchPortal = needLaunchPortal();
        LogEx.i("", "needPortalLogin: " + needLogin + " needLaunchPortal:" + needLaunchPortal);
        if (!needLaunchPortal) {
            return;
        }
        // For example, true with activities present and nothing launched posts mLaunchRunnable to
        // run 3000 ms later; false finishes any open login screen.
        if (needLogin) {
            mMainHandler.removeCallbacks(mLaunchRunnable);
            mMainHandler.postDelayed(mLaunchRunnable, LAUNCHER_DELAY);
        } else {
            close();
        }
    }

    /**
     * Schedules a check in 1000 ms and keeps the listener until removeCheckLoginListener, so it
     * also receives results of checks started by Wi-Fi changes. mCheckRunnable does nothing unless
     * start has been called.
     */
    public void startCheckNeedLogin(CheckLoginListener listener) {
        LogEx.i("", "startCheckNeedLogin");
        mMainHandler.removeCallbacks(mCheckRunnable);
        mMainHandler.postDelayed(mCheckRunnable, 1000);
        mCheckLoginListener = listener;
    }

    public void removeCheckLoginListener() {
        mCheckLoginListener = null;
    }

    /**
     * For example, two tracked activities with isLaunched false gives true; an empty list or
     * isLaunched true gives false.
     */
    private boolean needLaunchPortal() {
        return  !activities.isEmpty() && !isLaunched;
    }

    /**
     * Cancels a pending launch and resets isLaunched before finishing each listed
     * CaptivePortalLoginActivity not already finishing, so a later positive result can open it
     * again.
     */
    private void close() {
        mMainHandler.removeCallbacks(mLaunchRunnable);
        isLaunched = false;
        if (!activities.isEmpty()) {
            Log.i(TAG, "close");
            for (Activity activity : activities) {
                if (activity != null && activity.getClass().equals(CaptivePortalLoginActivity.class)) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }

}
