/*
 * A horizontal, centred LinearLayout that lays out the titlebar. onMeasure gives the left and
 * right containers one shared width, the wider of their natural widths capped at two fifths of the
 * bar, so whatever sits between them lands at the horizontal centre. Height is forced to the value
 * from setTitlebarHeight, which must be called before the first measure. onDraw paints an optional
 * divider strip along the bottom edge.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class TitlebarView extends LinearLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public TitlebarView(Context context) {
        super(context);
        constructor();
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitlebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // Without this, a LinearLayout may skip onDraw, and the divider would never be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both containers must exist in the inflated children, or onMeasure dereferences null.
        mLContainer = (ViewGroup)findViewById(R.id.titlebar_left_container);
        mRContainer = (ViewGroup)findViewById(R.id.titlebar_right_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        AssertEx.logic(mHeight > 0);

        // our width must be given exactly
        int maxL = MeasureSpec.getSize(widthMeasureSpec);
        AssertEx.logic("invalid width measure spec:" + MeasureSpec.toString(widthMeasureSpec),
                MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec));

        // then measure the left and right containers
        if (maxL > 0) {

            // A spec of 0 is UNSPECIFIED mode with size 0, so each container reports its natural
            // width.
            mLContainer.measure(0, heightMeasureSpec);
            mRContainer.measure(0, heightMeasureSpec);

            int maxW = Math.max(mLContainer.getMeasuredWidth(), mRContainer.getMeasuredWidth());
            // Example: with a bar 1000 wide, natural widths 150 and 300 give both containers 300,
            // while 150 and 500 give both the cap of 1000*2/5 = 400.
            maxW = Math.min(maxW, maxL * 2 / 5);

            // The widths are written into the layout params so that super.onMeasure below sizes
            // both containers to them.
            mLContainer.getLayoutParams().width = maxW;
            mRContainer.getLayoutParams().width = maxW;
        }

        // Whatever height the parent offered is replaced by an exact mHeight.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (null != mDividerDrawable) {

            mRect.left = 0;
            // The strip is divider_size pixels tall and ends at the view's bottom.
            mRect.top = getHeight() - getResources().getDimensionPixelSize(R.dimen.divider_size);
            mRect.right = getRight();
            mRect.bottom = getHeight();

            mDividerDrawable.setBounds(mRect);
            mDividerDrawable.draw(canvas);
        }
    }

    public void setTitlebarHeight(int height) {
        AssertEx.logic(height > 0);
        mHeight = height;
    }

    public void setTitlebarDivider(@Nullable Drawable d) {
        mDividerDrawable = d;
        invalidate();
    }

    /**
     * Shows the bar; leave() uses GONE, so a hidden bar also gives up its layout space.
     */
    public void enter(boolean anim) {
        setVisibility(View.VISIBLE);
    }

    public void leave(boolean anim) {
        setVisibility(View.GONE);
    }

    private ViewGroup mLContainer, mRContainer;
    private int mHeight;
    private Drawable mDividerDrawable;
    /**
     * Reused on every draw rather than allocated inside onDraw.
     */
    private Rect mRect = new Rect();
}
