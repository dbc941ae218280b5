/*
 * Lets the pull-to-refresh container give up a gesture that drifts sideways, so horizontally
 * scrolling children keep it.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.taobao.motou.common.R;
import com.taobao.motou.share.util.ResUtils;

/**
 * The vertical swipe layout stops intercepting touches once the horizontal movement exceeds a threshold.
 *
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private float mPrevDownX;
    private int mDeltaX;
	private int mTouchSlop;

    public VerticalSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDeltaX = ResUtils.getDimensionPixelSize(R.dimen.sketch_30);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass sees every event first, so its own drag tracking stays current even when
        // its answer is overridden below.
        final boolean intercept = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPrevDownX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the finger is more than the touch slop plus mDeltaX away horizontally from
                // where it went down, interception is refused. For example, a slop of 16 px and
                // mDeltaX of 30 px give 46 px.
                if (Math.abs(ev.getX() - mPrevDownX) > mTouchSlop + mDeltaX) {
                    return false;
                } else {
                    return intercept;
                }
            default:
                break;
        }
        return intercept;
    }
}
