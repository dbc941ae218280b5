/*
 * Keeps an IDC connection aimed at the device bridge's poll device. Every trigger ends in
 * tryIdcConnect: a Wi-Fi connectivity change (which also starts a device search), the screen
 * turning on, the app going to the background, and an IDC disconnect. The bundle lifecycle sets
 * this up in order. onBundleCreate registers the IDC listener, and onBundleStart registers the
 * connectivity, app-state and screen listeners. The matching stop and destroy calls remove them.
 */
package com.taobao.motou.dev.devmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DeviceClient;
import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AppStatObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.regex.Pattern;

public class DevmgrBiz {
	private static final String TAG = "DevmgrBiz";
    /**
     * Fetched once when the eagerly built singleton is constructed, so later changes in
     * DevBridgeManager are not picked up here.
     */
    IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(" + "25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d" + ")(\\." + "(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)" + "){3}$");

    private static DevmgrBiz instance = new DevmgrBiz();
    public static DevmgrBiz getInstance() {
        return instance;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public void onBundleCreate() {
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
    }
    public void onBundleDestroy() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
    }
    public void onBundleStart() {
        // NONE matches no branch of the connectivity listener, so this call starts no connect or
        // search; only a later WIFI report does.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);

        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
        AppStatObserver.getInst().registerListener(mAppStateListener);
        registerScreenListener();
    }
    public void onBundleStop() {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        // The listener is unregistered first, so no further reports arrive; this NONE call again
        // does nothing in the listener.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);

        AppStatObserver.getInst().unregisterListenerIf(mAppStateListener);
        unregisterScreenListener();
    }

    private IntentFilter filter = new IntentFilter();

    private void registerScreenListener(){
        // The receiver checks for SCREEN_ON again before acting.
        filter.addAction("android.intent.action.SCREEN_ON");
        LogEx.i("DevmgrBizBu", "registerReceiver");
        LegoApp.ctx().registerReceiver(mBatInfoReceiver, filter);
    }

    private void unregisterScreenListener(){
        LegoApp.ctx().unregisterReceiver(mBatInfoReceiver);
    }

    // retries the IDC connection when the screen turns on
    BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                LogEx.i("DevmgrBizBu", "screen on");
                tryIdcConnect();
            }
        }
    };

    AppStatObserver.IAppStatListener mAppStateListener = new AppStatObserver.IAppStatListener() {
        @Override
        public void onAppForeground() {
            // Coming to the foreground only logs; only the move to the background triggers a
            // connect attempt.
            LogEx.i("DevmgrBizBu", "onAppForeground");
        }

        @Override
        public void onAppBackground() {
            LogEx.i("DevmgrBizBu", "onAppBackground");
            tryIdcConnect();
        }
    };

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
            // Only Wi-Fi triggers work: a connect attempt and a device search through the bridge;
            // other types are ignored.
            if (emType == ConnectivityMgr.ConnectivityType.WIFI) {
                tryIdcConnect();
                mDeviceBridge.search();
            }
        }
    };

    private IdcPublic.IIdcCommListenerEx mIdcListener = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onToConnectDevInfo(final String addr, final IdcPublic.IdcDevType emType) {
            LogEx.i(tag(), "onToConnectDevInfo:" + addr + " emType:" + emType);
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr err) {
        }

        @Override
        public void onEstablished() {
            LogEx.i(tag(), "mIdcListener onEstablished");
        }

        @Override
        public void onDisconnected() {
        	// A dropped link is retried at once, which is also how a disconnect made in
        	// tryIdcConnect leads to a fresh connect, provided the IDC layer reports it here.
        	tryIdcConnect();
            LogEx.i(tag(), "mIdcListener onDisconnected");
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem item) {
            LogEx.i(tag(), "onToConnectDevInfo:");
        }
    };

    public void tryIdcConnect() {
        // Each check below must pass or the method returns without action: a poll device, a
        // non-empty model version not starting with V, a non-empty IP, and an IPv4 match.
        DeviceClient client = mDeviceBridge.getPollDevice();
        if (client != null) {
            String modelVer = client.getModelVersion();
            if (!TextUtils.isEmpty(modelVer) && !modelVer.startsWith("V")) {
            	String ipAddress = client.getIp();
            	if (!TextUtils.isEmpty(ipAddress)) {
            		// check if the ipAdress is ipv4
            		if (IPV4_PATTERN.matcher(ipAddress).matches()) {
            			if (!IdcApiBu.api().idcComm().isEstablished()) {
            	            // With no link up, connects to the poll device's IP on port 13510
            	            // using the NORMAL login type.
            	            IdcApiBu.api().idcComm().connect(ipAddress,
            	                    13510, IdcPacket_LoginReq.IdcLoginType.NORMAL);
            	        } else {
            	            // With a link already up, it is dropped when its device info is
            	            // missing or its address differs from the poll device's IP; a link to
            	            // the same address is kept.
            	            IdcPublic.IdcDevInfo newDevInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
                            if (newDevInfo == null) {
                                LogEx.i("DevmgrBiz", "devInfo null , reconnect");
                                IdcApiBu.api().idcComm().disconnectIf();
                            } else if (!TextUtils.equals(newDevInfo.mDevAddr, ipAddress)) {
                                LogEx.i("DevmgrBiz", "address change , reconnect");
                                IdcApiBu.api().idcComm().disconnectIf();
                            }

            	        }
            		}
            	}
            }
        }
     }
}
