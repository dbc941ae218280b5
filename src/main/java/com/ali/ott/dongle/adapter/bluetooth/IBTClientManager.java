/*
 * Declares the Bluetooth-side client contract: create and destroy, device scanning and selection,
 * sending Wi-Fi credentials, Wi-Fi state queries, and the callback interface that carries
 * asynchronous results back to the caller.
 */
package com.ali.ott.dongle.adapter.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface IBTClientManager{
	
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
	
	public void selectedDivice(BluetoothDevice mBluetoothDevice);
	
	public String getSSID();
	
	public boolean isWifApOpen();
	
	public void setClientConnectListener(BTClientListener connectListener);
	
	/**
	 * Scanning, pairing, connecting and data-exchange results arrive here; the two booleans of
	 * onBTDataPrepared report device success and Wi-Fi success separately.
	 */
	public interface BTClientListener{
		public void onBTPairRequest();
		public void onBTFinishDiscovery();
		public void onBTFoundDivice(BluetoothDevice mBluetoothDevice);
		public void onBTConnectSuccess(boolean isConnectSuccess);
		public void onBTDataPrepared(String msg, boolean isConnectSucc, boolean isConnectWifiSucc);
	}
}
