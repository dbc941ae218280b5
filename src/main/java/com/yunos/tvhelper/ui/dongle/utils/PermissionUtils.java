/*
 * Checks the coarse location permission and, when it is missing, shows a dialog asking the user to
 * grant it. OK opens this app's settings page and Cancel finishes the calling activity. The method
 * returns without waiting for the dialog.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.R;

public class PermissionUtils {

    public static boolean checkLocationPermission(final Activity context) {
        if (!PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            final DongleAppDlg dlg = new DongleAppDlg();
            dlg.setCaller(context);
            // Touching outside does not close the dialog, so the user has to pick one of the two
            // buttons.
            dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            dlg.dlgView()
                    .hideTitle()
                    .setMsg(context.getString(R.string.dongle_request_location_tips))
                    .btns()
                    .reset()
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_ok, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                        @Override
                        public void onDlgBtnClicked(DlgBtnsView v, DlgDef.DlgBtnId type, Object cookie) {
                            // The dialog is dismissed first for either button.
                            dlg.dismissIf();
                            if (type == DlgDef.DlgBtnId.POSITIVE) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI uses the calling activity's package name, so
                                // settings opens this app's details page.
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            } else {
                                context.finish();
                            }
                        }
                    })
                    .doInflate();
            dlg.showAsPopup();
        }
        // Returns true whether or not the permission is granted, so the value does not show
        // whether the dialog appeared.
        return true;
    }

}
