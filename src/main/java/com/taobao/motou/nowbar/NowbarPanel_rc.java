/*
 * Shows a remote-control button that opens a controller screen for the current fragment's
 * activity. The fragment arrives through onFragmentViewCreated and is cleared in
 * onFragmentDestroyView, and clicks are ignored while none is held. A click first commits the
 * "nowbar_rc" event, then asks the dongle API to open its remote, and falls back to the remote
 * group screen when that call returns false. getBtnWidth reports the button's measured width.
 */
package com.taobao.motou.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarPanel_rc extends FrameLayout
        implements UiAppDef.IFragmentEvtListener {

    private BaseFragment mFragment;

    //interface to operate device
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private ImageView mRcView;

    private String tag() {
        return LogEx.tag(this);
    }

    public NowbarPanel_rc(Context context) {
        super(context);
        constructor();
    }

    public NowbarPanel_rc(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarPanel_rc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain an ImageView with id nowbar_rc. mClickListener is a field
        // initializer, so it is already set when inflation calls this method.
        mRcView = (ImageView) findViewById(R.id.nowbar_rc);
        mRcView.setOnClickListener(mClickListener);
    }

    public int getBtnWidth() {
        // This is the measured width, so it is 0 until the first measure pass.
        return mRcView.getMeasuredWidth();
    }

    //region handle fragment

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {

        mFragment = fragment;
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {

        mFragment = null;
    }

    //endregion

    //region handle button click event

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks before the fragment's view exists or after it is destroyed do nothing, since
            // both open calls below need its activity.
            if (null == mFragment) {
                return;
            }

            if (R.id.nowbar_rc == v.getId()) {

                // ut
                SupportApiBu.api().ut().commitEvt("nowbar_rc", null);

                // A true result means the dongle path handled the request, so the remote group
                // screen opens only as a fallback.
                if (UiApiBu.dongle().openRC(mFragment.activity()))
                    return;

                UiApiBu.rc().openRcGroup(mFragment.activity());

            } else {

                // Only nowbar_rc receives this listener, so any other id reaches
                // AssertEx.logic(false).
                AssertEx.logic(false);
            }
        }
    };

    //endregion
}
