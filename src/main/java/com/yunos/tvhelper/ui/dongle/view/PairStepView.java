/*
 * A single pairing-step row that inflates pair_step_item into itself after XML inflation. It shows
 * one of four states by switching the visibility of an index label, a loading spinner, a result
 * icon and a retry label. setStepDesc and setStatus use the child views, so they work only after
 * onFinishInflate has run. An instance built in code is never inflated and keeps null fields. A
 * tap on the retry label is passed to RetryCallback.onPassword.
 */
package com.yunos.tvhelper.ui.dongle.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.widget.CircleLoadingViewGray;
import com.yunos.tvhelper.ui.dongle.R;

public class PairStepView extends FrameLayout {
    private Context mCtx;
    private TextView mTvStepDesc;
    private TextView mTvStepIndex;
    private TextView mTvStepRetry;
    private ImageView mIvStepResult;
    private CircleLoadingViewGray mClvView;
    private RetryCallback mRetryCallback;

    /**
     * INIT shows the index number, START the spinner, DONE the success icon, and ERROR the warning
     * icon together with the retry label.
     */
    public enum STEP_STATUS {
        INIT,
        START,
        DONE,
        ERROR
    }

    public PairStepView(Context context) {
        super(context);
        mCtx = context;
    }

    public PairStepView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
    }

    public PairStepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCtx = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is attached to this view, so the step's children appear after any children
        // declared in XML.
        LayoutInflater.from(getContext()).inflate(R.layout.pair_step_item, this);
        initView(this);
    }

    private void initView(View view) {
        mTvStepDesc = (TextView) view.findViewById(R.id.tv_step_desc);
        mTvStepIndex = (TextView) view.findViewById(R.id.tv_step_index);
        mTvStepRetry = (TextView) view.findViewById(R.id.tv_step_retry);
        mTvStepRetry.setOnClickListener(mOnClickListener);
        mIvStepResult = (ImageView) view.findViewById(R.id.iv_step_result);
        mClvView = (CircleLoadingViewGray) view.findViewById(R.id.clv_step_loading);
    }

    /**
     * Each branch sets the visibility of all four children, so any status can follow any other.
     * DONE and ERROR both use color_pair_step_ok for the description; a status that matches no
     * branch changes nothing.
     */
    public void setStatus(STEP_STATUS status) {
        if (status == STEP_STATUS.INIT) {
            mTvStepDesc.setTextColor(mCtx.getResources().getColor(R.color.color_pair_step_normal));
            mTvStepIndex.setVisibility(VISIBLE);
            mClvView.setVisibility(INVISIBLE);
            mIvStepResult.setVisibility(INVISIBLE);
            mTvStepRetry.setVisibility(INVISIBLE);
        } else if (status == STEP_STATUS.START) {
            mTvStepDesc.setTextColor(mCtx.getResources().getColor(R.color.color_pair_step_normal));
            mTvStepIndex.setVisibility(INVISIBLE);
            mClvView.setVisibility(VISIBLE);
            mIvStepResult.setVisibility(INVISIBLE);
            mTvStepRetry.setVisibility(INVISIBLE);
        } else if (status == STEP_STATUS.DONE) {
            mTvStepDesc.setTextColor(mCtx.getResources().getColor(R.color.color_pair_step_ok));
            mTvStepIndex.setVisibility(INVISIBLE);
            mClvView.setVisibility(INVISIBLE);
            mIvStepResult.setImageResource(R.drawable.check_success);
            mIvStepResult.setVisibility(VISIBLE);
            mTvStepRetry.setVisibility(INVISIBLE);
        } else if (status == STEP_STATUS.ERROR) {
            mTvStepDesc.setTextColor(mCtx.getResources().getColor(R.color.color_pair_step_ok));
            mTvStepIndex.setVisibility(INVISIBLE);
            mClvView.setVisibility(INVISIBLE);
            mIvStepResult.setImageResource(R.drawable.check_warning);
            mIvStepResult.setVisibility(VISIBLE);
            mTvStepRetry.setVisibility(VISIBLE);
        }
    }

    /**
     * The index text is visible only in INIT; in every other status the spinner or icon takes its
     * place.
     */
    public void setStepDesc(String index, String desc) {
        mTvStepIndex.setText(index);
        mTvStepDesc.setText(desc);
    }

    /**
     * setRetryCallback must be called before the retry label can be tapped, because the callback
     * is used without a null check.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mRetryCallback.onPassword();
        }
    };

    public void setRetryCallback(RetryCallback callback) {
        mRetryCallback = callback;
    }

    /**
     * This view calls only onPassword; onConnect and onCertify are left for other callers.
     */
    public interface RetryCallback {
        void onConnect();

        void onCertify();

        void onPassword();
    }
}
