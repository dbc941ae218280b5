/*
 * Runs a Wi-Fi client that finds dongle networks by SSID, asks a helper to join one and sends it
 * Wi-Fi credentials over a socket. The constructor registers for network-state and scan-result
 * broadcasts at once, so callbacks can start before create(). create() switches Wi-Fi on and
 * scans. The receiver filters and sorts scan results for the listener and reports each completed
 * connection. Credential sending runs on a private HandlerThread and reports back through the same
 * listener, and destroy() unregisters the receiver, closes the socket and stops the thread.
 */
package com.ali.ott.dongle.adapter.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.ali.ott.dongle.R;
import com.ali.ott.dongle.bluetoothUtil.BluetoothLog;
import com.ali.ott.dongle.bluetoothUtil.BluetoothTools;
import com.ali.ott.dongle.socket.SocketClient;
import com.ali.ott.dongle.wifi.WifiAutoConnectManager;
import com.ali.ott.dongle.wifi.wifiOperation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class WifiClientManager implements IWifiClientManager{
	private final Context mContext;
    private WifiManager wifiManager;
    private wifiOperation mwifiOperation;
    private WifiAutoConnectManager wac;
    private String mDongleHead;
    private String mDongleWifiKey;
    private WifiClientListener mWifiClientConnectListener;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    public WifiClientManager(Context context) {
    	mContext=context;
    	mDongleWifiKey = mContext.getString(R.string.dongle_ssid_key);
    	mDongleHead = mContext.getString(R.string.device_name_head);
    	IntentFilter filter=new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(broadcastReceiver, filter);
    	// Registration above happens before this check, so with no Wi-Fi service the receiver
    	// stays registered while the helpers and the worker thread are never created.
    	wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(null==wifiManager){
			return;
		}
		mwifiOperation=new wifiOperation(mContext,wifiManager);
		wac = new WifiAutoConnectManager(mContext,wifiManager);
        // new Handler(Callback) binds to the constructing thread's Looper, so the constructor must
        // run on a thread that has one, such as the main thread. Messages from the helper are
        // consumed here and only logged.
        wac.mHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String info = (String) msg.obj;
				BluetoothLog.d("info");
				return true;
			}
		});
        
        mThread = new HandlerThread("handler-thread");
		mThread.start();
		mThreadHandler = new Handler(mThread.getLooper());
	}
    
    @Override
	public void setClientConnectListener(WifiClientListener connectListener) {
		mWifiClientConnectListener = connectListener;
	}

	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action=intent.getAction();
        	BluetoothLog.d("receive action:" + action);
        	if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
        		NetworkInfo networkInfo=intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        		if (networkInfo == null) {
        			BluetoothLog.i("WifiManager NetworkInfo info is null!");
    				return;
    			}
        		if(networkInfo.isConnected()) {
        			BluetoothLog.i("wifi connected");
        			WifiInfo mWifiInfo=intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        			if(null != mWifiInfo){
        				String mCurrSSID = exactSSIDFromWifiInfo(mWifiInfo);
        				BluetoothLog.i("wifi connect dongle ap ok. now start socket client");
        				if(null != mWifiClientConnectListener){
        					// Each completed connection is reported with success true, dongle or
        					// not, and isDongleDevice tells the listener which case it is. A
        					// connection whose WifiInfo extra is missing is not reported.
        					mWifiClientConnectListener.onWifiConnectSuccess(mCurrSSID, isDongleDevice(mCurrSSID), true);
        				}
        			}
        		} else if(!networkInfo.isConnectedOrConnecting()) {
        			BluetoothLog.i("wifi disconnected");
        		}
        	} else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
        		BluetoothLog.i("wifi scan result is available");
        		if(null != mWifiClientConnectListener){
        			mWifiClientConnectListener.onWifiFoundDivice(sortList(wifiManager.getScanResults()));
        		}
        	}
        }
	};
	
	/**
	 * Keeps only SSIDs that pass isDongleDevice and orders them in String order through the
	 * TreeMap. Repeated SSIDs collapse to the last entry seen: dongle SSIDs D-2, D-1, D-2 give
	 * [D-1, D-2], holding the second D-2.
	 */
	private List<ScanResult> sortList(List<ScanResult> scanResults) {
		TreeMap<String, ScanResult> treeMap = new TreeMap<String, ScanResult>();
		for (ScanResult scanResult : scanResults) {
			if (isDongleDevice(scanResult.SSID)) {
				treeMap.put(scanResult.SSID, scanResult);
			}
		}
		List<ScanResult> sortedScanResults = new ArrayList<ScanResult>(
				treeMap.values());
		return sortedScanResults;
	}

	public void startWifiSetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);//打开wifi设置
	}

	
	public void startScanDevice() {
		// Returns at once; the results arrive later through SCAN_RESULTS_AVAILABLE_ACTION in the
		// receiver.
		wifiManager.startScan();		
	}

	@Override
	public void selectedDongleDivice(String ssid){
		// Uses the dongle_ssid_key resource as the password for every dongle SSID.
		wac.connect(ssid, mDongleWifiKey);
	}
	
	@Override
	public void selectedDivice(String curSSID, String ssidKey) {
		wac.connect(curSSID, ssidKey);
	}

	@Override
	public void sendBtMessage(final String ssid, final String wifiKey) {
    	// Posting to the worker keeps the socket exchange off the caller's thread, so the listener
    	// is then called on the worker thread, not the main thread.
    	mThreadHandler.post(new Runnable() {
			
			@Override
			public void run() {
		        InetAddress addr = null;
	            
				try {
					addr  = InetAddress.getByName("192.168.43.1");
				} catch (UnknownHostException e) {
					e.printStackTrace();
					// If the fixed address fails to resolve or the socket fails to open, the task
					// ends without calling the listener.
					return;
				}
				
				BluetoothLog.d("Start a client.");			
				try {
					client = new SocketClient(addr, 5556);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				BluetoothLog.d("send the wifi SSID and key to the server...");			
				// There is no separator between the fields: ssid "Home" and key "abc" are sent as
				// the single line "SSID:Homewifikey:abc".
				String wifiInfo = "SSID:" + ssid + "wifikey:" + wifiKey;
	            client.println(wifiInfo);
			
	            BluetoothLog.d("Got the following message from the server:");
	            String msgFromServer  = client.readLine();
				BluetoothLog.d(msgFromServer);
				// Success needs the reply line to equal the receive_ok text exactly, not just
				// contain it, and the Wi-Fi flag passed on is always false.
				boolean isDongleConnectSuccess = msgFromServer.equals(mContext.getString(R.string.receive_ok));

				client.close();
				
				if(null != mWifiClientConnectListener){
    				mWifiClientConnectListener.onBTDataPrepared(msgFromServer, isDongleConnectSuccess, false);
    			}
			}
		});
	}
	/**
	 * Shared between the worker task and destroy(), so a socket still open at teardown can be
	 * closed.
	 */
	private SocketClient client = null;
	@Override
	public void openAPUI() {
		mwifiOperation.openAPUI();
	}
	@Override
	public boolean isBlueToothEnable() {
		return BluetoothTools.isEnable();
	}
	@Override
	public boolean isBlueToothConnect() {
		return false;
	}
	public static String exactSSIDFromWifiInfo(WifiInfo wifiInfo) {
        String ssid = com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo);
        if (BluetoothTools.getAndroidOSVersion() >= 17) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
	@Override
	public String getSSID() {
		WifiInfo wInfo=wifiManager.getConnectionInfo();
		return exactSSIDFromWifiInfo(wInfo);
	}
	
	@Override
	public boolean isDongleDevice(String curSSID) {
		// Null or empty SSIDs are never dongles, and the head may appear anywhere in the name, not
		// only at the start.
		return !TextUtils.isEmpty(curSSID) && curSSID.contains(mDongleHead);
	}
		
	@Override
	public boolean isWifApOpen() {
		return wifiManager.isWifiEnabled();
	}

	@Override
	public boolean isWifiConnect() {
		return mwifiOperation.isWifiConnect();
	}

	@Override
	public boolean isWifiStateEnable() {
		return wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED;
	}

	@Override
	public boolean isWifiConnectedOrConnecting() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifi != null && (wifi.isConnectedOrConnecting()));
	}
	@Override
	public void destroy() {
		mContext.unregisterReceiver(broadcastReceiver);
		if(null != client){
			client.close();			
		}
		// Quitting the looper drops any sendBtMessage tasks still queued and not yet started.
		if (mThread != null)
			mThread.quit();
	}
	
	@Override
	public void create() {
		// When the access point is on, Wi-Fi is first switched off, then enabled if it is not
		// already on, and only then is a scan requested; its results come back through the
		// receiver.
		if (mwifiOperation.isWifiApEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
		if(!wifiManager.isWifiEnabled()){
			wifiManager.setWifiEnabled(true);
		}
		BluetoothLog.d("start scan");
		wifiManager.startScan();
		
	}
	
	@Override
	public void stopScanDevice() {		
	}
}
