package com.yunos.tvhelper.ui.app.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

/**
 * Base of every activity: runs runtime-permission requests. A request whose permission is held
 * finishes at once. Otherwise its description, when it has one, is shown first with a cancel and a
 * request button; then the system asks. onFinished gets the params back unchanged, and its flag
 * tells whether the permission was granted.
 */
public class BasePermissionActivity extends FragmentActivity {

    private static class PendingReq {
        final UiAppDef.IPermissionReq mReq;
        final Object[] mParams;

        PendingReq(UiAppDef.IPermissionReq req, Object[] params) {
            mReq = req;
            mParams = params;
        }
    }

    /**
     * Requests waiting for the system's answer, keyed by request code. Each is removed when its
     * answer comes.
     */
    private SparseArray<PendingReq> mPendingReqs = new SparseArray<>();
    private int mLastReqCode;

    private String tag() {
        return LogEx.tag(this);
    }

    public void commitPermissionReq(final UiAppDef.IPermissionReq req, final Object... params) {
        AssertEx.logic(null != req);
        AssertEx.logic(StrUtil.isValidStr(req.getExpectedPermission()));
        LogEx.i(tag(), "permission: " + req.getExpectedPermission());

        // Already held: finish as granted without any dialog.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, req.getExpectedPermission())) {
            req.onFinished(this, true, params);
            return;
        }

        final String desc = req.getPermissionDescription();
        if (!StrUtil.isValidStr(desc)) {
            requestPermission(req, params);
            return;
        }

        // The buttons carry PermissionUiOp attachments, which the listener below tests instead of
        // button ids.
        final AppDlg dlg = new AppDlg();
        dlg.setCaller(this);
        dlg.prepare();
        dlg.dlgView().hideTitle().setMsg(desc).btns()
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.cancel, UiAppDef.PermissionUiOp.CANCEL)
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.permission_request, UiAppDef.PermissionUiOp.REQUEST)
                .setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
        dlg.setDlgListener(new DlgDef.IAppDlgListener() {
            @Override
            public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object att) {
                if (UiAppDef.PermissionUiOp.REQUEST == att) {
                    requestPermission(req, params);
                } else {
                    req.onFinished(BasePermissionActivity.this, false, params);
                }
            }

            @Override
            public void onCancelled(AppDlg dlg) {
                // Dismissing the description counts as refused, the same as the cancel button.
                req.onFinished(BasePermissionActivity.this, false, params);
            }
        });
        dlg.showAsPopup();
        // Without a window yet the description cannot show: the system asks at once.
        if (PopupDef.PopupStat.SHOW != dlg.getPopupStat()) {
            requestPermission(req, params);
        }
    }

    private void requestPermission(UiAppDef.IPermissionReq req, Object[] params) {
        // Request codes of an activity's own requests must fit in 16 bits.
        mLastReqCode = (mLastReqCode + 1) & 0xff;
        mPendingReqs.put(mLastReqCode, new PendingReq(req, params));
        // One permission is asked per request, so the first entry of the result is the answer.
        ActivityCompat.requestPermissions(this, new String[]{req.getExpectedPermission()}, mLastReqCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PendingReq pending = mPendingReqs.get(requestCode);
        // Codes that requestPermission did not place have nothing to finish here.
        if (null == pending) {
            return;
        }
        // Removed first, so a new request started from onFinished finds the code free.
        mPendingReqs.remove(requestCode);
        // An interrupted request comes back with no result: not granted.
        boolean granted = grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0];
        LogEx.i(tag(), "permission: " + pending.mReq.getExpectedPermission() + ", granted: " + granted);
        pending.mReq.onFinished(this, granted, pending.mParams);
    }
}
