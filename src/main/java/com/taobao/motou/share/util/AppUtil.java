package com.taobao.motou.share.util;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.motou.share.R;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class AppUtil {
    private static final String TAG = "AppUtil";

    private static Context mContext;
    private static Application mApp;

    public static final String PACKAGE_YK = "com.youku.phone";
    public static final String PACKAGE_DINGDING = "com.alibaba.android.rimet";

    private static final String MARKET_SCHEMA = "market://details?id=";

    /**
     * Keeps both the Application and its application context; the latter is the one used to start
     * activities in startActivity and both goToApp methods.
     */
    public static void setContext(Application context) {
        mApp = context;
        mContext = context.getApplicationContext();
    }

    public static Application getApp() {
        return mApp;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static void openAppSettingActivity(Activity context) {
        if (context == null) {
            LogEx.w(TAG, "The caller is null");
            return;
        }
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("quick_motou" + DebugUtils.getSchemeSuffix()).authority("app_settings");
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        context.startActivity(intent);
    }

    public static void startActivity(Intent intent) {
        if (intent != null) {
            // A non-activity context can only start an activity in a new task, so mContext needs
            // this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Any exception, including ActivityNotFoundException when nothing handles the
                // intent, is printed and swallowed here, so callers never see it.
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LogEx.w(TAG, "startActivity : intent is null!");
        }
    }


    public static void goToMarket(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Uri uri = Uri.parse(MARKET_SCHEMA + packageName);
            try {
                if (SysUtils.isSamsung()) {
                    goToSamsungMarket(packageName);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } catch (Throwable e) {
                LogEx.w(TAG, "go to market fail:" + e.getMessage());
            }
        }
    }

    public static void goToApp(String actionUri, String appFullName) {
        // actionUri must be non-null, because Uri.parse sits outside the try block.
        final Uri uri = Uri.parse(actionUri);

        try {
            // With no action set, matching relies on the data URI alone. If starting fails, a
            // toast names appFullName when it is non-empty.
            final Intent intent = new Intent();
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogEx.w(TAG, "goToApp errMsg=" + e.getMessage());
            if (!TextUtils.isEmpty(appFullName)) {
                String toast = ResUtils.getString(R.string.launch_failed, appFullName);
                ToastUtils.toastShort(toast);
            }
        }
    }

    public static void goToApp(String packageName) {
        // Installed apps start through their launcher intent. Any failure while launching is only
        // logged, with no market fallback.
        if (SysUtils.isAppInstalled(packageName)) {
            try {
                PackageManager pckMgr = mContext.getPackageManager();
                Intent appStartIntent = pckMgr.getLaunchIntentForPackage(packageName);
                mContext.startActivity(appStartIntent);
            } catch (Exception err) {
                LogEx.w(TAG, err);
            }
        }
        else {
            goToMarket(packageName);
        }
    }

    private static void goToSamsungMarket(String packageName) {
        // Opens the store's main activity by explicit class name, with the package appended to a
        // query URL. It goes through startActivity, so it gets the new-task flag and its failures
        // are printed there.
        Uri uri = Uri.parse("https://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName);
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);
        try{
            AppUtil.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
