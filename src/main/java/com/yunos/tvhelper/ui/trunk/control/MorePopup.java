/*
 * Builds the playback "more" popup. When its content is created, it shows or hides the settings,
 * mirroring, mode, speed and occult rows according to device and player capabilities, then wires
 * them to two click listeners: one for navigation and speed, one for the occult switch. A speed
 * choice is sent to the device bridge as a ratio, and a 100 ms handler loop repaints the
 * highlighted option until the popup is dismissed. A switch tap shows a spinner, asks
 * OccultManager to start or stop, and is resolved by the connectivity callback or an 8 second
 * timeout, both through refreshOccultStatus. A static flag carries the last known occult state
 * into the next popup.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.motou.common.activity.MiracastActivity;
import com.taobao.motou.common.activity.ModeSwitchActivity;
import com.taobao.motou.common.app.widget.OccultDialog;
import com.taobao.motou.common.occult.OccultUT;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.dev.util.CompatUtils;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.share.util.ToastUtils;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.view.MySwitch;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.DeviceSettingActivity;

public class MorePopup extends PopupBase {
    private static final String TAG = "MorePopup";
    /**
     * Cast to Activity when opening other screens, so the popup must be built with an Activity
     * context.
     */
    private Context mCtx;
    private View mSettingWrapper;
    private View mSeparation;
    private View mSpeedWrapper;
    private View mMiracastWrapper;
    private View mOccultWrapper;
    private View mModeWrapper;
    private View mSeparationOccult;
    /**
     * Read only in onContentViewCreated, together with mIsLive, to decide whether the speed row
     * and its separator are shown.
     */
    private boolean mShowSpeed;
    IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Speed as a percentage, for example 125 for 1.25x. It is seeded from the player when the
     * content is created and changed by speed taps; occult may only start when it is exactly 100.
     */
    private int mTargetSpeed;
    private boolean mIsLive;
    private TextView[] mSpeedTextViews = new TextView[5];
    /**
     * True while an occult start or stop is pending, so repeated switch taps are ignored. It is
     * cleared by the connectivity callback or the timeout.
     */
    private boolean mInExecuteCmd = false;
    private MySwitch mOccultSwitch;
    private OccultManager mOccultManager;
    private SharedPreferences mOccultPreferences;
    private ProgressBar mOccultProgressBar;
    private String mCurVid;
    /**
     * Static, so it outlives this popup and the next instance sets its switch from the last known
     * occult state.
     */
    private static boolean mOccultChecked = false;

    /**
     * Parallel to mSpeeds: the view at index i selects mSpeeds[i], so both arrays and
     * mSpeedTextViews must keep five entries in the same order.
     */
    private int[] mSpeedIDs = {
            R.id.vc_speed_80, R.id.vc_speed_100, R.id.vc_speed_125, R.id.vc_speed_150, R.id.vc_speed_200
    };

    private int[] mSpeeds = {80, 100, 125, 150, 200};

    /**
     * Repaints the highlight every 100 ms and reposts itself until loopSpeed(false) removes it.
     */
    private Runnable loopSpeedRunable = new Runnable() {
        @Override
        public void run() {
            setSpeed();
            mHandler.postDelayed(this, 100);
        }
    };

    private OccultManager.OnOccultConnectivityListener mOnOccultConnectivityListener = new OccultManager.OnOccultConnectivityListener() {
        public void onConnectivityChanged(boolean connected) {
            // Clearing the pending flag first lets the switch accept taps again once a change is
            // reported.
            mInExecuteCmd = false;
            refreshOccultStatus(connected);
        }
    };

    private View.OnClickListener mOccultListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!mDeviceBridge.isIdcEstablished()) {
                ToastUtils.toastShort(com.taobao.motou.common.R.string.dev_disconnect);
                return;
            }
            // Occult is refused unless playback is at normal speed, and the switch is forced back
            // off.
            if (mTargetSpeed != 100) {
                mOccultSwitch.setChecked(false);
                ToastUtils.toastShort(com.taobao.motou.common.R.string.occult_warn1);
                return;
            }
            // The first tap ever only records the first-use flag and shows the confirmation
            // dialog; the dialog's positive button performs the actual start.
            if (mOccultPreferences.getBoolean("firstUse", true)) {
                SharedPreferences.Editor mEditor = mOccultPreferences.edit();
                mEditor.putBoolean("firstUse", false);
                mEditor.commit();
                showDialog(mCtx);
            } else {
                if (mInExecuteCmd) {
                    return;
                }
                mInExecuteCmd = true;
                mOccultProgressBar.setVisibility(View.VISIBLE);
                mOccultSwitch.setVisibility(View.INVISIBLE);
                // Drops every pending callback on this handler, including the speed-highlight loop
                // and any earlier timeout, before arming the 8 second timeout.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mOccultTimeoutRunnable, 8 * 1000);

                // Not connected means this tap turns occult on; connected means it turns it off.
                if (!mOccultManager.isConnected()) {
                    //在投屏的时候不能启动电视传音
                    if (MiracastManager.getInstance().isConnected()) {
                        ToastUtils.toastShort("镜像投屏中，不支持打开电视传音");
                        mOccultProgressBar.setVisibility(View.INVISIBLE);
                        mOccultSwitch.setVisibility(View.VISIBLE);
                        mOccultSwitch.setChecked(false);
                        mInExecuteCmd = false;
                        return;
                    }
                    mOccultChecked = true;
                    // The listener is registered before startOccult so the outcome reaches
                    // refreshOccultStatus.
                    mOccultManager.registerListener(mOnOccultConnectivityListener);
                    mOccultManager.startOccult();
                    OccultUT.sendStartUT();
                } else {
                    mOccultChecked = false;
                    mOccultManager.stopOccult();
                    OccultUT.sendCloseUT();
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Navigation rows open their screen; any other clicked view is treated as a speed
            // option.
            if (v == mSettingWrapper) { //open setting activity
                DeviceSettingActivity.open((Activity) mCtx);
            }else if (v == mMiracastWrapper) {
                MiracastActivity.open((Activity)mCtx, "more_miracast");
            }else if (v == mModeWrapper) {
                ModeSwitchActivity.open((Activity)mCtx);
            } else {
                // Speed changes are blocked while occult runs locally. The return skips dismissIf,
                // so the popup stays open.
                if (mOccultManager.isLocalOccultRunning()) {
                    ToastUtils.toastShort("电视传音中，暂不支持开启倍速");
                    return;
                }
                for (int i = 0; i < mSpeedTextViews.length; i++) {
                    if (mSpeedTextViews[i] == v) {
                        // Example: tapping the fourth option sets 150 and sends 1.5f to the
                        // device.
                        mTargetSpeed = mSpeeds[i];
                        mDeviceBridge.setPlaySpeed(mTargetSpeed * 1.0f / 100);
                    }
                }
            }
            dismissIf();
        }
    };

    public MorePopup(Context ctx, boolean showSpeed) {
        mCtx = ctx;
        mShowSpeed = showSpeed;
    }

    /**
     * Must be called before the content view is created, because mIsLive is only read there.
     */
    public void setLive(boolean isLive){
        mIsLive = isLive;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.vc_more_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        mSettingWrapper = contentView.findViewById(R.id.vc_more_setting_wrapper);
        mSeparation = contentView.findViewById(R.id.vc_more_separation);
        mSpeedWrapper = contentView.findViewById(R.id.vc_speed_wrapper);
        mMiracastWrapper = contentView.findViewById(R.id.vc_miracast_wrapper);
        mOccultWrapper = contentView.findViewById(R.id.vc_occult_wrapper);
        mModeWrapper = contentView.findViewById(R.id.mode_wrapper);
        mOccultSwitch = (MySwitch) contentView.findViewById(R.id.occult_switch);
        mOccultProgressBar = (ProgressBar) contentView.findViewById(R.id.occult_progressbar);
        mSeparationOccult = contentView.findViewById(R.id.vc_occult_separation);
        mOccultManager = OccultManager.getInstance(mCtx);

        if(MiracastManager.getInstance().isSupportMiracast()){
            mMiracastWrapper.setVisibility(View.VISIBLE);
        } else {
            mMiracastWrapper.setVisibility(View.GONE);
        }

        // The mode row appears only when the selected device reports a model with the expected
        // prefix and the bridge reports support for the mode feature. A missing device or missing
        // system info leaves model null and hides the row.
        String model = null;
        if (LocalDevApiBu.api().getCurrentSelectDevice() != null
                && LocalDevApiBu.api().getCurrentSelectDevice().getSystemInfo() != null) {
            model = LocalDevApiBu.api().getCurrentSelectDevice().getSystemInfo().getModel();
        }
        if (TextUtils.isEmpty(model) || !model.startsWith("MagicCast_M18C")
                || !DevBridgeManager.getInstance().getDeviceBridge().isSupport("supportDingMode", 1)) {
            mModeWrapper.setVisibility(View.GONE);
        } else {
            mModeWrapper.setVisibility(View.VISIBLE);
        }

        if (mOccultManager.isSupportOccult()) {
            mOccultWrapper.setVisibility(View.VISIBLE);
            mSeparationOccult.setVisibility(View.VISIBLE);
        } else {
            mOccultWrapper.setVisibility(View.GONE);
            mSeparationOccult.setVisibility(View.GONE);
        }

        if (!CompatUtils.currentIsOwnDevice()) {
            mSettingWrapper.setVisibility(View.GONE);
        } else {
            mSettingWrapper.setVisibility(View.VISIBLE);
        }

        if (mShowSpeed && !mIsLive) {
            mSeparation.setVisibility(View.VISIBLE);
            mSpeedWrapper.setVisibility(View.VISIBLE);
        } else {
            mSpeedWrapper.setVisibility(View.GONE);
            mSeparation.setVisibility(View.GONE);
        }

        // Listeners are attached to all five options even when the speed row is hidden.
        for (int i = 0; i < mSpeedTextViews.length; i++) {
            mSpeedTextViews[i] = (TextView) contentView.findViewById(mSpeedIDs[i]);
            mSpeedTextViews[i].setOnClickListener(onClickListener);
        }

        // Converts the player's ratio to a percentage, so 1.25 becomes 125. A speed not in
        // mSpeeds, such as 110, leaves no option highlighted.
        mTargetSpeed = Math.round(mDeviceBridge.getPlayerPlaySpeed() * 100);
        setSpeed();
        loopSpeed(true);

        mSettingWrapper.setOnClickListener(onClickListener);
        mMiracastWrapper.setOnClickListener(onClickListener);
        mModeWrapper.setOnClickListener(onClickListener);
        mOccultSwitch.setOnClickListener(mOccultListener);
        // Holds the first-use flag that the switch listener reads.
        mOccultPreferences = mCtx.getSharedPreferences("occult", Activity.MODE_PRIVATE);
        Log.e(TAG, "setChecked:" +mOccultChecked);
        // Restores the switch from the static flag rather than querying OccultManager.
        mOccultSwitch.setChecked(mOccultChecked);
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam params) {
        super.onPopupDismissedIf(params);
        // Stops the highlight loop so it no longer touches this popup's views after dismissal.
        loopSpeed(false);
    }

    private void loopSpeed(boolean bStart) {
        // Removing first means that calling this twice with true never leaves two loops running.
        mHandler.removeCallbacks(loopSpeedRunable);
        if (bStart) {
            mHandler.postDelayed(loopSpeedRunable, 100);
        }
    }

    private void setSpeed() {
        // Highlights the option whose value equals mTargetSpeed and paints the rest in the normal
        // title colour.
        for (int i = 0; i < mSpeedTextViews.length; i++) {
            if (mTargetSpeed == mSpeeds[i]) {
                mSpeedTextViews[i].setTextColor(mCtx.getResources().getColor(R.color.delete_select));
            } else {
                mSpeedTextViews[i]
                        .setTextColor(mCtx.getResources().getColor(R.color.textcolor_video_title));
            }
        }
    }

    /**
     * Confirmation for first-time occult use. Cancelling unchecks the switch; confirming starts
     * occult directly, without the spinner or the timeout.
     */
    private void showDialog(Context context) {
        final OccultDialog dialog = new OccultDialog(context);
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOccultSwitch.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the device link is down, the dialog stays open so the user can retry or
                // cancel.
                if (!mDeviceBridge.isIdcEstablished()) {
                    ToastUtils.toastShort(com.taobao.motou.common.R.string.dev_disconnect);
                    return;
                }
                if (!mOccultManager.isConnected()) {
                    mOccultChecked = true;
                    mOccultSwitch.setChecked(true);
                    mOccultManager.registerListener(mOnOccultConnectivityListener);
                    mOccultManager.startOccult();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Ends the pending state: it shows the switch, hides the spinner, and syncs both the switch
     * and the static flag to the reported state.
     */
    private void refreshOccultStatus(boolean connected) {
        Log.e(TAG, "refreshOccultStatus connect:" +connected);
        mOccultSwitch.setVisibility(View.VISIBLE);
        mOccultProgressBar.setVisibility(View.INVISIBLE);
        if (connected) {
            mOccultChecked = true;
            if (!mOccultSwitch.isChecked()) {
                mOccultSwitch.setChecked(true);
            }
        } else {
            mOccultChecked = false;
            if (mOccultSwitch.isChecked()) {
                mOccultSwitch.setChecked(false);
            }
            // On disconnect, a local occult session that is still running is also stopped.
            if (mOccultManager.isLocalOccultRunning()) {
                Log.d("MorePopup", "before stopOccult");
                mOccultManager.stopOccult();
                Log.d("MorePopup", "after stopOccult");
            }
        }
    }

    /**
     * Posted 8 seconds after each switch tap and not removed by the connectivity callback, so it
     * also runs after a reported change. It re-reads the connection state and applies it to the
     * switch.
     */
    private Runnable mOccultTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            mInExecuteCmd = false;
            refreshOccultStatus(mOccultManager.isConnected());
        }
    };

}
