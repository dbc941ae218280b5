/*
 * Shows the app_dlg layout as a popup and turns a button press into a dismissal. A click becomes a
 * normal dismiss whose arg1 holds the button's ordinal and whose obj holds its attachment. When
 * the popup is dismissed, these are decoded back into a DlgBtnId for the listener's onBtnClicked,
 * and any other kind of dismissal is reported as onCancelled. The listener must be set while the
 * popup is still READY.
 */
package com.yunos.tvhelper.ui.app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

public class AppDlg extends PopupBase {
    private String tag() {
        return LogEx.tag(this);
    }
    private DlgDef.IDlgBtnsClickListener mBtnsClickListener;
    private DlgDef.IAppDlgListener mDlgListener;

    public AppDlg() {
        mBtnsClickListener = new DlgDef.IDlgBtnsClickListener() {
            @Override
            public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object att) {
                // Only clicks from this dialog's own button row are expected here.
                AssertEx.logic(dlgView().btns() == view);

                final PopupDef.PopupDismissParam p = PopupDef.PopupDismissParam.createNormal();
                // arg1 is an int, so the button is stored by ordinal and turned back into its id
                // with values()[arg1] on dismissal.
                p.arg1 = btnId.ordinal();
                p.obj = att;

                AppDlg.this.dismissIf(p);
            }
        };
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.app_dlg, container);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();

        // Buttons set on the row before showing become views here; doInflate then locks the row
        // against further changes.
        view(AppDlgView.class).btns().setClickListener(mBtnsClickListener).doInflate();
    }

    @Override
    protected void onPopupDismissedIf(final PopupDef.PopupDismissParam p) {
        super.onPopupDismissedIf(p);

        if (null != mDlgListener) {
            // Normal dismissals come only from the button click path above, so arg1 holds a valid
            // button ordinal.
            if (p.isNormalDismiss()) {
                mDlgListener.onBtnClicked(this, DlgDef.DlgBtnId.values()[p.arg1], p.obj);
            } else {
                mDlgListener.onCancelled(this);
            }
        }
    }

    public AppDlgView dlgView() {
        return view(AppDlgView.class);
    }

    public AppDlg setDlgListener(DlgDef.IAppDlgListener l) {
        // The listener can be changed only before the popup moves past READY.
        AssertEx.logic("unexpected stat: " + getPopupStat(), PopupDef.PopupStat.READY == getPopupStat());
        mDlgListener = l;
        return this;
    }
}
