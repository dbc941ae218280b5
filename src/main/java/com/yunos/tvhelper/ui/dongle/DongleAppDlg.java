/*
 * Popup that uses the dongle_app_dlg layout as its content and keeps the soft keyboard hidden
 * while it is open. Callers prepare it and then reach the dialog content through dlgView. The
 * content-created and show hooks add nothing to the base behavior.
 */
package com.yunos.tvhelper.ui.dongle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.dialog.AppDlgView;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;

public class DongleAppDlg extends PopupBase {
    // ===========================================================
    // Override / Inherit
    // ===========================================================
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dongle_app_dlg, container);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view) {

    }

    @Override
    public void prepare(PopupDef.PopupOpt opt) {
        super.prepare(opt);

        // Set after super.prepare(opt) so the base options are applied first.
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard closed whenever this popup window
        // takes focus.
        getPopuWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();
    }

    // ===========================================================
    // APIs
    // ===========================================================
    public AppDlgView dlgView() {
        // Returns the popup content typed as AppDlgView, so callers can set it up.
        return view(AppDlgView.class);
    }

    // ===========================================================
    // Internal / Helper
    // ===========================================================
    private String tag() {
        return LogEx.tag(this);
    }
}
