/*
 * Back button in the titlebar. It shows either an icon given through setCustomizedBackImg or a
 * back icon that matches the titlebar style. A click forwards to the host activity's
 * onBackPressed.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

public class TitleElem_back extends TitleElem_imgbtn {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * -1 means no custom icon. It is read only in onViewCreated, so a custom icon shows only if it
     * is set before the view is created.
     */
    private int mBackImgId = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);

        TitlebarFragment t = titlebar();
        // With no custom icon, a style other than DEFAULT and DARK, or no titlebar, leaves the
        // image unset.
        if (-1 == mBackImgId) {
            if (t != null) {
                if (UiAppDef.TitlebarStyle.DEFAULT == t.style()) {
                    setImg(R.drawable.ic_back_selector);
                } else if (UiAppDef.TitlebarStyle.DARK == t.style()) {
                    setImg(R.drawable.ic_back_dark_selector);
                }
            }
        } else {
            setImg(mBackImgId);
        }

        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setCustomizedBackImg(int resId) {
        AssertEx.logic(resId != -1);
        mBackImgId = resId;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks that arrive after the view is gone are ignored.
            if (!stat().haveView()) {
                return;
            }

            activity().onBackPressed();
        }
    };
}
