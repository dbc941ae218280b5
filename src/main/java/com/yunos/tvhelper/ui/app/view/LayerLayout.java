/*
 * Stacked frame whose children are numbered layers that callers show or hide by index. All layers
 * start hidden after inflation. showOneLayer makes one layer visible and hides the rest, while
 * showLayer and hideLayer change a single layer. Layers registered through setGoldenGravityLayers
 * are repositioned on every layout pass.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.HashSet;

/**
 * "golden" gravity layers are centered horizontally and get a quarter of the
 * spare height as top margin
 */
public class LayerLayout extends FrameLayout {
    private String tag() {
        return LogEx.tag(this);
    }

    private HashSet<Integer> mGoldenGravityLayers = new HashSet<Integer>();
    private boolean mOnFinishInflateCalled;

    public LayerLayout(Context context) {
        super(context);
        constructor();
    }

    public LayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public LayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
            // Nothing shows until a show call. The flag stops a repeated onFinishInflate from
            // hiding layers that were already shown.
            hideAllLayers();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mGoldenGravityLayers.isEmpty()) {
            for (int i : mGoldenGravityLayers) {
                LayoutParams lp = (LayoutParams) getLayer(i).getLayoutParams();
                // With the parent measured at 800 px and the layer at 400 px, the top margin is
                // (800-400)/4 = 100. A layer taller than the parent gets a negative margin.
                // Because the params change before super.onLayout, this same pass uses them.
                lp.topMargin = (getMeasuredHeight() - getLayer(i).getMeasuredHeight()) / 4; // TODO least top margin
                lp.gravity = Gravity.CENTER_HORIZONTAL;
            }
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    public void showOneLayer(int idx) {
        int cnt = getChildCount();

        AssertEx.logic((idx < cnt));

        for (int i = 0; i < cnt; ++i) {
            getChildAt(i).setVisibility((i == idx) ? View.VISIBLE : View.GONE);
        }
    }

    public void showLayer(int idx) {
        AssertEx.logic(idx < getChildCount());
        getChildAt(idx).setVisibility(View.VISIBLE);
    }

    public void hideAllLayers() {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; ++i) {
            getChildAt(i).setVisibility(View.GONE);
        }
    }

    public void hideLayer(int idx) {
        AssertEx.logic(idx < getChildCount());
        getChildAt(idx).setVisibility(View.GONE);
    }

    public View getLayer(int idx) {
        return getLayer(idx, View.class);
    }

    public <T extends View> T getLayer(int idx, Class<T> cls) {
        AssertEx.logic(idx < getChildCount());

        // Class.cast throws ClassCastException when the layer is not of the requested type.
        return cls.cast(getChildAt(idx));
    }

    public boolean isLayerVisible(int idx) {
        return View.VISIBLE == getLayer(idx).getVisibility();
    }

    public void setGoldenGravityLayers(int... layers) {
        AssertEx.logic((layers.length > 0));

        for (int i : layers) {
            AssertEx.logic((i < getChildCount()));
            // Indices are kept in a set, so repeats have no effect. Every index must be below the
            // child count, so call this after the layers exist.
            mGoldenGravityLayers.add(i);
        }

        requestLayout();
    }

    private void constructor() {
        // nil
    }
}
