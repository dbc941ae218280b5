/*
 * FrameLayout that, once inflated from XML, adds a full-size ImageView holding the
 * loading_animation drawable and starts it running. Window visibility controls the animation: any
 * value other than VISIBLE stops it and VISIBLE starts it again. Only onFinishInflate creates the
 * child, so an instance built purely in code has no ImageView, and the helpers skip it.
 */
package com.taobao.motou.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yunos.tvhelper.ui.app.R;

public class CircleLoadingViewGray extends FrameLayout {

    /**
     * Stays null until inflation finishes; every later use checks for null first.
     */
    ImageView mLadingView;

    public CircleLoadingViewGray(Context context) {
        super(context);
    }

    public CircleLoadingViewGray(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleLoadingViewGray(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLadingView = new ImageView(getContext());
        mLadingView.setImageResource(R.drawable.loading_animation);
        // Start the animation.
        AnimationDrawable drawable = (AnimationDrawable) mLadingView.getDrawable();
        if (drawable != null) {
            drawable.start();
        }

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mLadingView, lp);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both stop the animation, so it does not keep running while hidden.
        if(visibility != VISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    private void startAnimation() {
        // The null and instanceof checks make calls before inflation, or with a static drawable,
        // do nothing.
        if(mLadingView != null && mLadingView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mLadingView.getDrawable()).start();
        }
    }

    private void stopAnimation() {
        if(mLadingView != null && mLadingView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) mLadingView.getDrawable()).stop();
        }
    }
}
