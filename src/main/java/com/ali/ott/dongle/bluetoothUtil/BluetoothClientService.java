/*
 * A Bluetooth client runs as an Android service. It discovers nearby devices, turning the adapter
 * on first if needed, and rebroadcasts each found device to the app. It connects to a chosen
 * device on a separate thread, then relays serializable objects both ways through a communication
 * thread. App components drive it with control broadcasts. Connection results and incoming objects
 * come back as messages to WorkHandler, which sets the shared clientSocket and communThread that
 * the receivers and onDestroy then use.
 */
package com.ali.ott.dongle.bluetoothUtil;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BluetoothClientService extends Service{
    /**
     * Cleared on each start-discovery request and appended for each ACTION_FOUND, so it holds the
     * devices found since the last request; duplicates are not filtered.
     */
    private  List<BluetoothDevice> discoveredDevices = new ArrayList<BluetoothDevice>();
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public Handler  mWorkHandler;
    private BluetoothSocket clientSocket =null;
    private BluetoothCommunThread communThread;
    /**
     * Set when discovery is requested while the adapter is off; the state-change branch of
     * discoveryReceiver starts discovery once STATE_ON arrives, so the request survives the
     * asynchronous enable.
     */
    private boolean pendingDiscovery = false;
    
    @Override
    public void onCreate() {
    	IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        discoveryFilter.addAction(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter controlFilter = new IntentFilter();
        controlFilter.addAction(BluetoothTools.ACTION_START_DISCOVERY);
        controlFilter.addAction(BluetoothTools.ACTION_SELECTED_DEVICE);
        controlFilter.addAction(BluetoothTools.ACTION_DATA_TO_SERVICE);
        controlFilter.addAction(BluetoothTools.ACTION_STOP_SERVICE);
        // Built with the no-argument constructor, so it is bound to the looper of the thread
        // running onCreate; the connect and communication threads post their results here.
        mWorkHandler = new WorkHandler(this);  
        registerReceiver(discoveryReceiver, discoveryFilter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, controlFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only senders holding the app's signature permission (the app itself) reach it.
            registerReceiver(controlReceiver, controlFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
        super.onCreate();
    }
       
    /**
     * False both before any connection succeeds and once the socket reports it is no longer
     * connected.
     */
    public boolean clientIsConnect(){
    	if(clientSocket == null){
    		return false;
    	}
    	return clientSocket.isConnected();
    }
    
    public BluetoothCommunThread getBluetoothCommunThread(){
    	return communThread;
    }  
    
    static class WorkHandler extends Handler{
    	final WeakReference<BluetoothClientService> mRef;

    	public WorkHandler(BluetoothClientService service){
    		mRef = new WeakReference<BluetoothClientService>(service);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		// The weak reference keeps a queued message from holding the service alive after it is
    		// destroyed.
    		BluetoothClientService service = mRef.get();
    		switch (msg.what) {  		
			case BluetoothTools.MESSAGE_CONNECT_SUCCESS:
				// The socket from a successful connect is kept for clientIsConnect and onDestroy,
				// and the same socket is handed to a new communication thread.
				service.clientSocket = (BluetoothSocket) msg.obj;
				service.communThread = new BluetoothCommunThread(service.mWorkHandler,(BluetoothSocket)msg.obj);
				service.communThread.start();
				service.sendBroadcast(new Intent(BluetoothTools.ACTION_CONNECT_SUCCESS));
				break;
			case BluetoothTools.MESSAGE_CONNECT_ERROR:
				service.sendBroadcast(new Intent(BluetoothTools.ACTION_CONNECT_ERROR));
				break;
			// Objects read from the socket are passed to the app as ACTION_DATA_TO_GAME, with the
			// object under DATA.
			case BluetoothTools.MESSAGE_READ_OBJECT:
				Intent intent = new Intent(BluetoothTools.ACTION_DATA_TO_GAME);
				intent.putExtra(BluetoothTools.DATA, (Serializable)msg.obj);
				service.sendBroadcast(intent);
				break;
			default:
				break;
			}
    		super.handleMessage(msg);
    	}
    }

    @Override
    public void onDestroy() {
    	BluetoothLog.d("");
    	// Clearing isRun asks the communication thread to end before the socket is closed.
    	if(communThread != null){
    		communThread.isRun = false;   
    	}
    	if(clientSocket != null){
    		try {
				clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}		
    	// Both receivers are registered in onCreate, so both are unregistered here.
    	unregisterReceiver(discoveryReceiver);
    	if(controlReceiver != null){
    		unregisterReceiver(controlReceiver);
    	}
    	super.onDestroy();    	
    }     
        
	@Override
	public IBinder onBind(Intent intent) {
		BluetoothLog.v("");
		return null;
	}
	
	@Override
    public boolean onUnbind(Intent intent) {
        BluetoothLog.v("");
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind when a client binds again later.
        return true;
    }
	
	private BroadcastReceiver controlReceiver = new BroadcastReceiver(){
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Start-discovery request: the previous list is emptied first; if the adapter is off
            // it is enabled, and discovery waits for STATE_ON through pendingDiscovery.
            if (BluetoothTools.ACTION_START_DISCOVERY.equals(action)) {
            	discoveredDevices.clear();
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.startDiscovery();
                } else {
                    pendingDiscovery = true;
                    bluetoothAdapter.enable();
                }
            } else if (BluetoothTools.ACTION_SELECTED_DEVICE.equals(action)) {
            	// The chosen device arrives in the DEVICE extra; the connection is made on its own
            	// thread, which reports success or error to mWorkHandler.
            	BluetoothDevice device = (BluetoothDevice) intent.getExtras().get(BluetoothTools.DEVICE);
                BluetoothClientConnThread connThread = new BluetoothClientConnThread(mWorkHandler,device);
                connThread.start();
            } else if(BluetoothTools.ACTION_STOP_SERVICE.equals(action)){
            	if(communThread != null){
            		communThread.isRun = false;
            	}
            	stopSelf();
            } else if(BluetoothTools.ACTION_DATA_TO_SERVICE.equals(action)){
            	// Outgoing data is written only after a connection has created communThread;
            	// before that the object is dropped.
            	Serializable obj = intent.getSerializableExtra(BluetoothTools.DATA);  
            	if(communThread != null){
            		communThread.writeObject(obj);
            	}
            }
		}
	};
	/**
     * The BroadcastReceiver that listens discovery...
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();        	
        	if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
        		// nothing to do when discovery starts
        	} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Each found device is stored and rebroadcast to the app as ACTION_FOUND_DEVICE,
                // with the device under DEVICE.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);            
                discoveredDevices.add(device);
                Intent myIntent = new Intent(BluetoothTools.ACTION_FOUND_DEVICE);
                myIntent.putExtra(BluetoothTools.DEVICE, device);
                sendBroadcast(myIntent);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            	// The end of a discovery run is passed on as ACTION_FINISH_DISCOVERY.
            	Intent myIntent = new Intent(BluetoothTools.ACTION_FINISH_DISCOVERY);
                sendBroadcast(myIntent);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Only a change to STATE_ON while a request is pending starts discovery; a missing
                // EXTRA_STATE reads as ERROR and does nothing.
                if (pendingDiscovery && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    pendingDiscovery = false;
                    bluetoothAdapter.startDiscovery();
                }
            }
        }
    };
    
    /**
     * Gives a bound client direct access to the running service instance.
     */
    public class clientServiceBinder extends Binder{
    	public BluetoothClientService getClientService(){
    		return BluetoothClientService.this;
    	}
    }
}
