package com.yunos.tvhelper.ui.app.dialog;

public class DlgDef {

    /**
     * AppDlg carries the id through a dismiss as its ordinal.
     */
    public enum DlgBtnId {
        /**
         * Order matters: the ordinal travels through a dismiss, so inserting a value shifts the
         * later ids.
         */
        POSITIVE,
        NEGATIVE,
        THIRD
    }

    public interface IDlgBtnsClickListener {
        void onDlgBtnClicked(DlgBtnsView view, DlgBtnId btnId, Object att);
    }

    public interface IAppDlgListener {
        void onBtnClicked(AppDlg dlg, DlgBtnId btnId, Object att);
        void onCancelled(AppDlg dlg);
    }
}
