/*
 * FAQ button in the titlebar. It shows the FAQ icon, and a click opens FAQ_URL in an external
 * browser through UiApiBu.trunk() and then hides the soft keyboard. A dialog field and listener
 * are kept alongside; the listener dismisses and forgets the dialog on any button press or on
 * cancel.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;

public class TitleElem_faq extends TitleElem_imgbtn {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstState) {
        super.onViewCreated(view, savedInstState);
        setImg(R.mipmap.ic_statusbar_faq);
        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Null-checked, and the field is cleared, so a second call does nothing.
     */
    private void dismissDlg() {
        if (mDlg != null) {
            mDlg.dismissIf();
            mDlg = null;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            // Without a context the input method service below cannot be reached.
            if (getContext() == null) {
                return;
            }
            final String url = FAQ_URL;

            UiApiBu.trunk().openExtBrowser(getActivity(), url);

            // The keyboard is hidden using this element's window token. Any failure here is only
            // printed, so the browser launch above still stands.
            try {
                if (getView() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private AppDlg mDlg;
    private DlgDef.IAppDlgListener mDlgListener = new DlgDef.IAppDlgListener() {
        @Override
        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object outEvt) {
            // Every button id ends in the same dismissal.
            if (DlgDef.DlgBtnId.POSITIVE == btnId) {
            } else if (DlgDef.DlgBtnId.NEGATIVE == btnId) {
            } else {
            }

            dismissDlg();
        }

        @Override
        public void onCancelled(AppDlg dlg) {
            // Cancel is handled as a negative button press with no event.
            onBtnClicked(dlg, DlgDef.DlgBtnId.NEGATIVE, null);
        }
    };

    static final String FAQ_URL = "https://help.example/tv/faq";

}
