/*
 * Hosts a content panel as its first child and drives its slide animation. updatePercent computes
 * a background rectangle whose right edge trails the panel's hidden width, then passes the same
 * percent on to the panel, which shifts its container left. Touches at or left of that edge are
 * consumed so they do not fall through to views below. Measuring with an exact positive width
 * strips the panel's padding before the normal frame measure runs.
 */
package com.taobao.motou.nowbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

//续播条背景view
public class NowbarBgView extends FrameLayout {
    //region member and init

    private Rect mBgRect = new Rect();

    //content panel, NowbarPanel_np instance
    private NowbarPanel_np mNpView;

    private String tag() {
        return LogEx.tag((this));
    }

    public NowbarBgView(Context context) {
        super(context);
        constructor();
    }

    public NowbarBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {

        // FrameLayout skips onDraw by default. Clearing this flag lets onDraw run, so the
        // invalidate in updatePercent redraws this view.
        setWillNotDraw(false);
    }
    private boolean mOnFinishInflateCalled;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The guard makes the child lookup happen only once, even if onFinishInflate is called
        // again.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            // The first child must be a NowbarPanel_np or the cast throws. onMeasure and
            // updatePercent both dereference this field.
            mNpView = (NowbarPanel_np) getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //指定了宽度
        if(MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)
                && MeasureSpec.getSize(widthMeasureSpec) > 0) {

            // no padding for the content panel
            mNpView.setPadding(0, 0, 0, 0);

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    //endregion

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Before any updatePercent the rectangle is empty, so only touches at x <= 0 are consumed
     * here; every other touch goes to the frame's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a simple way to intercept the touch events on the background

        if(event.getX() <= mBgRect.right)
            return true;

        return super.onTouchEvent(event);
    }

    //region anim

    public void updatePercent(float percent) {

        mBgRect.left = 0;
        mBgRect.top = 0;
        // Example: width 1000, panel dynamic width 400 and percent 0.25 give 1000 - 400 * 0.75 =
        // 700. At percent 1 the edge reaches the full width, and at 0 it sits at width minus the
        // panel width.
        mBgRect.right = Math.round(getWidth() -
                mNpView.getDynamicWidth() * (1 - percent));
        mBgRect.bottom = getHeight();
        invalidate();

        // The panel applies the same (1 - percent) factor to translate its container, so the edge
        // and the content move together.
        mNpView.updatePercent(percent);
    }
    //endregion
}
