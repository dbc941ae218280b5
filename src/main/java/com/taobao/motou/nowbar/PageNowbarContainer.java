/*
 * Slides a frame vertically into and out of view, driven by nested scrolling inside a
 * CoordinatorLayout. MyBehavior accepts vertical nested scrolls and turns positive vertical deltas
 * into leave() and negative ones into enter(). Each of those starts the SymmetryScroller toward
 * the other state only when it is not already there. On every draw, computeScroll reads the
 * scroller's percent and sets translationY to height times (1 - percent), so percent 1 leaves the
 * view in place and 0 pushes it down by its full height. An empty container ignores all of this.
 */
package com.taobao.motou.nowbar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.SymmetryScroller;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ViewUtil;

public class PageNowbarContainer extends FrameLayout {

    //region member and init

    private final static int ANIM_DURATION = 300;

    private boolean mOnFinishInflateCalled;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The scroller is shared by enter, leave and computeScroll. enter scrolls it toward the
     * positive state and leave toward the other, each over ANIM_DURATION of 300.
     */
    private SymmetryScroller mSymScroller = new SymmetryScroller(ANIM_DURATION, true);

    public PageNowbarContainer(Context context) {

        super(context);

        constructor();
    }

    public PageNowbarContainer(Context context, AttributeSet attrs) {

        super(context, attrs);

        constructor();
    }

    public PageNowbarContainer(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The guard keeps the body to the first call.
        if (!mOnFinishInflateCalled) {

            mOnFinishInflateCalled = true;

            // do nothing
        }
    }

    //endregion

    //region anim

    @Override
    public void computeScroll() {
        super.computeScroll();

        // The scroller is advanced before it is read. When needUpdate is false, the translation
        // stays where it last was.
        mSymScroller.computeScroll();
        if (mSymScroller.needUpdate()) {
            float percent = mSymScroller.computePercent();
            // invalidate keeps the draw loop calling computeScroll until the scroller stops
            // needing updates. Example: height 120 and percent 0.25 give translationY 120 * 0.75 =
            // 90.
            invalidate();
            setTranslationY(getHeight() * (1 - percent));
        }
    }

    //endregion

    //region scroll
    public void enter() {
        // make sure nowbar has child

        if (getChildCount() <= 0)
            return;

        // Acting only from the non-positive state means repeated enter calls during one gesture
        // don't restart the animation.
        boolean positive = mSymScroller.isPositive();
        if (!positive) {
            mSymScroller.startScroll(true, true);
            // The parent is invalidated too, since the translation moves this view within the
            // parent's area. The cast assumes the parent is a View.
            invalidate();

            ((View) getParent()).invalidate();
        }
    }

    public void leave() {
        // make sure nowbar has child

        if (getChildCount() <= 0)
            return;

        // Mirrors enter: acting only from the positive state means repeated leave calls don't
        // restart the scroll.
        boolean positive = mSymScroller.isPositive();
        if (positive) {
            mSymScroller.startScroll(false, true);
            invalidate();

            ((View) getParent()).invalidate();
        }
    }

    //endregion

    private void constructor() {

    }

    //region behavior

    public static class MyBehavior extends CoordinatorLayout.Behavior<PageNowbarContainer> {

        /**
         * The no-argument constructor serves creation in code. The (Context, AttributeSet) one
         * lets a layout declare the behaviour by class name.
         */
        public MyBehavior() {
        }

        public MyBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Returning true only for vertical scrolls with a non-empty child means this behaviour
         * receives the later onNestedScroll calls for that gesture.
         */
        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull PageNowbarContainer child,
                                           @NonNull View directTargetChild,
                                           @NonNull View target,
                                           int axes, int type) {

            // make sure nowbar has child

            if (child.getChildCount() <= 0)
                return false;

            // make sure vertical

            boolean yes = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            return yes;
        }

        @Override
        public void onNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull PageNowbarContainer child,
                                           @NonNull View directTargetChild, @NonNull View target,
                                           int axes, int type) {
            super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target,
                    axes, type);

            // Logs a short description of the scrolling target under the child's tag.
            LogEx.d(child.tag(), "target: "
                    + ViewUtil.easyViewStr(target));
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                   @NonNull PageNowbarContainer child,
                                   @NonNull View target,
                                   int dxConsumed, int dyConsumed,
                                   int dxUnconsumed, int dyUnconsumed, int type) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type);

            // make sure nowbar has child

            if (child.getChildCount() <= 0)
                return;

            // The consumed delta takes precedence, and the unconsumed delta decides only when
            // nothing was consumed vertically. Example: dyConsumed 0 and dyUnconsumed -15 call
            // enter, while both at 0 leave the state unchanged.
            if (dyConsumed > 0) {
                child.leave();
            } else if (dyConsumed < 0) {
                child.enter();
            } else if (dyUnconsumed > 0) {
                child.leave();
            } else if (dyUnconsumed < 0) {
                child.enter();
            }
        }

    }

    //endregion
}
