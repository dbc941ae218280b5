/*
 * A text view that draws a small filled dot, in the summary color, beside its first line of text.
 * The constructor loads the dot color and size from resources and reserves a left padding so the
 * text starts to the right of the dot. onDraw lets the normal text render first and then paints
 * the dot on top.
 */
package com.yunos.tvhelper.ui.dongle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.yunos.tvhelper.ui.dongle.R;

public class TipsView extends AppCompatTextView {

    private int mDotColor;
    private int mDotSize;
    private int mPaddingLeft;
    private Paint mPaint;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDotColor = getResources().getColor(R.color.color_summary);
        mDotSize = getResources().getDimensionPixelSize(R.dimen.dongle_tips_dot_size);
        mPaddingLeft = getResources().getDimensionPixelSize(R.dimen.dongle_tips_padding_left);
        mPaint = new Paint();
        mPaint.setColor(mDotColor);
        // setPadding replaces all four sides, so any top, right or bottom padding from XML
        // attributes is reset to zero.
        setPadding(mPaddingLeft,0,0,0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getLineCount() is 0 while no layout exists, and this guard keeps drawDot from dividing
        // by zero.
        if (getLineCount() > 0) {
            drawDot(canvas);
        }
    }

    private void drawDot(Canvas canvas) {
        // dot is centered vertically within the first line
        int lineheight = getHeight() / getLineCount();
        // The dot's centre is at x = mDotSize with radius mDotSize/2, so a size of 8 spans x
        // 4..12. The y centre is half of the average line height: a 120px view with 3 lines gives
        // 40, so y = 20.
        canvas.drawCircle(mDotSize, lineheight / 2, mDotSize / 2, mPaint);
    }
}
