/*
 * Tracks the times of recent playback errors and raises a stop flag when errors come too fast.
 * handlePlayError records the current time, keeps only the three newest entries, and sets the flag
 * when those three fall within 10 seconds; isStop() reads it. One shared instance holds this
 * state.
 */
package com.taobao.motou.common.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayErrorHandler {
    static final String TAG = "PlayErrorHandler";
    private List<Long> mErrorTimes;
    private static PlayErrorHandler instance = new PlayErrorHandler();

    static final int MAX_PROCESS_STEP = 3;

    private boolean isStop;
    public static PlayErrorHandler getInstance() {
        return instance;
    }

    private PlayErrorHandler() {
        mErrorTimes = new ArrayList<Long>();
    }


    public void handlePlayError() {
        mErrorTimes.add(System.currentTimeMillis());

        if (mErrorTimes.size() > MAX_PROCESS_STEP) {
            // Times are appended, so removing from the front drops the oldest.
            int remove = mErrorTimes.size()-MAX_PROCESS_STEP;
            Iterator<Long> iter = mErrorTimes.iterator();
            while (iter.hasNext() && remove > 0) {
                Long error = iter.next();
                iter.remove();
                remove--;
                Log.i(TAG, "handlePlayError remove : " + error);
            }
        }

        final Long error = mErrorTimes.get(0);
        if (mErrorTimes.size() == MAX_PROCESS_STEP && (error != null) &&
                (System.currentTimeMillis()-error<1 * 10 * 1000L)) {
           isStop = true;
        } else {
            isStop = false;
        }
        Log.i(TAG, "handlePlayError isStop : " + isStop);
    }

    public boolean isStop() {
        return isStop;
    }
}
