/*
 * Animates a progress value between 0 and 1, forward or backward, using a Scroller over the
 * integer range 0 to MAX_AMOUNT. startScroll creates a new Scroller from the current position each
 * time the direction changes. computeScroll must then be called every frame to refresh
 * computePercent and needUpdate. A non-smooth start jumps to the end: it aborts the animation, and
 * the next computeScroll reads the final position once.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

public class SymmetryScroller {

    public SymmetryScroller(int duration, boolean forward_dir) {
        AssertEx.logic(0 < duration);

        mDuration = duration;
        // start from the opposite direction so that the initial scroll is not skipped
        mIsForward = !forward_dir;
        // Because this start is not smooth, the first computeScroll after construction reports the
        // end value of the chosen direction.
        startScroll(forward_dir, false);
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public float computePercent() {
        return mCurScrollPercent;
    }

    public void startScroll(boolean forward_dir, boolean smoothly) {
        if (forward_dir) {
            startScroll(true, smoothly, new DecelerateInterpolator());
        } else {
            startScroll(false, smoothly, new AccelerateInterpolator());
        }
    }

    public void startScroll(boolean forward_dir, boolean smoothly, Interpolator rate) {
        // A request in the current direction is ignored, so a scroll already running keeps its
        // timing.
        if (mIsForward == forward_dir) {
            // early out
            return;
        }

        mIsForceFinished = false;
        LogEx.i(tag(), "hit" + ", positive: " + forward_dir + ", smoothly: " + smoothly);

        int start_percent = 0;
        if (null != mScroller && !mScroller.isFinished()) {
            // When reversing mid-scroll, the new scroll starts from the current position; from
            // rest, forward starts at 0 and backward at MAX_AMOUNT.
            start_percent = mScroller.getCurrX();
        } else {
            if (!forward_dir) {
                start_percent = MAX_AMOUNT;
            }
        }

        int scroll_percent = 0;
        if (forward_dir) {
            scroll_percent = MAX_AMOUNT - start_percent;
        } else {
            scroll_percent = 0 - start_percent;
        }

        // The duration scales with the distance left: with mDuration 300 and a reversal at 4000,
        // scroll_percent is -4000 and the duration is round(300 * 4000 / 10000) = 120 ms.
        int duration = Math.round(
                (float) mDuration * Math.abs(scroll_percent) / (float) MAX_AMOUNT);

        // record direction
        mIsForward = forward_dir;

        // start scrolling
        mScroller = new Scroller(SharelibCtx.ctx(), rate);
        mScroller.startScroll(start_percent, 0, scroll_percent, 0, duration);

        // force scrolling?
        if (!smoothly) {
            forceFinished();
        }
    }

    public void forceFinished() {
        if (null != mScroller) {
            // abortAnimation leaves the scroller at its final position, and mIsForceFinished makes
            // computeScroll read that position one more time.
            mScroller.abortAnimation();
            mIsForceFinished = true;
        }
    }

    public void computeScroll() {
        boolean need_update = false;
        if (null == mScroller) {
            need_update = false;
        }
        else if (mIsForceFinished) {
            // one-time use: update once more to reach the final position
            mIsForceFinished = false;
            need_update = true;
        }
        else {
            // need compute offset when scroller is not finished
            need_update = !mScroller.isFinished();
        }

        // get current scrolling percent
        if (need_update) {
            mScroller.computeScrollOffset();
            // getCurrX is divided by MAX_AMOUNT, so 4000 becomes 0.4.
            mCurScrollPercent = mScroller.getCurrX() / (float) MAX_AMOUNT;
        }

        // set scrolling mark
        mNeedUpdate = need_update;
    }

    public boolean needUpdate() {
        return mNeedUpdate;
    }

    public boolean isPositive() {
        return mIsForward; // 0 => 10000
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Integer resolution of the scroll, which computeScroll maps onto 0.0-1.0.
     */
    private static final int MAX_AMOUNT = 10000;

    private Scroller mScroller;
    private int mDuration;
    private boolean mNeedUpdate;
    private boolean mIsForceFinished;
    private boolean mIsForward;
    private float mCurScrollPercent;

}
