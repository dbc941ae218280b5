/*
 * Horizontal row that splits its exact width evenly among its children, with a fixed gap between
 * neighbours. onMeasure gives every child zero width and weight 1, and a left margin unless it is
 * the first. With a max item count set, the row is padded with 1 px high filler views so that
 * fewer real items still each take one slot. The count and gap come from attributes or defaults.
 */
package com.yunos.tvhelper.ui.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class GridRowLayout extends LinearLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    private int mMaxItemCnt;
    private int mItemGap;

    public GridRowLayout(Context context) {
        super(context);
        constructor(null);
    }

    public GridRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public GridRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        // TODO setWeightSum
        if (null != attrs) {
            TypedArray ta = getContext()
                .obtainStyledAttributes(attrs, R.styleable.GridRow);

            mItemGap = ta.getDimensionPixelOffset(R.styleable.GridRow_gridRow_itemGap,
                getResources().getDimensionPixelOffset(R.dimen.gridrow_default_item_gap));

            setMaxItemCnt(ta.getInt(R.styleable.GridRow_gridRow_maxItemCnt, 0));

            ta.recycle();
        } else {
            mItemGap = getResources().getDimensionPixelOffset(R.dimen.gridrow_default_item_gap);
            setMaxItemCnt(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        AssertEx.logic("invalid width measure spec:" + MeasureSpec.toString(widthMeasureSpec),
            (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) && (width >= 0));

        // A zero width or an empty row is measured as a plain LinearLayout, with no child
        // adjusted.
        if (width <= 0 || getChildCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mMaxItemCnt > 0) { // specified max item count
            if (getChildCount() < mMaxItemCnt) {
                // no enough items, append null item to right
                for (int i = mMaxItemCnt - getChildCount(); i > 0; --i) {
                    addView(new View(getContext()));
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    lp.height = 1;
                }
            } else {
                // Having more children than the max count is neither padded nor trimmed; only this
                // assertion reports it.
                AssertEx.logic(getChildCount() + " items existed, but declared max item count is "
                    + mMaxItemCnt, (getChildCount() == mMaxItemCnt));
            }

            AssertEx.logic((getChildCount() == mMaxItemCnt));
        }

        for (int i = 0; i < getChildCount(); ++i) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
            // Zero width with equal weights shares the width left after margins. Width 400 with 4
            // items and a gap of 10 gives (400 - 30) / 4 = 92.5 px each.
            lp.width = 0;
            lp.weight = 1.f;
            if (i > 0) {
                lp.leftMargin = mItemGap;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxItemCnt(int maxItemCnt) {
        // Setting the same count again does nothing; a new count triggers a layout pass.
        if (mMaxItemCnt != maxItemCnt) {
            mMaxItemCnt = maxItemCnt;
            requestLayout();
        }
    }
}
