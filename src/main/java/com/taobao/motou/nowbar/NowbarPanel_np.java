/*
 * Slides a single container child horizontally for the nowbar animation. updatePercent moves the
 * container left by its own width times (1 - percent), so 0 puts it a full width to the left and 1
 * leaves it in place. getDynamicWidth reports that width so the background view can place its
 * matching edge.
 */
package com.taobao.motou.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class NowbarPanel_np extends LinearLayout {

    //region member and init

    private ViewGroup mContainerView;

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarPanel_np(Context context) {
        super(context);
        constructor();
    }

    public NowbarPanel_np(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarPanel_np(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The first child must be a ViewGroup. Both methods below dereference it, so they fail if
        // called before inflation finishes.
        mContainerView = (ViewGroup) getChildAt(0);
    }

    //endregion

    //region anim

    public void updatePercent(float percent) {
        // Example: a width of 400 and a percent of 0.5 give translationX -200. The width is 0
        // before layout, so calls made that early do not move the container.
        mContainerView.setTranslationX(-getDynamicWidth() * (1 - percent));
    }

    public int getDynamicWidth() {

        return mContainerView.getWidth();
    }

    //endregion
}
