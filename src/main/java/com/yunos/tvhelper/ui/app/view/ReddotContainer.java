/*
 * Frame that centers its single XML child and overlays a red-dot image near that child's top-right
 * corner. onFinishInflate checks there is exactly one child, centers it and adds the dot view
 * after it, so the dot draws on top. onLayout then moves the dot into place, and showReddot and
 * hideReddot toggle it. The dot starts out visible.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class ReddotContainer extends FrameLayout {

    private String tag() {
        return LogEx.tag(this);
    }

    /*-********************************
     * life cycle
     *********************************/
    public ReddotContainer(Context context) {
        super(context);
        constructor();
    }

    public ReddotContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ReddotContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        AssertEx.logic("should have one and only one child", 1 == getChildCount());

        // The cast assumes the child's params are this frame's LayoutParams, which holds for a
        // child declared inside it in XML.
        mContentView = getChildAt(0);
        ((LayoutParams) mContentView.getLayoutParams()).gravity = Gravity.CENTER;

        mReddotView = new ImageView(getContext());
        mReddotView.setScaleType(ImageView.ScaleType.CENTER);
        mReddotView.setImageResource(R.mipmap.ic_reddot);

        addView(mReddotView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A gone dot is skipped. Otherwise a quarter of the dot sticks out to the right of and
        // above the child: a 16x16 dot with child right 100 and top 20 is laid out at
        // (88,16)-(104,32).
        if (mReddotView.getVisibility() == View.VISIBLE) {
            final int l = mContentView.getRight() - mReddotView.getWidth() * 3/4;
            final int t = mContentView.getTop() - mReddotView.getHeight() / 4;
            mReddotView.layout(l, t, l + mReddotView.getWidth(), t + mReddotView.getHeight());
        }
    }

    private View mContentView;
    private ImageView mReddotView;

    public void showReddot() {
        mReddotView.setVisibility(View.VISIBLE);
    }

    public void hideReddot() {
        // GONE rather than INVISIBLE, so the hidden dot takes no space when the frame measures.
        mReddotView.setVisibility(View.GONE);
    }
}
