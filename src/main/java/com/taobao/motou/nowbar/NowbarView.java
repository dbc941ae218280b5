/*
 * Receives fragment lifecycle events, of which only view creation acts: it calls setPositive with
 * both flags false, which requests a redraw. The resume, pause and destroy callbacks, the
 * constructor helper and computeScroll add nothing beyond the frame's defaults.
 */
package com.taobao.motou.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarView extends FrameLayout implements UiAppDef.IFragmentEvtListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarView(Context context) {
        super(context);
        constructor();
    }

    public NowbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

    }

    //region handle fragment

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {

        // Both arguments are false, meaning the non-positive state with no animation. setPositive
        // reads neither argument and only invalidates.
        setPositive(false, false);
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {

    }

    //endregion

    //region param switch
    private void setPositive(boolean positiveOrNavive, boolean anim) {
        // invalidate schedules a redraw, and during that draw pass computeScroll runs again.
        invalidate();
    }


    //endregion

    private void constructor() {

    }
}
