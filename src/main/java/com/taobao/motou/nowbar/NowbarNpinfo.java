/*
 * Lays out a horizontal, vertically centred row that follows fragment lifecycle events and reports
 * clicks. It stores the fragment passed on view creation and drops it on view destruction;
 * showContentView reads that fragment to show or hide its root view. A click on the row itself
 * commits the "nowbar_moviedetail" event through the support API, and resuming the fragment calls
 * startTrack. The class also holds a device bridge fetched when the view is constructed, and a
 * tracking listener that logs tracking results and failures.
 */
package com.taobao.motou.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IDevTrackingListener;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.MetaData;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.Properties;

public class NowbarNpinfo extends LinearLayout implements UiAppDef.IFragmentEvtListener {

    private final static String TAG = "NowbarNpinfo";

    private BaseFragment mFragment;

    private TextView mTextView1;

    //interface to operate device
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * IDevTrackingListener: receives the tracking status of the device client
     */
    IDevTrackingListener mTrackListener = new IDevTrackingListener() {
        @Override
        public void onTrackingResult(DeviceClient client, MetaData data) {
            // Logs under the fixed TAG constant rather than tag(). A result with a valid current
            // URI returns at once.
            Log.i(TAG, "onTrackingResult");

            if (data != null && StrUtil.isValidStr(data.currentUri)) {
                return;
            }
        }

        @Override
        public void onTrackingFailed(DeviceClient client) {
            // A failure is only logged; no state changes.
            Log.i(TAG, "onTrackingFailed");
        }
    };

    public NowbarNpinfo(final Context context) {
        super(context);
        constructor();
    }

    public NowbarNpinfo(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public NowbarNpinfo(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private void constructor() {

        // Orientation and gravity are set in code, so every constructor path gets the same row
        // layout.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookup runs after inflation because the child views exist only once the layout's
        // children have been added. The resource id is spelled norbar_title.
        mTextView1 = (TextView) findViewById(R.id.norbar_title);

        // The listener is attached to the row itself, so the identity check in onClick passes for
        // these clicks.
        setOnClickListener(mClickListener);
    }

    //region param switch
    private void showContentView(boolean show) {

        // Returns without effect before the fragment's view exists or after it is destroyed.
        if (null == mFragment)
            return;

        View view = mFragment.getView();
        if (null == view)
            return;

        // GONE rather than INVISIBLE, so hidden content takes no layout space.
        view.setVisibility(show ? VISIBLE : GONE);
    }

    private void startTrack() {
    }

    //endregion

    //region handle fragment

    @Override
    public void onFragmentViewCreated(final BaseFragment fragment) {

        // The fragment is kept until onFragmentDestroyView clears it, which limits showContentView
        // to the lifetime of the fragment's view.
        mFragment = fragment;
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        mFragment = null;
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
        startTrack();
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
        //NO NEED
    }

    //endregion

    //region handle click event

    //点击事件的监听
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only clicks whose source is this row open the detail.
            if (NowbarNpinfo.this == v) {
                openDetail();

            }
        }

        private void openDetail() {
            // ut
            Properties args = new Properties();
            // The Properties object is empty, so the event carries only its name.
            SupportApiBu.api().ut().commitEvt("nowbar_moviedetail", args);
        }
    };

    //endregion
}
