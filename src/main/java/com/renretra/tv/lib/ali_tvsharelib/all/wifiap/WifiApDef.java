package com.renretra.tv.lib.ali_tvsharelib.all.wifiap;

public class WifiApDef {
    /**
     * In the order of WifiManager's WIFI_AP_STATE_* values 10 to 14.
     */
    public enum WifiApStat {
        /**
         * Order counts: WifiApMgr maps a state value minus 10 to the ordinal, so reordering shifts
         * every state.
         */
        DISABLING,
        DISABLED,
        ENABLING,
        ENABLED,
        FAILED,
    }

    public interface IWifiApStatListener {
        void onWifiApStatChange(WifiApStat stat);
    }
}
