/*
 * Shows app-wide tip dialogs and a device-not-found prompt. The mute and DRM tips each launch
 * DialogActivity with a "dialog_type" extra naming the tip, and skip the launch when
 * DialogActivity reports that type as already showing, so repeated calls open no second copy. The
 * device prompt is an AppDialog bound to the given activity.
 */
package com.taobao.motou.common.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taobao.motou.common.R;
import com.taobao.motou.common.activity.DialogActivity;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.share.util.AppUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;

    public class DialogUtil {

    public static void tryShowMuteTip () {
        if(DialogActivity.isShowing("mute")) {
            return;
        }

        // Built on the application context, so it can be called from code that holds no activity;
        // the extra value must match the type string checked above.
        Intent dialogIntent = new Intent(LegoApp.ctx(), DialogActivity.class);
        dialogIntent.putExtra("dialog_type", "mute");
        AppUtil.startActivity(dialogIntent);
    }

    public static void tryShowDrmTip() {
        if(DialogActivity.isShowing("drm")) {
            return;
        }

        Intent dialogIntent = new Intent(LegoApp.ctx(), DialogActivity.class);
        dialogIntent.putExtra("dialog_type", "drm");
        AppUtil.startActivity(dialogIntent);
    }

    public static void showDevNotFound(final Activity activity) {
        // A null activity shows nothing, since the dialog needs an owning window.
        if(activity == null) {
            return;
        }

        final AppDialog dialog = new AppDialog(activity);
        dialog.setTitle(R.string.dev_not_found);
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.connect);
        dialog.setMessage(R.string.dev_not_found_tip);

        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UiApiBu.trunk().openDeviceList(activity);
            }
        });

        dialog.show();
    }
 }
