/*
 * Opens an RFCOMM client connection to one remote device on a background thread and reports the
 * result to the handler it was given. The run sequence stops discovery, tries to bond if the
 * device is unpaired, then connects to the service with PRIVATE_UUID. The outcome arrives as a
 * message: MESSAGE_CONNECT_ERROR on failure, or MESSAGE_CONNECT_SUCCESS with the connected socket
 * in obj, which the handler then owns.
 */
package com.ali.ott.dongle.bluetoothUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class BluetoothClientConnThread extends Thread{
	private Handler serviceHandler;
	private BluetoothDevice serverDevice;
	private BluetoothSocket socket;
	
	public BluetoothClientConnThread(Handler serviceHandler,BluetoothDevice serverDevice) {
		this.serviceHandler = serviceHandler;
		this.serverDevice = serverDevice;
	}
	
	public void run(){
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		try {
			sleep(500);
		} catch (InterruptedException e1) {			
			e1.printStackTrace();
		}
		// A failed bonding attempt is only printed, and the connect below is still tried.
		if(serverDevice.getBondState() == BluetoothDevice.BOND_NONE){		
		      BluetoothLog.d("attemp to bond:[" + serverDevice.getName() + "]");
		      
		      //use  clearpairtoast to create bond
		      try{
		    	  ClearPairToastUtils.createBond(serverDevice.getClass(), serverDevice);		    	  
		      }catch(Exception e){
		    	  e.printStackTrace();    	
		      }	  
		      
		      try {
				sleep(1000);
		      } catch (InterruptedException e) {
				e.printStackTrace();
		      }
		}
		
		BluetoothLog.d("start to connect:[" + serverDevice.getName() + "]");
		try {
			socket = serverDevice.createRfcommSocketToServiceRecord(BluetoothTools.PRIVATE_UUID);
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			try {
				sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
			// Any exception from socket creation or connect lands in the catch below, so every run
			// posts exactly one message.
			socket.connect();
		} catch (Exception e) {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			serviceHandler.obtainMessage(BluetoothTools.MESSAGE_CONNECT_ERROR).sendToTarget();
			return;//connect fail
		}		
		Message msg = serviceHandler.obtainMessage();//connect succeed
		msg.what = BluetoothTools.MESSAGE_CONNECT_SUCCESS;
		// The socket stays open here; closing it is left to whoever handles this message.
		msg.obj = socket;
		msg.sendToTarget();
	}
}
