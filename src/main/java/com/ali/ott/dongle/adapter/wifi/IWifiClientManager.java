/*
 * Declares the Wi-Fi-side client contract. It mirrors the Bluetooth one, but selects networks by
 * SSID string instead of a Bluetooth device and adds a dongle test on SSIDs; its listener receives
 * sorted scan results and connection outcomes.
 */
package com.ali.ott.dongle.adapter.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

public interface IWifiClientManager {
	
	public void startWifiSetting();
	
	public boolean isBlueToothEnable();
	
    public boolean isWifiConnect();
    
    public boolean isWifiStateEnable();
    
    public boolean isWifiConnectedOrConnecting();
	
    public void startScanDevice();
    
    public void stopScanDevice();
    
    public void sendBtMessage(String ssid, String wifiKey);
    
    public void openAPUI() ;
    
    public boolean isBlueToothConnect();
    
    public void destroy();
	
	public void create();
	
	/**
	 * There are two ways to pick a network: selectedDivice takes the caller's key, while
	 * selectedDongleDivice takes only an SSID and leaves the key to the implementation.
	 */
	public void selectedDivice(String ssid, String ssidKey);
	
	public void selectedDongleDivice(String ssid);
	
	public String getSSID();
	
	public boolean isDongleDevice(String ssid);
	
	public boolean isWifApOpen();
	
	public void setClientConnectListener(WifiClientListener appClientConnectListener);
	
	public interface WifiClientListener{
		public void onWifiFoundDivice(List<ScanResult> sortList);
		public void onWifiConnectSuccess(String curSSID, boolean isDongleDevice, boolean isConnectSuccess);
		public void onBTDataPrepared(String msg, boolean isConnectSucc, boolean isConnectWifiSucc);
	}
}
