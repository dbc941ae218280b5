/*
 * Screen that turns screen mirroring on the connected device on or off, above an auto-advancing
 * carousel of two description images. onViewCreated wires the adapter, listeners and indicator
 * dots, and sets the switch from MiracastManager's current state. onResume starts the five-second
 * auto-advance and registers the connectivity listener, and onPause undoes both. A tap on the
 * switch sends a start or stop command through the device bridge, marks a command as in flight and
 * arms a ten-second timeout. Whichever comes first, the connectivity callback or the timeout,
 * clears the flag and redraws the switch from the real state.
 */
package com.taobao.motou.common.miracast;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.occult.OccultUT;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

public class MiracastFragment extends PageFragment {

    private final String TAG = "MiracastFragment";
    /**
     * Address opened in an external browser when the tip text is tapped.
     */
    private final String MIRACAST_TIP_URL = "https://t.cn/E4BfVBi";
    private ViewPager mViewPager;
    private MiracastDescAdapter mAdapter;
    private LinearLayout mIndicatorContainer;

    private FrameLayout mMiracastSwitchContainer;
    private TextView mMiracastSwitch;
    private TextView mMiracastTip;
    private ImageView mBack;
    /**
     * Holds only the command timeout, kept apart from mUIHandler so that
     * removeCallbacksAndMessages(null) never cancels the carousel's auto-advance.
     */
    private Handler mMiracastStatusHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw pager position of the selected page, not an image index; getRealPosition converts it.
     */
    private int mCurrentPosition;
    /**
     * True from a switch tap until the connectivity callback or the timeout; while it is set,
     * further taps are ignored.
     */
    private boolean mIsSendingCommand;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    private MiracastManager mMiracastMgr = MiracastManager.getInstance();
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    public MiracastFragment() {
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        View view = inflater.inflate(R.layout.activity_miracast, container);
        initView(view);
    }

    private void initView(View view) {
        mViewPager = view.findViewById(R.id.viewpager);
        mIndicatorContainer = view.findViewById(R.id.desc_indicator);
        mMiracastSwitchContainer = view.findViewById(R.id.miracast_switch_container);
        mMiracastSwitch = view.findViewById(R.id.miracast_switch);
        mMiracastTip = view.findViewById(R.id.miracast_tip);
        mBack = view.findViewById(R.id.back);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new MiracastDescAdapter(getActivity());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mMiracastTip.setOnClickListener(mOnClickListener);
        mMiracastSwitchContainer.setOnClickListener(mOnClickListener);
        mBack.setOnClickListener(mOnClickListener);
        // The first position is a multiple of IMAGE_COUNT, so the pager opens on image 0, which
        // matches the dot that addIndicator marks as selected.
        mViewPager.setCurrentItem(getFirstPosition());
        addIndicator();
        // The switch starts from the manager's current state, before any callback arrives.
        refreshMiracastStatus(mMiracastMgr.isConnected());
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlay();
        mMiracastMgr.registerListener(mOnMiracastConnectivityListener);
        MiracastUT.sendExposureUT();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlay();
        // Registration and auto-advance run only while the fragment is resumed.
        mMiracastMgr.unregisterListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the views lets the runnables and listeners that check for null do nothing once
        // the view is gone.
        mViewPager = null;
        mIndicatorContainer = null;
        mMiracastSwitchContainer = null;
        mMiracastSwitch = null;
        mMiracastTip = null;
        mBack = null;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MIRACAST;
    }

    private void addIndicator() {
        if (mIndicatorContainer == null) {
            return;
        }

        // Adds one square dot per image; every dot but the last gets a right margin, and dot 0
        // starts selected.
        int indicatorSize = ResUtils.getDimensionPixelSize(R.dimen.sketch_12);
        for (int i = 0; i < MiracastDescAdapter.IMAGE_COUNT; i++) {
            View indicator = new View(getActivity());
            indicator.setBackgroundResource(R.drawable.indicator_selector);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            if (i < MiracastDescAdapter.IMAGE_COUNT - 1) {
                mLayoutParams.rightMargin = ResUtils.getDimensionPixelSize(R.dimen.sketch_24);
            }
            if (i == 0) {
                indicator.setSelected(true);
            }
            mIndicatorContainer.addView(indicator, mLayoutParams);
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (mIndicatorContainer == null) {
                return;
            }
            // mCurrentPosition still holds the previous page here, so the old dot is cleared
            // before the field is overwritten.
            View oldIndicator = mIndicatorContainer.getChildAt(mAdapter.getRealPosition(mCurrentPosition));
            if (oldIndicator != null) {
                oldIndicator.setSelected(false);
            }
            View newIndicator = mIndicatorContainer.getChildAt(mAdapter.getRealPosition(position));
            if (newIndicator != null) {
                newIndicator.setSelected(true);
            }
            mCurrentPosition = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Each time scrolling settles, whether from a swipe or an auto-advance, startPlay
            // restarts the five-second countdown to the next advance.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                startPlay();
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (v == mMiracastSwitchContainer) {
                // Commands need an established device link; without one a toast is shown and
                // nothing is sent.
                if (!mDeviceBridge.isIdcEstablished()) {
                    ToastUtils.toastShort(R.string.dev_disconnect);
                    return;
                }
                LogEx.i(TAG, "miracast is connected=" + mMiracastMgr.isConnected() + "," + "mIsSendingCommand=" + mIsSendingCommand);
                if (mIsSendingCommand) {
                    return;
                }
                mIsSendingCommand = true;
                // Any earlier timeout is dropped and a new ten-second one is armed, so the switch
                // is redrawn from the real state even if no callback arrives.
                mMiracastStatusHandler.removeCallbacksAndMessages(null);
                mMiracastStatusHandler.postDelayed(mMiracastStatusRunnable, 10 * 1000);
                if (!mMiracastMgr.isConnected()) {
                    setMiracastStatus(R.string.opening_miracast, false);
                    mDeviceBridge.startMiracast();
                    MiracastUT.sendStartUT();
                    // Mirroring and the local occult feature are not left running together:
                    // starting mirroring stops occult, shows a toast and reports the close.
                    if (OccultManager.getInstance(getContext()).isLocalOccultRunning()) {
                        OccultManager.getInstance(getContext()).stopOccult();
                        ToastUtils.toastShort("镜像功能打开，关闭电视传音");
                        OccultUT.sendCloseUT();
                    }
                } else {
                    setMiracastStatus(R.string.closing_miracast, true);
                    mDeviceBridge.stopMiracast();
                    MiracastUT. sendCloseUT();
                }
                // Runs after either command.
                mMiracastMgr.syncSystemInfo();
            } else if (v == mBack) {
                getActivity().finish();
            } else if (v == mMiracastTip) {
                UiApiBu.trunk().openExtBrowser(activity, MIRACAST_TIP_URL);
            }
        }
    };

    private MiracastManager.OnMiracastConnectivityListener mOnMiracastConnectivityListener = new MiracastManager.OnMiracastConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // A connectivity change ends the in-flight command: it cancels the pending timeout and
            // unblocks taps.
            mMiracastStatusHandler.removeCallbacksAndMessages(null);
            mIsSendingCommand = false;
            refreshMiracastStatus(isConnected);
        }
    };

    private void setMiracastStatus(int resId, boolean isMiracastRunning) {
        if (mMiracastSwitch == null) {
            return;
        }
        mMiracastSwitch.setText(resId);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a square of
        // the sketch_44 size.
        int bounds = ResUtils.getDimensionPixelSize(R.dimen.sketch_44);
        // The icon shows what a tap will do next: the close icon while mirroring runs, the open
        // icon otherwise.
        Drawable drawable = isMiracastRunning ? ResUtils.getDrawable(R.drawable.ic_close_miracast) :  ResUtils.getDrawable(R.drawable.ic_open_miracast);
        drawable.setBounds(0, 0, bounds, bounds);
        mMiracastSwitch.setCompoundDrawables(drawable, null, null, null);
    }

    private void refreshMiracastStatus(boolean isConnected) {
        if (mMiracastSwitch != null) {
            mMiracastSwitch.setEnabled(true);
        }
        if (isConnected) {
            setMiracastStatus(R.string.close_miracast, isConnected);
        } else {
            setMiracastStatus(R.string.open_miracast, isConnected);
        }
    }


    /**
     * Timeout fallback: it clears the in-flight flag and shows the switch for whatever state the
     * manager reports.
     */
    private Runnable mMiracastStatusRunnable = new Runnable() {
        @Override
        public void run() {
            mIsSendingCommand = false;
            if (mMiracastMgr.isConnected()) {
                setMiracastStatus(R.string.close_miracast, true);
            } else {
                setMiracastStatus(R.string.open_miracast, false);
            }
        }
    };

    private void startPlay() {
        // Cancelling first keeps at most one advance pending, however often startPlay is called.
        stopPlay();
        mUIHandler.postDelayed(mLoopPlay, 5 * 1000);
    }

    private void stopPlay() {
        mUIHandler.removeCallbacks(mLoopPlay);
    }

    private Runnable mLoopPlay = new Runnable() {
        @Override
        public void run() {
            if (mViewPager == null) {
                return;
            }
            // Guard against overflow at the top position: 2147483647 % 2 is 1, so the pager jumps
            // to 1073741822 + 1 + 1 = 1073741824, which is image 0, the image that follows image
            // 1.
            if (mCurrentPosition == Integer.MAX_VALUE) {
                int offset = mCurrentPosition % MiracastDescAdapter.IMAGE_COUNT;
                mViewPager.setCurrentItem(getFirstPosition() + offset + 1, true);
            } else {
                mViewPager.setCurrentItem(mCurrentPosition + 1,true);
            }
        }
    };

    // Start near the middle of the endless pager, aligned to the first image
    private int getFirstPosition() {
        // Integer division does the alignment: 2147483647 / 2 = 1073741823, / 2 = 536870911, * 2 =
        // 1073741822, which is image 0.
        return Integer.MAX_VALUE / 2 / MiracastDescAdapter.IMAGE_COUNT * MiracastDescAdapter.IMAGE_COUNT;
    }
}
