/*
 * Draws looping, staggered ripple rings through a plugin that supplies the radii, step, duration
 * and the draw call. A Scroller serves only as a clock: each pass scrolls from 0 to SCROLLER_CONST
 * over the plugin's duration and is restarted when it finishes. computeScroll turns its position
 * into a 0..1 percent and invalidates; onDraw then advances each ripple by the change since the
 * last frame and asks the plugin to draw it. setPlugin must be called before start, and start
 * waits until the view has a non-zero size.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;

import java.util.LinkedList;

public class RippleWaitingView extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    /*-********************************
     * life cycle
     *********************************/
    public RippleWaitingView(Context context) {
        super(context);
        constructor();
    }

    public RippleWaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public RippleWaitingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
        mScroller = new Scroller(getContext(), ANIM_INTERPOLATOR);
        // FrameLayout skips onDraw by default; without this the ripples would not be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Restarts on a size change, and also runs a start that was put off while the view had no
        // size.
        if (changed || mNeedStartOnLayout) {
            mNeedStartOnLayout = false;
            stopIf();
            start();
        }
    }

    private static final Interpolator ANIM_INTERPOLATOR = new LinearInterpolator();

    private float mPrePercent;
    private float mCurPercent;
    private Scroller mScroller;
    private boolean mOnFinishInflateCalled;
    private boolean mNeedStartOnLayout;
    private UiAppDef.IDrawRipplePlugin mPlugin;
    private LinkedList<RippleItem> mRipples = new LinkedList<RippleItem>();

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (mRipples.isEmpty()) {
            return;
        }

        // Android calls computeScroll before drawing, so saving the old percent here lets onDraw
        // see only this frame's change.
        mPrePercent = mCurPercent;

        if (mScroller.isFinished()) {
            // A finished pass restarts at once, so the clock loops for as long as ripples exist;
            // the invalidate below keeps frames coming.
            mScroller.startScroll(0, 0, UiAppDef.SCROLLER_CONST, 0, mPlugin.animDuration());
        } else {
            mScroller.computeScrollOffset();
        }

        mCurPercent = mScroller.getCurrX() / ((float)UiAppDef.SCROLLER_CONST);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float percent = 0;
        // Delta since the last frame; across a restart, a previous value of 0.9 and a current
        // value of 0.1 give 0.1 - 0.9 + 1 = 0.2.
        if (mCurPercent >= mPrePercent) {
            percent = mCurPercent - mPrePercent;
        } else{
            // the scroller wrapped around to a new cycle
            percent = mCurPercent - mPrePercent + 1;
        }

        Object[] rippleArr = mRipples.toArray();
        for (int i = 0; i < rippleArr.length; i++) {
            RippleItem item = (RippleItem) rippleArr[i];
            item.mPercent += percent;
            // Each ripple cycles through 0..1; a negative value only counts up as a delay and is
            // not drawn.
            if (item.mPercent > 1) {
                item.mPercent -= 1;
            }

            if (item.mPercent > 0 && mPlugin != null) {
                // The radius grows linearly from innerR to maxR: innerR 20, maxR 100 and percent
                // 0.5 give 60.
                mPlugin.drawRipple(canvas, i, item.mPercent, Math.round((mPlugin.innerR()
                    + item.mPercent * (mPlugin.maxR() - mPlugin.innerR()))));
            }
        }
    }

    private class RippleItem {
        public float mPercent;
    }

    public void setPlugin(UiAppDef.IDrawRipplePlugin plugin) {
        AssertEx.logic(null != plugin);
        // The plugin may be set only once and must not be null.
        AssertEx.logic("duplicated called", null == mPlugin);

        mPlugin = plugin;
    }

    public void start() {
        // Stops any running animation first; the assertion then requires the scroller to be idle
        // before a new pass starts.
        stopIf();
        AssertEx.logic(mScroller.isFinished());

        if (null == mPlugin) {
            return;
        }

        if (getWidth() > 0 && getHeight() > 0) {
            // size OK
        } else {
            LogEx.i(tag(), "waiting layout");
            mNeedStartOnLayout = true;
            return;
        }

        if (mPlugin.maxR() <= 0) {
            return;
        }

        // For example, innerR 20, maxR 100 and step 20 give 4 ripples with start percents 0,
        // -0.25, -0.5 and -0.75, so each one appears a quarter cycle after the one before it.
        final int rippleCnt = (mPlugin.maxR() - mPlugin.innerR()) / mPlugin.step();
        for (int i = 0; i < rippleCnt; i++) {
            RippleItem item = new RippleItem();

            // stagger ripples by step; a non-positive percent means not visible yet
            item.mPercent = -((float)mPlugin.step() * i) / (mPlugin.maxR() - mPlugin.innerR());
            mRipples.add(item);
        }
        LogEx.i(tag(), "ripple max size: " + mPlugin.maxR() + ", ripple cnt: " + rippleCnt);
        mScroller.startScroll(0, 0, UiAppDef.SCROLLER_CONST, 0, mPlugin.animDuration());
        invalidate();

        mPlugin.onStart();
    }

    public void stopIf() {
        // Acts only while the scroller runs: it notifies the plugin, clears the ripples so
        // computeScroll stops restarting the clock, and zeroes both percents.
        if (!mScroller.isFinished()) {
            LogEx.i(tag(), "hit");
            mPlugin.onStop();
            mPrePercent = mCurPercent = 0;
            mRipples.clear();
            mScroller.forceFinished(true);
            invalidate();
        }
    }
}
