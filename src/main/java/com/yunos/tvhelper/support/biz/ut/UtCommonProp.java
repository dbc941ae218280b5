/*
 * Keeps one Properties set that Ut merges into every UT report while an instance exists. Package
 * name and version are added once, at construction. A listener registered with ConnEx rewrites the
 * network entries on connectivity changes and removes them when connectivity goes away or the
 * instance is freed. Each merge also stamps a running message index.
 */
package com.yunos.tvhelper.support.biz.ut;

import android.net.wifi.WifiConfiguration;

import com.renretra.tv.lib.ali_tvsharelib.all.connex.ConnEx;
import com.renretra.tv.lib.ali_tvsharelib.all.connex.ConnExDef;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.wifiap.WifiApMgr;
import com.yunos.lego.LegoApp;

import java.util.Properties;

// 上报 UT 时附带的公共参数
//
public class UtCommonProp {
    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new UtCommonProp();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            UtCommonProp inst = mInst;
            mInst = null;

            inst.closeObj();
        }
    }

    public static UtCommonProp getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private UtCommonProp() {
        addSdkInfo();
        ConnEx.getInst().registerListener(mConnExListener);
    }

    private void closeObj() {
        ConnEx.getInst().unregisterListenerIf(mConnExListener);
        // Calling the unavailable callback directly removes the network keys, so nothing stale
        // stays in mCommonProp after unregistering.
        mConnExListener.onConnExUnavailable(); // 清除数据
    }

    void addCommonProp(Properties prop) {
        AssertEx.logic(null != prop);
        PropUtil.mergeProp(prop, mCommonProp);
        // The index is post-incremented per instance: the first report carries "0", the next "1",
        // and a freed and recreated instance starts again at "0".
        PropUtil.get(prop, "ut_msg_index", String.valueOf(mUtMsgIdx++));
    }

    private void addSdkInfo() {
        PropUtil.get(mCommonProp,
                "tp_sdk_app_pkg", LegoApp.ctx().getPackageName(),
                "tp_sdk_version", LegoApp.verName());
    }

    private Properties mCommonProp = new Properties();
    private int mUtMsgIdx;
    private ConnExDef.IConnExListener mConnExListener = new ConnExDef.IConnExListener() {
        @Override
        public void onConnExAvailable(ConnectivityMgr.ConnectivityType type, boolean apEnabled) {
            // Old network keys are cleared first, so values from a previous connection, such as
            // the hotspot SSID after the hotspot is turned off, do not carry over.
            clearPropIf();

            // network_mode: 当前网络连接类型
            {
                PropUtil.get(mCommonProp, "network_mode", type.name());
            }

            // network_ip: 当前网络的 IP 地址
            if (ConnectivityMgr.ConnectivityType.NONE != type) {
                // With type NONE only network_mode is set, as "NONE", and network_ip stays absent.
                PropUtil.get(mCommonProp, "network_ip",
                        ConnectivityMgr.getInst().getIPAddressOfCurrentConnectivity());
            }

            // 热点是否开启, 开启时附带热点的 SSID, BSSID
            {
                PropUtil.get(mCommonProp, "network_ap_enabled", String.valueOf(apEnabled));

                if (apEnabled) {
                    WifiConfiguration apCfg = WifiApMgr.getInst().getWifiApCfg();
                    // SSID and BSSID are added only when the hotspot is on and its configuration
                    // can be read; otherwise only network_ap_enabled is set.
                    if (null != apCfg) {
                        PropUtil.get(mCommonProp,
                                "network_ap_ssid", apCfg.SSID,
                                "network_ap_bssid", apCfg.BSSID);
                    }
                }
            }
        }

        @Override
        public void onConnExUnavailable() {
            clearPropIf();
        }

        private void clearPropIf() {
            mCommonProp.remove("network_mode");
            mCommonProp.remove("network_ip");
            mCommonProp.remove("network_ssid");
            mCommonProp.remove("network_bssid");
            mCommonProp.remove("network_ap_enabled");
            mCommonProp.remove("network_ap_ssid");
            mCommonProp.remove("network_ap_bssid");
        }
    };

    private static UtCommonProp mInst;
}
