/*
 * A frame that inflates a loading layout and loops a Lottie animation loaded from the app's
 * assets. The animation starts on inflate and is restarted or cancelled as the view's own
 * visibility changes. The animation view is hidden or shown as the window's visibility changes.
 */
package com.taobao.motou.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.taobao.motou.common.R;

public class LoadingView extends FrameLayout {
    public LoadingView(@NonNull Context context) {
        super(context);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), R.layout.loading, this);

        LottieAnimationView av = (LottieAnimationView)findViewById(R.id.ball);
        av.setVisibility(View.VISIBLE);
        // Images that the animation JSON refers to are loaded from this assets folder.
        av.setImageAssetsFolder("anim/");
        av.setAnimation("anim/loading_sphere.json");
        av.setRepeatMode(ValueAnimator.RESTART);
        // Integer.MAX_VALUE repeats make the loop run as good as forever.
        av.setRepeatCount(Integer.MAX_VALUE);
        av.playAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The ball view only exists after onFinishInflate has inflated the layout.
        LottieAnimationView av = (LottieAnimationView)findViewById(R.id.ball);
        if (visibility == View.VISIBLE) {
            av.playAnimation();
        } else {
            av.cancelAnimation();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        LottieAnimationView av = (LottieAnimationView)findViewById(R.id.ball);
        // Only toggles the ball's visibility; play and cancel are not called here.
        if (visibility != View.VISIBLE) {
            av.setVisibility(View.GONE);
        } else {
            av.setVisibility(View.VISIBLE);
        }
    }
}
