/*
 * Base fragment for titlebar elements. It lets a click listener be given before the element's view
 * exists by parking it in mClickListener until onViewCreated applies it. titlebar() reaches the
 * owning page's titlebar, or yields null when there is no page.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import android.os.Bundle;
import android.view.View;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class BaseTitleElem extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    protected TitlebarFragment titlebar() {
        return (null != page() ? page().titlebar() : null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parked listener is applied once and then cleared, so it is held only until the first
        // view exists.
        if (null != mClickListener) {
            setClickListener(mClickListener);
            mClickListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setClickListener(View.OnClickListener l) {

        // A null listener fails the assertion; use the view directly to clear one.
        AssertEx.logic(null != l);

        if (stat().haveView()) {
            view().setOnClickListener(l);
        }
        else {
            mClickListener = l;
        }
    }

    private View.OnClickListener mClickListener;
}
