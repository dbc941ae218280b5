/*
 * Preference row whose widget is the pref_wgt_text layout. The widget is placed into the base
 * class's container once inflation has finished, and no other behavior is added.
 */
package com.yunos.tvhelper.ui.trunk.view.pref;

import android.content.Context;
import android.util.AttributeSet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;

public class PrefItem_text extends PrefItemView {
    // ===========================================================
    // Member
    // ===========================================================
    private boolean mOnFinishInflateCalled;

    // ===========================================================
    // Ctor
    // ===========================================================
    public PrefItem_text(Context context) {
        super(context);
        this.constructor();
    }

    public PrefItem_text(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.constructor();
    }

    public PrefItem_text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.constructor();
    }

    // ===========================================================
    // Override
    // ===========================================================

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The base class's flag is private, so this class needs its own. super.onFinishInflate
        // runs first so that the widget container exists before setWgt. Without this guard, a
        // second call would try to add another widget and trip setWgt's duplicate assertion.
        if (mOnFinishInflateCalled) {
            return ;
        }
        mOnFinishInflateCalled = true;

        setWgt(R.layout.pref_wgt_text);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private String tag() {
        return LogEx.tag(this);
    }

    private void constructor() {
    }
}
