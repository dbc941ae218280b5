/*
 * Screen for choosing between an entertainment mode and a work mode, with the choice saved in
 * shared preferences under current_mode. initView reads the saved mode to place the check marks.
 * Tapping entertainment switches right away. Tapping work first shows a confirmation dialog; its
 * OK button calls switchMode, which asks the device bridge to open the work mode. Only when that
 * callback reports success, posted to the main thread, is the mode saved, the check marks moved
 * and a prompt shown to launch another app. Back finishes the hosting activity.
 */
package com.taobao.motou.common.fragment;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.motou.common.R;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.funif.ModeChangeCallback;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

public class ModeSwitchFragment extends PageFragment {

    /**
     * The two mode values are the strings stored in preferences and compared in initView,
     * showConfirmDialog and switchMode.
     */
    private final String MODE_ENTERTAINMENT = "entertainment";
    private final String MODE_WORK = "work";
    /**
     * Static handler on the main looper, shared by every instance, used only to move the bridge
     * callback's work onto the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private final String SP_CURRENT_MODE = "current_mode";

    private ImageView mBack;
    private ImageView mEntertainment;
    private View mEntertainmentContainer;
    private ImageView mWork;
    private View mWorkContainer;

    private ImageView mEntertainmentSelected;
    private ImageView mWorkSelected;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // inflate with a non-null root attaches the layout to container and returns container, so
        // the findViewById calls search inside it.
        View view = inflater.inflate(R.layout.fragment_mode_switch, container);
        initView(view);
    }

    private void initView(View view){
        mBack = view.findViewById(R.id.back);
        mEntertainment = view.findViewById(R.id.entertainment);
        mEntertainmentContainer = view.findViewById(R.id.entertainment_container);

        mWork = view.findViewById(R.id.work);
        mWorkContainer = view.findViewById(R.id.work__container);

        mEntertainmentSelected = view.findViewById(R.id.entertainment_selected);
        mWorkSelected = view.findViewById(R.id.work_selected);

        mBack.setOnClickListener(mOnClickListener);
        mEntertainmentContainer.setOnClickListener(mOnClickListener);
        mWorkContainer.setOnClickListener(mOnClickListener);

        // The initial selection is read from the saved mode.
        String currentMode = getCurrentMode();
        // A saved value matching neither mode sets no image here, so the layout's own drawables
        // stay visible.
        if (MODE_ENTERTAINMENT.equals(currentMode)) {
            mEntertainmentSelected.setImageResource(R.drawable.mode_selected);
            mWorkSelected.setImageResource(R.drawable.mode_unselected);
        }else if (MODE_WORK.equals(currentMode)) {
            mEntertainmentSelected.setImageResource(R.drawable.mode_unselected);
            mWorkSelected.setImageResource(R.drawable.mode_selected);
        }
    }

    private String getCurrentMode() {
        // Defaults to entertainment when nothing is saved, so on first use the entertainment check
        // mark is shown.
        return SharedPreferenceUtils.getString(SP_CURRENT_MODE, MODE_ENTERTAINMENT);
    }

    private void showConfirmDialog(final String mode) {
        // Only the work mode gets a confirmation; any other value returns without showing a
        // dialog.
        if (MODE_WORK.equals(mode)) {
            final AppDialog dialog = new AppDialog(activity());
            dialog.setTitle(R.string.go_to_work_title);
            dialog.setMessage(R.string.go_to_work_tip);
            dialog.setPositiveText(R.string.ok);
            dialog.setNegativeText(R.string.cancel);
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // switchMode only sends the request; the saved mode and check marks stay
                    // unchanged until the bridge reports success.
                    switchMode(mode);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void goToDingDing() {
        final BaseActivity activity = activity();
        // Returns without a dialog when the fragment has no activity.
        if (activity == null) {
            return;
        }

        AppDialog appDialog = new AppDialog(activity);
        appDialog.setTitle(R.string.go_to_work_title);
        appDialog.setMessage(R.string.go_to_dd_tip);
        appDialog.setNeutralText(R.string.go_to_dd);
        appDialog.setNeutralTextColor(ResUtils.getColor(R.color.app_main_color));
        // Marked not cancelable, so the dialog offers only its neutral button, which launches an
        // app by its package name.
        appDialog.setCancelable(false);
        appDialog.setNeutralListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.goToApp("com.alibaba.android.rimet");
            }
        });
        appDialog.show();
    }


    /**
     * One listener serves all three clickable views and tells them apart by identity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mEntertainmentContainer) {
                // Entertainment needs no device call, so it is switched without confirmation.
                switchMode(MODE_ENTERTAINMENT);
            }else if (v == mWorkContainer) {
                showConfirmDialog(MODE_WORK);
            }else if (v == mBack) {
                if (activity() != null) {
                    activity().finish();
                }
            }
        }
    };

    /**
     * Entertainment is a local preference write plus a check-mark update. Work goes through
     * openDingMode: on success the preference and check marks change and goToDingDing runs; on
     * failure a toast is shown and the earlier selection stays as it was.
     */
    private void switchMode(final String mode) {
        if (MODE_ENTERTAINMENT.equals(mode)) {
            SharedPreferenceUtils.apply(SP_CURRENT_MODE, MODE_ENTERTAINMENT);
            mEntertainmentSelected.setImageResource(R.drawable.mode_selected);
            mWorkSelected.setImageResource(R.drawable.mode_unselected);
        }else if (MODE_WORK.equals(mode)) {
            DevBridgeManager.getInstance().getDeviceBridge().openDingMode(new ModeChangeCallback() {
                @Override
                public void onChange(final boolean success) {
                    // Posting to the main-looper handler makes the view updates and toast run on
                    // the UI thread, whichever thread delivers the callback.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                SharedPreferenceUtils.apply(SP_CURRENT_MODE, MODE_WORK);
                                mEntertainmentSelected.setImageResource(R.drawable.mode_unselected);
                                mWorkSelected.setImageResource(R.drawable.mode_selected);
                                goToDingDing();
                            }else{
                                ToastUtils.toastShort(R.string.fail_change_mode);
                            }
                        }
                    });
                }
            });
        }
    }

    private void runOnUIThread(Runnable r) {
        mHandler.post(r);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
