/*
 * Text button labelled with the close string; a click finishes the host activity unless the
 * element no longer has a view.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;

public class TitleElem_close extends TitleElem_text {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);
        // The label is set after super, so the base class has already bound the view and applied
        // its style color.
        setText(getString(R.string.close));
        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!stat().haveView()) {
                return;
            }

            activity().finish();
        }
    };
}
