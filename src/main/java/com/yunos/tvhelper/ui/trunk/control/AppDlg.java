/*
 * Popup whose content is inflated from the dongle_app_dlg layout and which keeps the soft keyboard
 * hidden once prepared. Callers reach the content as an AppDlgView through dlgView.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.dialog.AppDlgView;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.trunk.R;

public class AppDlg extends PopupBase {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.dongle_app_dlg, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {

    }

    @Override
    public void prepare(final PopupDef.PopupOpt opt) {
        super.prepare(opt);

        // Once the base preparation has run, the soft keyboard is kept hidden whenever this popup
        // has focus.
        this.getPopuWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();
    }

    /**
     * The content must actually be an AppDlgView; the lookup is typed by the requested class.
     */
    public AppDlgView dlgView() {
        return view(AppDlgView.class);
    }


}
