/*
 * A placeholder for an empty list that switches its icon, message and retry control between three
 * looks: no results, no network and server error. onFinishInflate builds the child views once, and
 * both setContentType and setOnRetryClickListener rely on those views. Tied to a fragment's
 * lifecycle, it shows the no-network look when the fragment view is created, listens for
 * connectivity changes and stops listening when the view is destroyed. Losing the connection shows
 * the no-network look but keeps the caller's chosen type, which comes back once any connection is
 * reported.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class EmptyResultView extends LinearLayout implements UiAppDef.IFragmentEvtListener {

    private ImageView mIconTip;
    private TextView mTextTip;
    private TextView mRetry;
    /**
     * Last type a caller passed to setContentType; reapplied whenever connectivity reports anything other
     * than NONE.
     */
    private int mContentType = CONTENT_NO_RESULT;

    public static final int CONTENT_NO_RESULT = 0;
    public static final int CONTENT_NO_NETWORK = 1;
    public static final int SERVER_EXCEPTION = 2;

    /**
     * Keeps the child layout from being inflated a second time if onFinishInflate runs again.
     */
    private boolean mOnFinishInflateCalled;

    /**
     * Custom message for the no-result look; when it is null or empty, the default string resource
     * is shown.
     */
    private String mEmptyTipText;

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType which) {
            if (which != ConnectivityMgr.ConnectivityType.NONE) {
                setContentType(mContentType);
            } else {
                // setContentType overwrites mContentType, so the caller's type is saved and put
                // back. Without this, a later reconnect would keep showing the no-network look.
                int contentType = mContentType;
                setContentType(CONTENT_NO_NETWORK);
                mContentType = contentType;
            }
        }
    };

    public EmptyResultView(Context context) {
        super(context);
    }

    public EmptyResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
            inflate(getContext(), R.layout.search_empty_result, this);
            mIconTip = (ImageView) findViewById(R.id.icon_tip);
            mTextTip = (TextView) findViewById(R.id.text_tip);
            mRetry = (TextView) findViewById(R.id.retry);
        }
    }

    public void setContentType(final int contentType) {
        mContentType = contentType;
        if (contentType == CONTENT_NO_NETWORK) {
            mIconTip.setImageResource(R.drawable.network_exception);
            mTextTip.setText(getResources().getString(R.string.no_network));
            mRetry.setVisibility(View.GONE);
        } else if (contentType == CONTENT_NO_RESULT) {
            mIconTip.setImageResource(R.drawable.no_result);
            if (TextUtils.isEmpty(mEmptyTipText)) {
                mTextTip.setText(getResources().getString(R.string.search_no_result));
            } else {
                mTextTip.setText(mEmptyTipText);
            }
            mRetry.setVisibility(View.GONE);
        } else {
            mIconTip.setImageResource(R.drawable.network_exception);
            mTextTip.setText(getResources().getString(R.string.network_exception));
            mRetry.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyTip(final String tip) {
        // Only stored here; it shows on the next setContentType call for the no-result look.
        this.mEmptyTipText = tip;
    }

    public void setOnRetryClickListener(final OnClickListener listener) {
        mRetry.setOnClickListener(listener);
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        // Forces the no-network look first; the stored type comes back on the first callback that
        // reports a connection.
        mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
    }

    @Override
    public void onFragmentPause(BaseFragment f) {
    }

    @Override
    public void onFragmentResume(BaseFragment f) {
    }
}
