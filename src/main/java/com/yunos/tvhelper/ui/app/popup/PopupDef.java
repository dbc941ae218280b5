package com.yunos.tvhelper.ui.app.popup;

public class PopupDef {

    public enum PopupStat {
        IDLE,
        READY,
        SHOW
    }

    public interface IPopupCancelEvtListener {
        void onPopupCancelEvt();
    }

    /**
     * Options given to PopupBase.prepare. By default a popup closes on an outside tap or the back
     * key, dims what lies behind it, and uses the default dialog animation (-1).
     */
    public static class PopupOpt {
        public boolean mCloseOnTouchOutside = true;
        public boolean mNeedMask = true;
        public int mAnimStyle = -1;

        /**
         * Returns this so that options can be chained onto a new PopupOpt.
         */
        public PopupOpt setCloseOnTouchOutside(boolean closeOnTouchOutside) {
            mCloseOnTouchOutside = closeOnTouchOutside;
            return this;
        }
    }

    /**
     * Why a popup went away: a normal dismiss (a button, with arg1 and obj as its payload) or a
     * cancel (outside tap, back key, system).
     */
    public static class PopupDismissParam {
        private final boolean mNormal;
        /**
         * arg1 and obj start as 0 and null and are only set by whoever handles the dismiss.
         */
        public int arg1;
        public Object obj;

        private PopupDismissParam(boolean normal) {
            mNormal = normal;
        }

        /**
         * Every instance is built through createNormal or createCancelled, because the constructor
         * is private.
         */
        public static PopupDismissParam createNormal() {
            return new PopupDismissParam(true);
        }

        public static PopupDismissParam createCancelled() {
            return new PopupDismissParam(false);
        }

        public boolean isNormalDismiss() {
            return mNormal;
        }

        @Override
        public String toString() {
            return "[normal: " + mNormal + ", arg1: " + arg1 + ", obj: " + obj + "]";
        }
    }
}
