/*
 * A title-bar image button whose on/off state is the selected flag of its own view. isOn reads
 * that flag and toggle flips it, and neither has any effect on state before the view exists.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.view.View;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.trunk.R;

public class TitleElem_flashlight extends TitleElem_imgbtn {

    // ===========================================================
    // Override
    // ===========================================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setImg(R.drawable.ic_flashlight_selector);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private String tag() {
        return LogEx.tag(this);
    }

    public boolean isOn() {
        // Without a view there is no state, so this reports off.
        return stat().haveView() ? view().isSelected() : false;
    }

    public void toggle() {
        // A toggle made without a view is dropped, not remembered for later.
        if (stat().haveView()) {
            view().setSelected(!view().isSelected());
        }
    }
}
