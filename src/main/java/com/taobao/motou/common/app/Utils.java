/*
 * Helpers for feature items that point at other apps. They build a request parameter JSON and
 * check whether a package is installed. They also show a guide dialog whose positive button
 * launches the target app, or opens the market for it. Its negative button instead stores true
 * under the item's key in the version shared preferences.
 */
package com.taobao.motou.common.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.app.widget.GuideDialog;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.SysUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";

    private static final String PHONE_BRAND = "phone_brand";
    private static final String PHONE_HUAWEI = "HUAWEI";

    /**
     * Returns a JSON object string. PHONE_BRAND is set to PHONE_HUAWEI only when
     * SysUtils.isHuaWei() and the package check both pass; otherwise the result is the empty
     * object "{}".
     */
    public static String getFeatureReqParams() {

        JSONObject jsonObject = new JSONObject();
        try {
            if (SysUtils.isHuaWei() && SysUtils.isAppInstalled("com.huawei.himovie")) {
                jsonObject.putOpt(PHONE_BRAND, PHONE_HUAWEI);
            }
        } catch (JSONException e) {
            LogEx.w(TAG, "getFeatureReqParams errMsg=" + e.getMessage());
        }

        return jsonObject.toString();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package. The catch leaves
     * packageInfo null, so false is returned and a stack trace is printed.
     */
    public static boolean isInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = LegoApp.ctx().getPackageManager();
            packageInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }


    /**
     * Branches on the item's isTargetAppInstalled flag rather than a fresh package check. When
     * true, the intent from getLaunchIntent is started and the switch is reported; when false, the
     * market is opened for item.pkg.
     */
    private static void handleFeatureClick(Activity activity, final FeatureItem item) {
        if (activity == null) {
            return;
        }

        if (item.isTargetAppInstalled) {
            Intent targetIntent = getLaunchIntent(item);
            if (targetIntent != null) {
                // startActivity can throw, for example when no activity handles the intent. The
                // failure is only logged, and no switch event is sent.
                try {
                    activity.startActivity(targetIntent);
                    sendSwitchAppUT(item.site);
                } catch (Throwable throwable) {
                    LogEx.w(TAG, "launch target app fail:" + throwable.getMessage());
                }
            } else {
                LogEx.w(TAG, "Cannot get launch intent");
            }

        } else {
            AppUtil.goToMarket(item.pkg);
        }
    }


    private static void sendSwitchAppUT(String site) {
        Properties properties = new Properties();
        if(!TextUtils.isEmpty(site)) {
            properties.put("mtrace_site", site);
        }
        UTUtils.sendCommentUt("mtrace_switch_app", properties);
    }

    private static void sendGoToH5UT(String url) {
        Properties properties = new Properties();
        if(!TextUtils.isEmpty(url)) {
            properties.put("url", url);
        }
        UTUtils.sendCommentUt("mtrace_switch_app", properties);
    }

    /**
     * Prefers the androidUrl deep link, kept only when PackageManager resolves an activity for it.
     * Otherwise it falls back to the package's launch intent. Returns null when neither gives an
     * intent, such as when both fields are empty.
     */
    private static Intent getLaunchIntent(FeatureItem item) {
        if (item == null) {
            return null;
        }
        Intent targetIntent = null;
        PackageManager packageManager = LegoApp.ctx().getPackageManager();

        if (!TextUtils.isEmpty(item.androidUrl)) {
            Intent tmpIntent = new Intent();
            try {
                tmpIntent.setData(Uri.parse(item.androidUrl));
                // The intent has data but no explicit action. Resolving it only checks that some
                // activity can handle the URL before the intent is returned.
                ResolveInfo ri = packageManager.resolveActivity(tmpIntent, PackageManager.GET_RESOLVED_FILTER);
                if (ri != null) {
                    targetIntent = tmpIntent;
                }
            } catch (Throwable throwable) {
                LogEx.w(TAG, "resolve activity fail:" + throwable.getMessage());
            }
        }

        // Also reached when URL parsing or resolving threw, because targetIntent is still null
        // then.
        if (targetIntent == null && !TextUtils.isEmpty(item.pkg)) {
            try {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity.
                targetIntent = packageManager.getLaunchIntentForPackage(item.pkg);
            } catch (Throwable throwable) {
                LogEx.w(TAG, "get launch intent fail:" + throwable.getMessage());
            }
        }
        return targetIntent;
    }

    private static void showDialog(final Activity activity, final FeatureItem item) {
        // Skips an activity that is finishing, where attaching a dialog window may fail.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final GuideDialog dialog = new GuideDialog(activity);
        dialog.setData(item);
        dialog.setPositiveText(R.string.go_cast_screen);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() saves asynchronously. Only this button stores the key; the positive
                // button and cancelling do not.
                SpMgr.getInst().versionSp().edit().putBoolean(item.key, true).apply();
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target app or market is started before the dialog is dismissed, and the
                // item's key is not stored on this path.
                handleFeatureClick(activity, item);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
