/*
 * Frame layout that derives one side from the other using a ratio in percent, set from XML
 * attributes or setRatio. In width-driven mode the height becomes width * 100 / ratio; otherwise
 * the width becomes height * 100 / ratio. A ratio of 0, the XML default, leaves measuring to the
 * normal frame rules.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class RatioLayout extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    public RatioLayout(Context context) {
        super(context);
        constructor(null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(attrs);
    }

    private void constructor(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RatioLayout);
            // The default of 0 turns the ratio off; XML values are used as given, unlike in
            // setRatio.
            mRatio = arr.getInt(R.styleable.RatioLayout_ratio, 0);
            mIsWH = arr.getBoolean(R.styleable.RatioLayout_w_h, true);
            arr.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The derived side is forced only when the driving side is exact and positive. For
        // example, ratio 150 and an exact width of 300 give an exact height of 200; integer
        // division truncates, so a width of 301 also gives 200.
        if (mRatio > 0) {
            if (mIsWH) {
                if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    if (width > 0) {
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width*100/mRatio, MeasureSpec.EXACTLY);
                    }
                }
            } else {
                if (MeasureSpec.EXACTLY == MeasureSpec.getMode(heightMeasureSpec)) {
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    if (height > 0) {
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(height*100/mRatio, MeasureSpec.EXACTLY);
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(int ratio, boolean isWH) {
        // Out-of-range values are clamped: zero or less means 1:1 (100), 1 to 9 becomes 10, and
        // anything above 1000 becomes 1000.
        if (ratio <= 0) {
            ratio = 100;
        } else if (ratio < 10) {
            ratio = 10;
        } else if (ratio > 1000) {
            ratio = 1000;
        }

        this.mRatio = ratio;
        this.mIsWH = isWH;

        // This makes the new ratio apply in the next measure pass.
        requestLayout();
    }

    private int mRatio; // ratio as 100's factor
    private boolean mIsWH; // true: width/height, false: height/width
}
