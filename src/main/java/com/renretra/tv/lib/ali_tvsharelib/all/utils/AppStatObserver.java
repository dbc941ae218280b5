/*
 * Tracks whether the app is in the foreground by watching activity resume and pause events on the
 * Application. Each event sets mHaveTopActivity and reschedules one delayed check on the main
 * looper. When the check runs, it compares that flag with the last reported state and notifies
 * listeners only if the state changed. Listeners registered after the first check are told the
 * current state at once, and the listener list must be empty when the instance is freed.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

import java.util.LinkedList;

public class AppStatObserver {
    private String tag(){return LogEx.tag(this);}
    //--------------------------------------------------------------------------
    //single instance
    private static AppStatObserver mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);

        mInst = new AppStatObserver();
    }

    public static void freeInstIf() {
        if(null != mInst){
            AppStatObserver tmpInst = mInst;
            mInst = null;
            tmpInst._closeObj();
        }
    }

    public static AppStatObserver getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst(){return null != mInst;}
    //--------------------------------------------------------------------------
    //access muster in thread_main
    private LinkedList<IAppStatListener> mListeners = new LinkedList<>();

    /**
     * The check runs after 100 ms on resume and after 3000 ms on pause. If a pause is followed by
     * the next activity's resume within 3 s, the background check is replaced and the foreground
     * check sees no change.
     */
    private static final int DELAY_CHECK_FG_DURATION = 100;
    private static final int DELAY_CHECK_BG_DURATION = DELAY_CHECK_FG_DURATION * 30;
    private Handler mHandler = new Handler();
    private boolean mHaveTopActivity;
    /**
     * null until the first delayed check runs; after that it holds the last reported state.
     */
    private Boolean mIsForeground;

    /**
     * Duplicates fail an assertion. A new listener is told the current state immediately, unless
     * no check has run yet.
     */
    public void registerListener(IAppStatListener listener){
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);

        if(null != mIsForeground){
            if(mIsForeground){
                listener.onAppForeground();
            }else{
                listener.onAppBackground();
            }
        }
    }

    public void unregisterListenerIf(IAppStatListener listener){
        AssertEx.logic(null != listener);
        mListeners.remove(listener);
    }

    /**
     * Reports false until the first check has run.
     */
    public boolean isAppForeground(){
        boolean isForeground = false;

        if(null != mIsForeground){
            isForeground = mIsForeground;
        }

        return isForeground;
    }

    private Application.ActivityLifecycleCallbacks mActivityLifeCb = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        // Removing the pending check before posting leaves at most one check queued, always using
        // the delay of the latest event.
        @Override
        public void onActivityResumed(Activity activity) {
            mHaveTopActivity = true;
            mHandler.removeCallbacks(mDelayCheckRunnable);
            mHandler.postDelayed(mDelayCheckRunnable, DELAY_CHECK_FG_DURATION);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mHaveTopActivity = false;
            mHandler.removeCallbacks(mDelayCheckRunnable);
            mHandler.postDelayed(mDelayCheckRunnable, DELAY_CHECK_BG_DURATION);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * Reads the flag at run time, so only the state after the last event in the delay window
     * counts. Notification iterates over an array snapshot, so listeners may unregister during
     * their callback.
     */
    private Runnable mDelayCheckRunnable = new Runnable() {
        @Override
        public void run() {
            boolean tmpHaveTopActivity = mHaveTopActivity;
            boolean bChanged = (null == mIsForeground || mIsForeground != tmpHaveTopActivity);
            mIsForeground = tmpHaveTopActivity;
            if(bChanged){
                LogEx.i(tag(), "is foreground: " + mIsForeground);
                if(mIsForeground){
                    for(Object objItm : mListeners.toArray()){
                        IAppStatListener itm = (IAppStatListener)objItm;
                        itm.onAppForeground();
                    }
                }else{
                    // notify in reverse registration order
                    Object[] listeners = mListeners.toArray();
                    for(int idx = listeners.length - 1; idx >= 0; --idx){
                        IAppStatListener itm = (IAppStatListener)listeners[idx];
                        itm.onAppBackground();
                    }
                }
            }
        }
    };

    public interface IAppStatListener{
        void onAppForeground();
        void onAppBackground();
    }

    //--------------------------------------------------------------------------
    //destroy
    private AppStatObserver(){
        // Casts the shared context to Application to register the lifecycle callbacks, so that
        // context must be the Application.
        LogEx.i(tag(), "hit");

        ((Application)SharelibCtx.ctx()).registerActivityLifecycleCallbacks(mActivityLifeCb);
    }

    /**
     * Cancels any pending check and unregisters the callbacks, then asserts that all listeners
     * were unregistered.
     */
    private void _closeObj(){
        LogEx.i(tag(), "hit");

        mHandler.removeCallbacks(mDelayCheckRunnable);
        ((Application)SharelibCtx.ctx()).unregisterActivityLifecycleCallbacks(mActivityLifeCb);

        AssertEx.checkEmptyArr(mListeners.toArray(), getClass().getName());
    }
}
