/*
 * Tracks whether the app has any started activity and tells registered callbacks when the app
 * moves to the foreground or background. A lifecycle listener registered on the LegoApp context
 * counts onActivityStarted against onActivityStopped. Each change posts a delayed check to the
 * main thread, which notifies listeners only when the state differs from the last one reported.
 * getInst creates the singleton lazily, and freeInstIf drops it and unregisters the listener.
 */
package com.taobao.motou;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.lego.LegoApp;

import java.util.ArrayList;
import java.util.List;

public class AppStateManager {
    public interface AppStateCallback {
        void onForeground();
        void onBackground();
    }

    // Singleton
    private static AppStateManager mInst;
    // Private data
    private boolean mCurrentForeground = false; // Current state
    /**
     * Started minus stopped activities; during a switch between two activities of this app it goes
     * to 2 before falling back to 1, so it does not pass through 0.
     */
    private int mCurrentShowCount; // Internal use only
    /**
     * Field initializers run before the constructor body, so this listener and the handler already
     * exist when the constructor registers it.
     */
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override
        public void onActivityStarted(Activity activity) {
            mCurrentShowCount++;
            if (mCurrentShowCount > 0) {
                triggerCallback(true);
            }
        }
        @Override
        public void onActivityResumed(Activity activity) {}
        @Override
        public void onActivityPaused(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {
            mCurrentShowCount--;
            if (mCurrentShowCount <= 0) {
                triggerCallback(false);
            }
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {}
    };
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private List<AppStateCallback> mAppStateCallbacks = new ArrayList<AppStateCallback>();

    // ================================ Singleton related ================================
    public static void createInst() {
        // Fails the assertion if an instance already exists; getInst calls this only when none
        // exists.
        AssertEx.logic(mInst == null);
        mInst = new AppStateManager();
    }

    public static void freeInstIf() {
        if (AppStateManager.mInst != null) {
            // Clears the static reference before unregistering, so any later getInst call builds a
            // new instance.
            AppStateManager swap = AppStateManager.mInst;
            AppStateManager.mInst = null;
            swap.closeObj();
        }
    }

    public static AppStateManager getInst() {
        if (mInst == null) {
            createInst();
        }

        AssertEx.logic(mInst != null);
        return mInst;
    }

    // ================================ Init/Uninit ================================
    private AppStateManager() {
        LegoApp.ctx().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }


    // ================================ External API ================================
    public void registerCallback(AppStateCallback callback) {
        // Duplicates, judged by equals, are ignored so a callback is not notified twice per
        // change.
        if (!mAppStateCallbacks.contains(callback)) {
            mAppStateCallbacks.add(callback);
        }
    }

    public void unregisterCallback(AppStateCallback callback) {
        mAppStateCallbacks.remove(callback);
    }

    /**
     * Reads the counter directly, so it can report the new state up to 100 ms before callbacks
     * hear about it.
     */
    public boolean isAppForeground() {
        return mCurrentShowCount > 0;
    }

    // ================================ Helper methods ================================
    private void closeObj() {
        LegoApp.ctx().unregisterActivityLifecycleCallbacks(this.mLifecycleCallbacks);
    }

    private void triggerCallback(final boolean foreground) {
        // Dropping any pending check means a stop followed within 100 ms by a start reports only
        // the last state, with no background/foreground pair in between.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Repeated starts each post a check; this comparison turns them into a single
                // notification.
                if (foreground == mCurrentForeground) {
                    return;
                }

                mCurrentForeground = foreground;

                // Iterates a copy so a callback may register or unregister during notification
                // without a ConcurrentModificationException.
                List<AppStateCallback> callbacks = new ArrayList<AppStateCallback>();
                callbacks.addAll(mAppStateCallbacks);

                for (AppStateCallback callback : callbacks) {
                    if (foreground) {
                        callback.onForeground();
                    } else {
                        callback.onBackground();
                    }
                }
            }
        }, 100);
    }
}
