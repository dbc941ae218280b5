/*
 * Shows one tip dialog, mute or DRM, chosen by the TYPE_KEY string extra of the launching intent.
 * The activity finishes itself when that dialog's button is pressed or the dialog is cancelled. A
 * static map records which dialog types are up, so other code can call isShowing(type) before
 * launching another copy. A missing or unknown type shows nothing and leaves the activity open.
 */
package com.taobao.motou.common.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.taobao.motou.common.R;
import com.taobao.motou.common.dialog.BackgroundDialog;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.share.util.ResUtils;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class DialogActivity extends BaseActivity{

    public static final String TYPE_KEY = "dialog_type";
    public static final String DIALOG_TYPE_MUTE = "mute";
    public static final String DIALOG_TYPE_DRM = "drm";

    /**
     * Shared by all instances. An entry is put when a dialog is shown and removed on button or
     * cancel, so a type absent from the map reads as not showing.
     */
    private static Map<String, Boolean> mDilogTypeStatus = new HashMap<>();
    private static boolean mIsShowing = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       Intent intent = getIntent();
       if(intent != null) {
           String type = intent.getStringExtra(TYPE_KEY);
           if(DIALOG_TYPE_MUTE.equals(type)) {
               showMuteTip();
           } else if(DIALOG_TYPE_DRM.equals(type)) {
               showDrmTip();
           }
       }
    }


    public static boolean isShowing(String type) {
        Boolean isshowing = mDilogTypeStatus.get(type);
        // A missing key gives null, which is reported as false instead of being unboxed.
        return isshowing == null ? false : isshowing;
    }

    private void showMuteTip() {
        // Marked before show(), so isShowing reports true as soon as the dialog is requested.
        mDilogTypeStatus.put(DIALOG_TYPE_MUTE, true);
        final BackgroundDialog dialog = new BackgroundDialog(this);
        dialog.setBackground(R.drawable.mute_tip_bg);
        dialog.setTitle(R.string.mute_title);
        dialog.setMessage(R.string.mute_msg);
        dialog.setNeutralText(R.string.i_known);
        dialog.setNeutralTextColor(ResUtils.getColor(R.color.app_main_color));
        dialog.setNeutralListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finish() closes the host activity together with the dialog; the status entry is
                // cleared in the same click.
                finish();
                mDilogTypeStatus.remove(DIALOG_TYPE_MUTE);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // This parameter shadows the outer dialog but refers to the same dialog being
                // cancelled.
                dialog.dismiss();
                finish();
                mDilogTypeStatus.remove(DIALOG_TYPE_MUTE);
            }
        });
        dialog.show();
    }

    public void showDrmTip() {

        // Same flow as the mute tip, using AppDialog without a background image and with a
        // left-aligned message.
        mDilogTypeStatus.put(DIALOG_TYPE_DRM, true);
        final AppDialog dialog = new AppDialog(this);
        dialog.setTitle(R.string.drm_dlg_title);
        dialog.setMessage(R.string.drm_dlg_msg);
        dialog.setNeutralText(R.string.i_known);
        dialog.setNeutralTextColor(ResUtils.getColor(R.color.app_main_color));
        dialog.setMessageGravity(Gravity.LEFT);
        dialog.setNeutralListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                mDilogTypeStatus.remove(DIALOG_TYPE_DRM);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancel follows the same path as the button: dismiss, finish, then clear the DRM
                // entry.
                dialog.dismiss();
                finish();
                mDilogTypeStatus.remove(DIALOG_TYPE_DRM);
            }
        });
        dialog.show();
    }


}
