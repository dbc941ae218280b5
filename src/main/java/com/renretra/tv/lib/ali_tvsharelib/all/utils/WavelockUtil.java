/*
 * Keeps the calling activity's screen on and later reverses that. From Android 8.1,
 * setScreenAlwaysOn sets the activity's turn-screen-on and show-when-locked options and asks the
 * keyguard to dismiss. Below 8.1 it creates and acquires a full wake lock that wakes the device.
 * In both cases the window gets FLAG_KEEP_SCREEN_ON. clearScreenAlwaysOnIf clears that flag and,
 * on older versions, releases and drops the wake lock, so calls must alternate set and clear.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

public class WavelockUtil {

    public WavelockUtil(Activity caller) {
        mCaller = caller;
    }

    @SuppressLint("WakelockTimeout")
    public void setScreenAlwaysOn() {
        LogEx.i(tag(), "hit" + ", sdk: " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            mCaller.setTurnScreenOn(true);
            mCaller.setShowWhenLocked(true);

            KeyguardManager Km = KeyguardManager.class.cast(
                    SharelibCtx.ctx().getSystemService(Context.KEYGUARD_SERVICE));
            Km.requestDismissKeyguard(mCaller, null);
        } else {
            // Below 8.1, a second set without a clear in between fails this check, because the
            // lock from the first call is still stored.
            AssertEx.logic(null == mWavelock);

            PowerManager Pm = PowerManager.class.cast(
                    SharelibCtx.ctx().getSystemService(Context.POWER_SERVICE));

            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
            // ON_AFTER_RELEASE keeps it on briefly after release.
            mWavelock = Pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, tag());

            if (!mWavelock.isHeld()) {
                mWavelock.acquire();
            }
        }

        mCaller.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void clearScreenAlwaysOnIf() {
        LogEx.i(tag(), "hit");

        // disable screen always on
        mCaller.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // check whether the wake lock is locked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From 8.1 no lock was created, and the turn-screen-on and show-when-locked options
            // set earlier are left as they are.
            LogEx.i(tag(), "do nothing");
        }
        else if (null != mWavelock) {
            // clear the member before releasing
            PowerManager.WakeLock tmp = mWavelock;
            // Emptying the field first lets a later setScreenAlwaysOn pass its null check.
            mWavelock = null;

            // release tmp wakelock
            if (tmp.isHeld()) {
                tmp.release();
            }
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private Activity mCaller;
    private PowerManager.WakeLock mWavelock;

}
