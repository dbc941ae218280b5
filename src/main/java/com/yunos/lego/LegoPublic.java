package com.yunos.lego;

public class LegoPublic {
    public enum LegoAppEnv {
        ONLINE,
        PREPARE,
        DAILY,
    }

    /**
     * Whether a module of the app is available, and whether it needs its init.
     */
    public enum LegoModStat {
        /**
         * This is the only state: every module is available and needs its init.
         */
        AVAIL_AND_NEEDINIT(true, true);

        public final boolean mAvailable;
        public final boolean mNeedInit;

        LegoModStat(boolean available, boolean needInit) {
            mAvailable = available;
            mNeedInit = needInit;
        }
    }
}
