package com.yunos.tvhelper.ui.trunk.qrcode;

import android.os.Handler;
import android.os.Looper;

/**
 * Zooms the camera in by steps towards a zoom value when the code looks too small to read, and
 * back out when the scan gets nothing from it.
 */
public class AutoZoomOperator {
    private static final int STEP = 2;
    private static final int STEP_DELAY_MS = 30;
    private static final int REVERT_DELAY_MS = 4000;

    private ToolsCaptureActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCurZoom;
    private int mTargetZoom;

    public AutoZoomOperator(ToolsCaptureActivity activity) {
        mActivity = activity;
    }

    /** Zooms from the current value to value, then reverts after a while without a result. */
    public void startAutoZoom(int value, int from) {
        // A zoom already running or reached towards a value as high is neither restarted nor
        // lowered; mCurZoom drops back to 0 only on revert.
        if (null == mActivity || value <= mCurZoom) {
            return;
        }
        mCurZoom = Math.max(mCurZoom, from);
        mTargetZoom = value;
        // Drops a pending revert or step, so a new zoom also restarts the four-second wait.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(mStep);
    }

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (null == mActivity) {
                return;
            }
            // From 10 to 25 the zoom runs 12, 14 … 24, then is clamped to 25: eight steps in about
            // 210 ms.
            mCurZoom = Math.min(mCurZoom + STEP, mTargetZoom);
            mActivity.setZoom(mCurZoom);
            if (mCurZoom < mTargetZoom) {
                mHandler.postDelayed(this, STEP_DELAY_MS);
            } else {
                mHandler.postDelayed(mRevert, REVERT_DELAY_MS);
            }
        }
    };

    private final Runnable mRevert = new Runnable() {
        @Override
        public void run() {
            if (null != mActivity) {
                mActivity.revertZoom();
            }
            // Reset even without an activity, so the next small code can zoom again.
            mCurZoom = 0;
        }
    };

    public void clearActivity() {
        // Stops queued steps and the revert; the null checks cover a runnable that is already
        // running.
        mHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }
}
