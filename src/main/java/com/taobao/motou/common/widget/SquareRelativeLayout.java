/*
 * Forces the layout to be as tall as it is wide. Width comes from the parent's spec, and that
 * width is then passed as an exact spec for both dimensions, so children are measured inside a
 * square.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 1:1 RelativeLayout
 *
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));


        // getDefaultSize yields the spec size for AT_MOST and EXACTLY but 0 for UNSPECIFIED, so an
        // unbounded width gives a 0 by 0 square.
        int childWidthSize = getMeasuredWidth();
        //高度强制与宽度一致
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childWidthSize, View.MeasureSpec.EXACTLY);
        //重新测量子控件
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
