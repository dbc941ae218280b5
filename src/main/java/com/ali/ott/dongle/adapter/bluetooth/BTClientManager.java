/*
 * Connects a UI listener to a Bluetooth client service through a bound service and broadcasts, and
 * answers Wi-Fi state queries. The constructor registers one receiver for the service's custom
 * actions. create() binds the service, and destroy() unbinds it, broadcasts a stop request and
 * unregisters that receiver. Commands such as scanning, selecting a device and sending credentials
 * go out as broadcasts or helper calls. Their results come back only through the receiver, to
 * whichever listener setClientConnectListener stored last.
 */
package com.ali.ott.dongle.adapter.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;

import com.ali.ott.dongle.R;
import com.ali.ott.dongle.bluetoothUtil.BluetoothClientService;
import com.ali.ott.dongle.bluetoothUtil.BluetoothLog;
import com.ali.ott.dongle.bluetoothUtil.BluetoothTools;
import com.ali.ott.dongle.bluetoothUtil.ClearPairToastUtils;
import com.ali.ott.dongle.bluetoothUtil.TransmitBean;
import com.ali.ott.dongle.wifi.wifiOperation;

import java.util.Date;

public class BTClientManager implements IBTClientManager {
	private Messenger mMessenger; 
    private ServiceConnection mConnection;
    private BluetoothClientService mBluetoothClientService;
    private boolean mIsBound = false; 
    private Context mContext;
    private BTClientListener mBTClientConnectListener;
    private WifiManager wm;
    private wifiOperation mwifiOperation=null;
    /**
     * Without a Wi-Fi system service the constructor returns before creating mwifiOperation and
     * before registering the receiver, so that instance gets no listener callbacks.
     */
    public BTClientManager(Context context) {
    	mContext=context;
    	wm=(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	WifiManager mWm=(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	if(null==mWm){
			return;
		}
		mwifiOperation=new wifiOperation(mContext,mWm);
        registCommunicationActions();
	}
    public void startService(){
	}
    public void bindBtClientService() { 
        BluetoothLog.v("");
        Intent intent = new Intent(mContext, BluetoothClientService.class); 
        mConnection = new BtClientServiceConnection();
        // Binding is asynchronous: mMessenger, mBluetoothClientService and mIsBound change only
        // later, in onServiceConnected, and BIND_AUTO_CREATE starts the service if it is not
        // already running.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE); 
    } 
    
    public void unbindBtClientService() {
        BluetoothLog.v("");
        mContext.unbindService(mConnection); 
        mMessenger = null;
        mIsBound = false; 
    } 
    
	class BtClientServiceConnection implements ServiceConnection 
    { 
        @Override 
        public void onServiceConnected(ComponentName className, IBinder service)
        { 
            BluetoothLog.v("");
            mMessenger = new Messenger(service);
            // The cast only succeeds when the returned binder is the service's own
            // clientServiceBinder, which hands back the service object directly.
            mBluetoothClientService = ((BluetoothClientService.clientServiceBinder) service).getClientService();
            mIsBound = true;
        } 

        @Override 
        public void onServiceDisconnected(ComponentName className) 
        { 
            BluetoothLog.v("");
            // Only the flag is cleared here; mMessenger and the service reference keep their old
            // values until unbindBtClientService runs.
            mIsBound = false;
        } 
    } 
	
	
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
        	String action=intent.getAction();
        	// Replaces the stored context with the one the broadcast arrived on, so later resource
        	// lookups and broadcasts in this class use it.
        	mContext=context;
        	BluetoothLog.d("receive action:" + action);
        	// Every event is dropped while no listener is set, so broadcasts that arrive before
        	// setClientConnectListener are lost, not queued.
        	if(null != mBTClientConnectListener){
        		if("ACTION_FOUND_DEVICE".equals(action)){
            		BluetoothDevice mBluetoothDevice = (BluetoothDevice) intent.getExtras().get("DEVICE"); 
            		// Only devices whose non-empty name contains the device_name_head string reach
            		// the listener, but the log line below records every found device.
            		if (!(TextUtils.isEmpty(mBluetoothDevice.getName())) && mBluetoothDevice.getName().contains(mContext.getResources().getString(R.string.device_name_head))) {
            			mBTClientConnectListener.onBTFoundDivice(mBluetoothDevice);
                    }
                	BluetoothLog.w("fond new device:" + mBluetoothDevice.getName());
            	} else if ("ACTION_FINISH_DISCOVERY".equals(action)) {
            		mBTClientConnectListener.onBTFinishDiscovery();
	            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
	            	ClearPairToastUtils.maskBtPairToast(intent, this);
	            	mBTClientConnectListener.onBTPairRequest();
	            }  else if("ACTION_CONNECT_SUCCESS".equals(action)){
	            	mBTClientConnectListener.onBTConnectSuccess(true);
	    		} else if("ACTION_CONNECT_ERROR".equals(action)){
	    			mBTClientConnectListener.onBTConnectSuccess(false);
	    		} else if("ACTION_DATA_TO_GAME".equals(action)) { 
	    			TransmitBean transmitBean = (TransmitBean) intent.getExtras().getSerializable("DATA");
	    			// For example, a payload "ok" becomes "from remote <current date>
	    			// :\r\nok\r\n". The success check searches this whole string, timestamp
	    			// included, for the receive_ok text, while the Wi-Fi check reads only the raw
	    			// payload for a fixed marker.
	    			String msg = "from remote " + new Date().toString() + " :\r\n" + transmitBean.getMsg() + "\r\n";
	    			boolean isConnectSucc = msg.contains((String) mContext.getResources().getText(R.string.receive_ok));
	    			boolean isConnectWifiSucc = TextUtils.indexOf(transmitBean.getMsg(), "WI-FI连接成功") != -1;
	    			if(null != mBTClientConnectListener){
	    				mBTClientConnectListener.onBTDataPrepared(msg, isConnectSucc, isConnectWifiSucc);
	    			}
	            }
        	}
        }
	};
    
    private void registCommunicationActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_FINISH_DISCOVERY");
        filter.addAction("ACTION_FOUND_DEVICE");
        filter.addAction("ACTION_DATA_TO_GAME");
        filter.addAction("ACTION_CONNECT_SUCCESS");
        filter.addAction("ACTION_CONNECT_ERROR");
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mContext.registerReceiver(broadcastReceiver, filter);
    } 
	@Override
	public boolean isBlueToothEnable() {
		return BluetoothTools.isEnable();
		
	}
	
	public boolean isNetWorkConnected() {
		
		return false;
	}

	
	@Override
	public void startWifiSetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);//打开wifi设置
	}

	@Override
	public void startScanDevice() {
		// Discovery is asked for by broadcast, not by a direct call; found devices and the end of
		// discovery come back only through the receiver's ACTION_FOUND_DEVICE and
		// ACTION_FINISH_DISCOVERY branches.
		Intent mScanDivice = new Intent("ACTION_START_DISCOVERY");
    	mContext.sendBroadcast(mScanDivice);
	}

	@Override
	public void stopScanDevice() {
		BluetoothTools.stopDiscovery();
	}

	@Override
	public void sendBtMessage(String ssid, String wifiKey) {
		// Builds a two-line payload: ssid "Home" and key "abc" give "SSID:Home\nwifikey:abc".
		String wifiInfo = "SSID:" + ssid + "\nwifikey:" + wifiKey;
		BluetoothTools.sendBtMessage(mContext, wifiInfo);
	}

	@Override
	public void openAPUI() {
		mwifiOperation.openAPUI();
	}

	@Override
	public boolean isBlueToothConnect() {
		
		return false;
	}

	@Override
	public void destroy() {
		// Teardown runs in a fixed order: unbind, then the stop request by broadcast, then removal
		// of the receiver.
		unbindBtClientService();
		Intent intent = new Intent("ACTION_STOP_SERVICE");
    	mContext.sendBroadcast(intent);
    	mContext.unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void create() {
		startService();
        bindBtClientService();
	}

	@Override
	public void selectedDivice(BluetoothDevice mBluetoothDevice) {
		Intent intent = new Intent("ACTION_SELECTED_DEVICE");
    	// Uses the same "DEVICE" extra key that the found-device branch reads, so a device passed
    	// to onBTFoundDivice can be handed straight back here.
    	intent.putExtra("DEVICE", mBluetoothDevice);
        mContext.sendBroadcast(intent);
	}
	public static String exactSSIDFromWifiInfo(WifiInfo wifiInfo) {
        String ssid = com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo);
        // From OS version 17 the first and last characters are dropped: the six characters of
        // "Home" with its quote marks become the four characters Home. Older versions return the
        // value unchanged.
        if (BluetoothTools.getAndroidOSVersion() >= 17) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
	@Override
	public String getSSID() {
		WifiInfo wInfo=wm.getConnectionInfo();
		return exactSSIDFromWifiInfo(wInfo);
	}

	@Override
	public boolean isWifApOpen() {
		return wm.isWifiEnabled();
	}

	@Override
	public boolean isWifiConnect() {
		return mwifiOperation.isWifiConnect();
	}

	@Override
	public boolean isWifiStateEnable() {
		// Enabling, disabling and unknown states all count as false; only the fully enabled state
		// gives true.
		return wm.getWifiState()==WifiManager.WIFI_STATE_ENABLED;
	}

	@Override
	public boolean isWifiConnectedOrConnecting() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo counts as not connected, and the result is also true while a
		// connection is still being set up.
		return (wifi != null && (wifi.isConnectedOrConnecting()));
	}
	@Override
	public void setClientConnectListener(BTClientListener connectListener) {
		mBTClientConnectListener = connectListener;
	}
}
