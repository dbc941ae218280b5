/*
 * Placeholder whose single text shows a no-content message while any connection exists and a
 * no-network message otherwise. onFinishInflate inflates the text child once. Fragment lifecycle
 * callbacks then drive it: the text is initialised when the fragment view is created, and
 * ConnectivityMgr is listened to until that view is destroyed.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class EmptyView extends FrameLayout implements UiAppDef.IFragmentEvtListener {
    private String tag() {
        return LogEx.tag(this);
    }

    private boolean mOnFinishInflateCalled;

    private TextView mTextView;

    public EmptyView(Context context) {
        super(context);
        constructor();
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;

            inflate(getContext(), R.layout.empty_view, this);
            mTextView = (TextView) getChildAt(0);
        }
    }

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        // This call starts the text at no-network, and later changes arrive through the registered
        // listener. mTextView must already be inflated, so the view has to come from XML before
        // this callback runs.
        mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        // This pairs with the registration in onFragmentViewCreated, so the manager stops holding
        // this listener and, through it, this view.
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType newType) {
            if (newType != ConnectivityMgr.ConnectivityType.NONE) {
                // Any connection type other than NONE counts as online.
                mTextView.setText(R.string.empty_nocontent);
            } else {
                mTextView.setText(R.string.empty_no_network);
            }
        }
    };

    private void constructor() {
    }
}
