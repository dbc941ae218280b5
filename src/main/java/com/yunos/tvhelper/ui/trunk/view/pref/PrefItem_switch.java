/*
 * Preference row with an on/off switch bound to a boolean in PrefMgr under the row's prefKey. The
 * switch starts from the stored value, a click anywhere on the row toggles it, and each change is
 * written back while a fragment is attached.
 */
package com.yunos.tvhelper.ui.trunk.view.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.view.MySwitch;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.utils.pref.PrefMgr;

public class PrefItem_switch extends PrefItemView {

    // ===========================================================
    // Member
    // ===========================================================
    private boolean mOnFinishInflateCalled;

    // ===========================================================
    // Ctor
    // ===========================================================

    public PrefItem_switch(Context context) {
        super(context);
        this.constructor();
    }

    public PrefItem_switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.constructor();
    }

    public PrefItem_switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.constructor();
    }

    // ===========================================================
    // Override
    // ===========================================================

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mOnFinishInflateCalled) {
            return ;
        }
        mOnFinishInflateCalled = true;

        setWgt(R.layout.pref_wgt_switch);
        // key() asserts that a prefKey attribute was given, so a switch row without one fails
        // here.
        wgt(MySwitch.class).setChecked(PrefMgr.getInst().getBoolean(key()));
        // The change listener is attached after the initial setChecked, so loading the stored
        // value does not write it straight back.
        wgt(MySwitch.class).setOnCheckedChangeListener(mOnCheckedChanged);
    }

    @Override
    protected void onPrefItemClicked() {
        super.onPrefItemClicked();
        // Toggling fires mOnCheckedChanged, which stores the new value; for example, a stored
        // false becomes true in PrefMgr after one click.
        wgt(MySwitch.class).toggle();
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private String tag() {
        return LogEx.tag(this);
    }

    private void constructor() {
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChanged = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes made while no fragment is attached move the switch but are not stored.
            if (null != mFragment) {
                PrefMgr.getInst().setBoolean(key(), isChecked);
            }
        }
    };
}
