/*
 * Static helpers around the default Bluetooth adapter: switching it on or off, ending discovery or
 * discoverability, reading its connection state and giving it a name built from a hash of its
 * address. Where the public adapter API does not reach, the code uses reflection or the Mirror
 * library and catches failures rather than throwing them. Wake-lock helpers and a broadcast
 * helper, which wraps a text message in a TransmitBean, sit alongside the adapter helpers. Several
 * string and integer constants name intents, extras, states and handler message codes.
 */
package com.ali.ott.dongle.bluetoothUtil;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import net.vidageek.mirror.dsl.Mirror;

public class BluetoothTools {	
	
    public static final String ACTION_SYSTEM_START_FINISH = "android.intent.action.BOOT_COMPLETED"; 
    public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";  
    public static final String ACTION_EXIT_REQUEST = "android.bluetooth.app.action.EXIT_REQUEST";
    public static final String ACTION_WIFI_PAIR_REQUEST = "android.intent.action.WIFI_PAIR_REQUEST";
    public static final String SERVER_INDEX = "SERVER_INDEX";
    public static final String ACTION_SELECTED_DEVICE = "ACTION_SELECTED_DEVICE";
    public static final String ACTION_START_DISCOVERY = "ACTION_START_DISCOVERY";
    public static final String ACTION_NOT_FOUND_SERVER = "ACTION_NOT_FOUND_DEVICE";
    public static final String ACTION_FINISH_DISCOVERY = "ACTION_FINISH_DISCOVERY";
    public static final String DEVICE = "DEVICE";
    public static final String ACTION_CONNECT_SUCCESS = "ACTION_CONNECT_SUCCESS";
    public static final String ACTION_CONNECT_ERROR = "ACTION_CONNECT_ERROR";
    public static final String ACTION_START_SERVER = "ACTION_STARRT_SERVER";
    public static final String ACTION_READ_DATA = "ACTION_READ_DATA";
    public static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
    public static final String ACTION_DATA_TO_SERVICE = "ACTION_DATA_TO_SERVICE";
    public static final String DATA = "DATA";
    public static final String ACTION_FOUND_DEVICE = "ACTION_FOUND_DEVICE";
    public static final String ACTION_DATA_TO_GAME = "ACTION_DATA_TO_GAME";	
    
	/**
	 * The connection states 0 to 3 share numbers with the handler message codes below, but the two
	 * sets are compared in different places and do not mean the same thing.
	 */
	public static final int STATE_DISCONNECTED = 0;//蓝牙未连接
	public static final int STATE_CONNECTING = 1;//蓝牙连接中
	public static final int STATE_CONNECTED = 2;//蓝牙已连接
	public static final int STATE_DISCONNECTING = 3;//蓝牙断开中
	/**
	 * These are the message what codes that BluetoothClientConnThread posts to its handler.
	 */
	public static final int MESSAGE_CONNECT_SUCCESS = 2;
	public static final int MESSAGE_CONNECT_ERROR = 3;
	public static final int MESSAGE_READ_OBJECT = 4;		 
		   public static final UUID PRIVATE_UUID = UUID.fromString("0f3561b9-bda5-4672-84ff-ab1f98e349b6");
		   public static String BTPairPin = "123456";  
		   /**
		    * Read once when the class loads, and used by every adapter helper in this class.
		    */
		   private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		   
			public static void openBluetooth(){
			   adapter.enable();
		    }
		   
		   public static boolean isEnable(){
			   return adapter.isEnabled();
		   }
		   
		   public static void closeBluetooth(){			   
			   adapter.disable();
		   }
		   
		   public static void openDiscovery(int duration){
			   // Durations outside 1 to 300 become 200; for example 0 or 400 gives 200, while 120
			   // is kept.
			   if(duration<=0 || duration>300){
				   duration=200;
			   }
			   Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			   intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
		   }
		   
		   /***停止搜索***/
		   public static void stopDiscovery(){					
			   adapter.cancelDiscovery();		   
		   }
		   
		   /***获取蓝牙连接状态***/
		   public static int currentBtConnectState(){
			   // Stays 0 when the reflective call fails, so a failure reads the same as
			   // STATE_DISCONNECTED.
			   int state =0;
			   try {
				Method getState = adapter.getClass().getMethod("getConnectionState");
				state = (Integer)getState.invoke(adapter);
			   } catch (NoSuchMethodException e) {
				e.printStackTrace();
			   } catch (IllegalAccessException e) {
				e.printStackTrace();
			   } catch (InvocationTargetException e) {
				e.printStackTrace();
			   }
			   BluetoothLog.d("currentBtConnectState:"+state);
			   return state;
		   }  
		   
		   public static void closeBluetoothDiscoverable(){
				try {
					final Method method1 =BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
					method1.setAccessible(true);
					final Method method2 =BluetoothAdapter.class.getMethod("setScanMode", int.class,int.class);
					method2.setAccessible(true);
					// A one-second discoverable timeout together with SCAN_MODE_CONNECTABLE lets
					// the adapter accept connections while it stops being discoverable; any
					// failure is printed and swallowed.
					method1.invoke(adapter,1);
					method2.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE,1);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		   
		   /***获取安卓系统版本***/
		   public  static int getAndroidOSVersion() {
		    	int osVersion;
		    	try {
		    		// Build.VERSION.SDK is a string, so a value that is not a number yields 0
		    		// instead of an exception.
		    		osVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		    	} catch(NumberFormatException e) {
		    		osVersion = 0;
		    	}
		    	BluetoothLog.d("android version is:"+osVersion);
			return osVersion;
		   }	
		   
		  public static String sha1(String x) throws NoSuchAlgorithmException {
					MessageDigest md = MessageDigest.getInstance("SHA1");
					md.update(x.getBytes());
					StringBuffer hexString = new StringBuffer();
					byte[] hash = md.digest();
					for (int i = 0; i < hash.length; i++) {
						int aB = hash[i];
			
						// Java bytes are signed, so -1 becomes 255 and prints as "ff"; values
						// under 16 get a leading zero, so 10 prints as "0a", which keeps every
						// byte at two hex digits.
						if (aB < 0) {
							aB += 256;
						}
			
						if (aB < 16) {
							hexString.append("0");
						}
			
						hexString.append(Integer.toHexString(aB));
					}
					return hexString.toString();
				}
		   
		   public static boolean setDeviceName() throws NoSuchAlgorithmException {
			   boolean error = false;
			   String bluetoothAddresseStr = "";
			   if(!isEnable()){
				   openBluetooth();
			   }
			   // The hidden mService field of the adapter is read and its getAddress is called; if
			   // the field is null or the result is not a String, error is set and the public
			   // adapter.getAddress() is used instead.
			   Object bluetoothManagerService =  new Mirror().on(adapter).get().field("mService");
				if (bluetoothManagerService == null) {
					BluetoothLog.d("couldn't find bluetoothManagerService");
					error = true;
				}
				Object address = error ? null : new Mirror().on(bluetoothManagerService).invoke().method("getAddress").withoutArgs();
				if (address != null && address instanceof String && !error) {
					BluetoothLog.d("using reflection to get th BT mac address: "+address);
					bluetoothAddresseStr = (String) address;
				}else{
					error = true;
					BluetoothLog.d("get th BT mac address fail ");
				}
				if(error){
					bluetoothAddresseStr = adapter.getAddress();
				}			   
			// When the address contains this fixed value, a random integer from 1 to 100 is hashed
			// instead, since Math.random()*100+1 lies in 1 to 101 and the int cast drops the
			// fraction.
			if(bluetoothAddresseStr.contains("02:00:00:00:00:00")){//6.0以上系统获取不到地址
				bluetoothAddresseStr = Integer.toString((int) (Math.random()*100+1));
			}
			BluetoothLog.d("bluetooth addr is:"+ bluetoothAddresseStr);
			String hashValue = sha1(bluetoothAddresseStr);
			BluetoothLog.d("bluetooth hashValue is:"+ hashValue);
			// Only the last three hex digits of the 40-digit SHA-1 are kept, so a hash ending in
			// "3c7" gives "acme(3c7)".
			String newDeviceName = "acme"+"(" + hashValue.substring((hashValue.length() - 3), hashValue.length()) + ")";
			BluetoothLog.d("bluetooth new name is:"+ newDeviceName);
			// Returns whatever adapter.setName reports, so false here means the adapter refused
			// the new name.
			return adapter.setName(newDeviceName);
		}		   
		   public static String getDeviceName(){
			   return adapter.getName();		   
		   }
		   
	       public static  PowerManager.WakeLock addWakeLock(Context ctx){	       
	    	   PowerManager mPowerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);              
	    	   PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,ctx.getClass().getName());              
	    	   // With reference counting off, a single release frees the lock however many times
	    	   // it was acquired.
	    	   mWakeLock.setReferenceCounted(false);
	    	   // The timeout is 1000*60*60*10 ms, which is 36,000,000 ms or ten hours, after which
	    	   // the lock lapses even if it is never released.
	    	   mWakeLock.acquire(1000*60*60*10);
	    	   return mWakeLock;
	       }
	       
	       public static void releaseWakelock(PowerManager.WakeLock wakelock){
	    	   wakelock.release();
	       }
	       
	 	   public static void sendBtMessage(Context ctx,String input){
	 		   	TransmitBean bean = new TransmitBean();
	 		   	bean.setMsg(input);
	 			Intent intent = new Intent(BluetoothTools.ACTION_DATA_TO_SERVICE);
	 			// The text is wrapped in a TransmitBean and travels as the DATA extra of an
	 			// ACTION_DATA_TO_SERVICE broadcast.
	 			intent.putExtra(BluetoothTools.DATA, bean);
	 			ctx.sendBroadcast(intent);
	 	   }
}
