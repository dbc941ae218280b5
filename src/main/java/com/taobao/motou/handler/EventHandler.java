/*
 * Routes clicks on the user-center screen to the matching action, and reaches the host activity
 * only through the fragment given to the constructor. onClick dispatches on the clicked view's id.
 * Device and feature rows carry their model in the view tag, which is handed to onDeviceClick or
 * onFeatureClick. Feature items of type INTERNAL go on to handleToolClick, which picks a screen
 * from the item key. Once release has cleared the fragment, or the fragment has no activity,
 * onClick returns before any action runs.
 */
package com.taobao.motou.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.taobao.motou.activity.SettingActivity;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.app.widget.GuideDialog;
import com.taobao.motou.common.photo.PhotoDirActivity;
import com.taobao.motou.fragment.UserCenterFragment;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.AppUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public final class EventHandler implements View.OnClickListener {
    private static final String TAG = "EventHandler";
    private static final String FAQ_URL = "https://fez.alicdn.com/wow/tvact/act/magiccast?spm=a1zap.8214580.0.0.2ae940c5hscYC2";

    /**
     * The only route to the host activity, held until release sets it to null.
     */
    private UserCenterFragment mUserCenterFragment;

    public EventHandler(UserCenterFragment fragment) {
        mUserCenterFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Checked once up front, so no branch below runs without a host activity, including finish
        // for the back button.
        Activity activity = getActivity();
        if (activity == null) {
            LogEx.w(TAG, "The attached activity is null");
            return;
        }

        final int id = view.getId();
        if (R.id.user_center_back == id) {
            activity.finish();
        } else if (R.id.user_center_setting == id) {
            SettingActivity.open(activity);
        } else if (R.id.user_center_tuition == id) {
            // Assumes the host activity is a BaseActivity; any other activity type throws
            // ClassCastException at this cast.
            BaseActivity baseActivity = (BaseActivity) activity;
            // Opens the control screen with the guide video id read through SupportApiBu, the
            // tuition title string, and the source label "user".
            UiApiBu.trunk().openControl(baseActivity, SupportApiBu.api().orange().motou().guideVid, baseActivity.getString(R.string.user_center_tuition), "user");
        } else if (R.id.user_center_add_device == id) {
            BaseActivity baseActivity = (BaseActivity) activity;
            UiApiBu.dongle().openNewDeviceEntry(baseActivity);
        } else if (R.id.user_center_device == id) {
            // Device rows store their LocalDevice as the view tag; any other tag, including null,
            // makes the click do nothing.
            Object object = view.getTag();
            if (object instanceof LocalDevPublic.LocalDevice) {
                onDeviceClick((LocalDevPublic.LocalDevice) object);
            }
        } else if (R.id.user_center_feature_item == id) {
            Object object = view.getTag();
            if (object instanceof FeatureItem) {
                onFeatureClick((FeatureItem) object);
            }
        } else if (R.id.user_center_faq == id) {
            onFAQClick();
        }
    }

    /**
     * Binds the tapped device when it differs from the current selection, then opens the control
     * screen with empty arguments. When nothing is selected yet, getCurrentSelectDevice returns
     * null, so no bind happens but the control screen still opens.
     */
    private void onDeviceClick(final LocalDevPublic.LocalDevice device) {
        if (null == device) {
            return;
        }
        final LocalDevPublic.LocalDevice deivce2 = LocalDevApiBu.api().getCurrentSelectDevice();
        // Uses LocalDevice.equals, so a device that matches on uuid, or on deviceName or ip when
        // uuids are missing, counts as already selected and is not bound again.
        if (null != deivce2 && !deivce2.equals(device)) {
            // 如果不是当前连接的设备，则切换
            LocalDevApiBu.api().bindDevice(device);
        }

        if (null != getActivity()) {
            BaseActivity activity = (BaseActivity) getActivity();
            UiApiBu.trunk().openControl(activity, "", "");
        }
    }

    /**
     * Only items whose type is exactly INTERNAL are acted on; every other type is dropped without
     * logging.
     */
    private void onFeatureClick(final FeatureItem itemData) {
        if (null == itemData) return;

        if ("INTERNAL".equals(itemData.type)) {
            handleToolClick(itemData);
        }
    }

    private void onFAQClick() {
        if (null != getActivity()) {
            UiApiBu.trunk().openExtBrowser(getActivity(), FAQ_URL);
        } else {
            LogEx.w(TAG, "onFAQClick : activity is null!");
        }
    }

    /**
     * The key checks are separate ifs, not else-if. SCAN and MIRRORING must match case exactly,
     * while PHOTO is matched ignoring case, so a key of "photo" also opens the photo directory.
     */
    private void handleToolClick(final FeatureItem itemData) {
        final Activity activity = getActivity();
        if (null == activity) {
            LogEx.w(TAG, "handleToolClick activity is null!");
            return;
        }

        if ("SCAN".equals(itemData.key)) {
            //扫码投屏
            UiApiBu.trunk().openQrcode(activity, null);
        }

        // 投屏直播
        if ("MIRRORING".equals(itemData.key)) {
            UiApiBu.trunk().openMiracast(activity, "tool_miracast");
        }

        // 看照片
        if ("PHOTO".equalsIgnoreCase(itemData.key)) {
            PhotoDirActivity.open(activity);
        }
    }

    /**
     * Starts the target app when the item is marked installed, otherwise sends the user to the
     * market for itemData.pkg. It is called from the positive button of showDialog.
     */
    private void handleFeatureClick(final FeatureItem itemData) {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        if (itemData.isTargetAppInstalled) {
            Intent _intent = getLaunchIntent(itemData);
            if (null != _intent) {
                // startActivity can throw, for example ActivityNotFoundException when no activity
                // handles the intent, so the failure is only logged.
                try {
                    activity.startActivity(_intent);
                } catch (Throwable th) {
                    LogEx.w(TAG, "launch target app fail:" + th.getMessage());
                }
            } else {
                LogEx.w(TAG, "Cannot get launch intent");
            }
        } else {
            goToMarket(itemData.pkg);
        }
    }

    /**
     * Prefers an intent built from androidUrl, kept only when PackageManager resolves an activity
     * for it, and otherwise falls back to the package's launch intent. Example: androidUrl set but
     * unresolvable and pkg set gives getLaunchIntentForPackage(pkg). Returns null for a null item,
     * when both fields are empty, or when neither step yields an intent.
     */
    private Intent getLaunchIntent(final FeatureItem itemData) {
        if (null == itemData) {
            return null;
        }

        PackageManager pkgMgr = LegoApp.ctx().getPackageManager();
        Intent intent = null;

        if (!TextUtils.isEmpty(itemData.androidUrl)) {
            Intent urlIntent = new Intent();
            // A failure while parsing or resolving is logged and leaves intent null, so the
            // package fallback below still runs.
            try {
                urlIntent.setData(Uri.parse(itemData.androidUrl));
                if (null != pkgMgr.resolveActivity(urlIntent, PackageManager.GET_RESOLVED_FILTER)) {
                    intent = urlIntent;
                }
            } catch (Throwable th) {
                LogEx.w(TAG, "resolve activity fail:" + th.getMessage());
            }
        }

        if (null == intent && !TextUtils.isEmpty(itemData.pkg)) {
            try {
                intent = pkgMgr.getLaunchIntentForPackage(itemData.pkg);
            } catch (Throwable th) {
                LogEx.w(TAG, "get launch intent fail:" + th.getMessage());
            }
        }
        return intent;
    }

    private static final String MARKET_SCHEMA = "market://details?id=";

    private void goToMarket(final String packageName) {
        AppUtil.goToMarket(packageName);
    }

    /**
     * Returns true only when getPackageInfo finds the package; an empty name or
     * NameNotFoundException gives false.
     */
    private boolean isAppInstalled(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = LegoApp.ctx().getPackageManager();
        try {
            return null != pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows a GuideDialog for the feature, and does nothing if the activity is gone or finishing.
     * The negative button stores true under the item key in the version preferences before
     * dismissing. The positive button runs handleFeatureClick first, then dismisses.
     */
    private void showDialog(final FeatureItem aFeatureModel) {
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        final GuideDialog dialog = new GuideDialog(activity);
        dialog.setData(aFeatureModel);
        dialog.setPositiveText(R.string.user_center_cast_screen);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpMgr.getInst().versionSp().edit().putBoolean(aFeatureModel.key, true).apply();
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFeatureClick(aFeatureModel);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private Activity getActivity() {
        return (null == mUserCenterFragment) ? null : mUserCenterFragment.getActivity();
    }

    /**
     * After this call getActivity yields null, so every later click and dialog request returns
     * early.
     */
    public void release() {
        mUserCenterFragment = null;
    }
}
