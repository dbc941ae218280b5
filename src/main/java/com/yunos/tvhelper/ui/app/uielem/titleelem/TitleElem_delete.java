/*
 * Image button that shows the delete icon. It attaches no click listener itself, so a caller has
 * to attach one through setClickListener for it to act.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class TitleElem_delete extends TitleElem_imgbtn {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);
        setImg(R.drawable.ic_delete_selector);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
