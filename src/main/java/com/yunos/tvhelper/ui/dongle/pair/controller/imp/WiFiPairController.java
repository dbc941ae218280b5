/*
 * Pairs a dongle with a home Wi-Fi network. The phone joins the dongle's own access point, opens a
 * socket to it and sends the target network's SSID, password, security and options as JSON, then
 * rejoins that network and reports the outcome. The flow is startPair → startConnectTargetDevice,
 * then either pair straight away or wait for onWifiChange to see the dongle SSID → pair →
 * checkPair → realPair on a background HandlerThread, with retryPair looping back on failure.
 * mPairStep gates every step, timeout runnable and network callback. Callers must set the target
 * network and device before startPair, and destroy ends the instance for good.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.share.util.SysUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;
import com.yunos.tvhelper.ui.dongle.utils.RetrySocketClient;
import com.yunos.tvhelper.ui.dongle.utils.StringUtil;
import com.yunos.tvhelper.ui.dongle.utils.WifiAutoConnectManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Registers itself as a WifiStateManager listener so that joining the dongle access point can move
 * the pairing from CONNECTING to CONNECTED.
 */
public class WiFiPairController implements IWifiPairController, WifiStateManager.WifiStateListener{
    private static final String TAG = "WiFiPairController";
    private static final boolean DEBUG = true;

    // 自动连接热点时 , 20s 连接超时
    private static final int CONNECT_TIME_OUT = 20000;
    // 发送网络配置信息后超过 40s 没有回调 , 认为 DONGLE 端失败
    private static final int SEND_MSG_TIME_OUT = 40000;
    // 发送网络配置信息成功断开本地连接后 , 增测网络连接的时间
    private static final int DETECT_RECONNECT_TIME_OUT = 20000;
    /**
     * Default detection timeout passed to onConfigSucceed when the dongle's reply carries no
     * second field.
     */
    private static final int RESULT_DETECT_TIME_OUT = 65;
    /**
     * Upper bound on retryPair calls per startPair; the global timeout can also jump the counter
     * straight to this value.
     */
    private static final int MAX_PAIR_RETRY = 10;
    /**
     * Steps advance PREPARE → CONNECTING → CONNECTED → REAL_PAIR → PAIR_END, and every runnable
     * checks the current step before acting.
     */
    private static final int STEP_PREPARE = 0;
    private static final int STEP_CONNECTING = 1;
    private static final int STEP_CONNECTED = 2;
    private static final int STEP_REAL_PAIR = 3;
    private static final int STEP_PAIR_END = 4;
    
    private static final boolean MOCK_CONNECT_FAIL = false;
    
    
    /**
     * Context used for system services and for the WifiStateManager singleton lookups.
     */
    private Context mContext;

    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Handler on the lazily created "PairThread"; checkPair, realPair and the reconnect polling
     * run here so that socket I/O stays off the main thread.
     */
    private Handler mPairHandler;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;
    private WifiAutoConnectManager mWifiConnectManager;

    /**
     * These target fields are filled by setTargetNetworkConfiguration and setTargetDevice and read
     * by realPair when building the JSON message.
     */
    private boolean isHotelMode;
    private String mTargetApSsid;
    private String mTargetApSecret;
    private int mTargetApSecurity;
    /**
     * SSID of the dongle's own access point, compared by isTargetDevice against the currently
     * connected SSID.
     */
    private String mTargetDongleName;
    private String mTargetDongleMac;
    private String mNewDisplayName;
    
    
    /**
     * Key used by startConnectTargetDevice to join the dongle access point.
     */
    private String mDongleAPWifiKey;

    /**
     * Written from both the main thread and the pair thread; each timeout and callback checks it
     * before acting.
     */
    private int mPairStep;
    /**
     * Set to true in the constructor and to false in destroy; nothing sets it back, so a destroyed
     * instance stays stopped.
     */
    private AtomicBoolean isStarted = new AtomicBoolean(false);
    private PairCallback mCallback;
    /**
     * Network that destroy asks the phone to rejoin.
     */
    private String mReconnectApSsid;
    
    private RetrySocketClient mSocket = null;
    /**
     * -1 means no result has been reported since startPair; triggerCallback records each reported
     * code here.
     */
    private int mPairResult;
    /**
     * Counts retryPair attempts; reset to 0 by startPair.
     */
    private int mPairRetryTime;

    /**
     * Counts reconnect polls after a successful send; nothing in the shown code resets it.
     */
    private int mDetectTime;
    
    /**
     * Value passed to onConfigSucceed; realPair first sets it to 65, and the dongle's reply can
     * override it.
     */
    private int motouRespDetectTimeout = 60;

    /**
     * Kept so that a previous wifi network request can be unregistered before a new one, and in
     * destroy.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    
    /**
     * Posted 40 s after startPair and removed once realPair's socket is up. If the phone never got
     * onto the dongle AP and nothing was reported yet, it reports 103; if the phone is connected
     * but still retrying, it only exhausts the retry budget so that the next retryPair gives up.
     */
    private Runnable mGlobalConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isStarted.get()) {
                return;
            }
            LogEx.i(TAG, "force Timeout, mPairStep : " + mPairStep + " mPairRetryTime:" + mPairRetryTime);
            if (mPairStep == STEP_CONNECTING || mPairStep == STEP_PREPARE) {
                if(mPairResult == -1){
                    triggerCallback(103, mTargetDongleName);
                }
            }else if(mPairStep == STEP_CONNECTED){
                mPairRetryTime = MAX_PAIR_RETRY;
            }
        }
    };
    
    //连接DONGLE AP的超时回调
    private Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPairStep == STEP_CONNECTING && isStarted.get()) {
                LogEx.i(TAG, "connect to dongle Timeout");
                triggerCallback(103, mTargetDongleName);
            }
        }
    };

    //向DONGLE发送配网PAIR消息的超时回调
    private Runnable mSendMsgTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isStarted.get()) {
                return;
            }
            if (mPairStep == STEP_CONNECTED || mPairStep == STEP_REAL_PAIR) {
                LogEx.i(TAG, "send msg to dongle Timeout");
                triggerCallback(104, mTargetDongleName);
            }else{
                LogEx.w(TAG, "send msg to dongle Timeout, mPairStep not match : " + mPairStep);
            }
        }
    };
    
    // 重连检测
    private Runnable mDetectReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if(mPairStep == STEP_PAIR_END && isStarted.get()){
                // The limit is 20000 / 1000 = 20. mDetectTime reaches 21 after 21 unsuccessful
                // polls, so the 22nd run reports code 0 without seeing the SSID.
                if(mDetectTime > (DETECT_RECONNECT_TIME_OUT / 1000)){
                    triggerCallback(0, mTargetDongleName);
                    LogEx.i(TAG, "reconnect result fail, time " + mDetectTime);
                    return;
                }
                mDetectTime ++;
                WifiStateManager wifiStateManager = WifiStateManager.getInstance(mContext);
                WifiInfo curWifiInfo = wifiStateManager.getWifiInfo();
                String curSSID = null;
                // Only a fully associated link (supplicant COMPLETED) counts; otherwise curSSID
                // stays null and cannot match.
                if(curWifiInfo != null && curWifiInfo.getSupplicantState() == SupplicantState.COMPLETED){
                    curSSID = DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(curWifiInfo));
                }
                
                //先判断SSID
                if(mTargetApSsid != null && mTargetApSsid.equals(curSSID)){
                    triggerCallback(0, mTargetDongleName);
                    LogEx.i(TAG, "reconnect succeed time:" + mDetectTime + " currentSSID:" + curSSID);
                    return;
                }
                LogEx.i(TAG, "reconnect next when wifi mSSIDBeforePair:" + mTargetApSsid + " currentSSID:" + curSSID);
                runOnPairThread(this, 1000);
            }else{
                LogEx.i(TAG, "reconnect result end, time " + mDetectTime);
            }
        }
    };
    
    /**
     * Caches the Wifi and Connectivity managers, builds the auto-connect helper and marks the
     * instance started, so startPair can follow directly.
     */
    public WiFiPairController(Context context) {
        LogEx.i(TAG, "init_start");
        this.mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.mWifiConnectManager = new WifiAutoConnectManager(context, mWifiManager);

        mDongleAPWifiKey = "12345678"; 
        
        isStarted.compareAndSet(false, true);

        WifiStateManager wifiStateManager = WifiStateManager.getInstance(context);
        wifiStateManager.registerWifiStateListener(this);
        
        WifiStateManager.getInstance(mContext).registerWifiStateListener(this);
        // Stays PREPARE until startPair; the global timeout treats PREPARE like CONNECTING.
        mPairStep = STEP_PREPARE;
        
        LogEx.i(TAG, "init_end");
    }

    /**
     * Reports whether the wifi-type network is connected, ignoring which SSID it is on.
     */
    public boolean isWifiConnect() {
        ConnectivityManager connMgr = (ConnectivityManager) this.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiNetworkInfo.isConnected();
    }
    
    @Override
    public void setTargetNetworkConfiguration(String apSsid, String apSecurity, int security, boolean isHotelMode){
        this.mTargetApSsid = apSsid;
        // A null or empty password is normalised to "" so that the JSON carries an empty string.
        this.mTargetApSecret = TextUtils.isEmpty(apSecurity) ? "" : apSecurity;
        this.mTargetApSecurity = security;
        this.isHotelMode = isHotelMode;
    }
    
    /**
     * Reacts only when wifi is on, the controller is started, both target SSIDs are set and the
     * phone has landed on the dongle SSID while the step is CONNECTING.
     */
    @Override
    public void onWifiChange(boolean isWifiEnabled) {
        if(!isWifiEnabled){
            return;
        }
        if(!isStarted.get()){
            LogEx.w(TAG, "receive onWifiStateChange, not start");
            return;
        }

        if (TextUtils.isEmpty(mTargetDongleName)  || TextUtils.isEmpty(mTargetApSsid)) {
            LogEx.w(TAG, "receive onWifiStateChange, target dongle ssid / ap is null");
            return;
        }

        WifiStateManager wifiStateManager = WifiStateManager.getInstance(mContext);

        String currentSsid = wifiStateManager.getConnectedSSID();
        LogEx.i(TAG, "wifi connect change: " + currentSsid);
        if (this.isTargetDevice(currentSsid)) {
            if(mPairStep == STEP_CONNECTING){
                LogEx.i(TAG, "wifi connect dongle ap ok. now start socket client");
                mPairStep = STEP_CONNECTED;
                // Stops listening once connected so that later wifi changes cannot start pair a
                // second time.
                WifiStateManager.getInstance(mContext).unregisterWifiStateListener(this);
                // The 500 ms delay gives the new link time to settle before checkPair reads the
                // SSID.
                pair(500);
            }
        }
    }

    @Override
    public void setTargetDevice(String ssid, String displayName, String mac) {
        this.mTargetDongleName = ssid;
        this.mNewDisplayName = displayName;
        this.mTargetDongleMac = mac;
    }
    
    /**
     * Returns false without side effects if no target network was set. Otherwise it arms the 40 s
     * global timeout and the 20 s connect timeout, resets the retry and result state, and starts
     * joining the dongle AP.
     */
    @Override
    public boolean startPair(PairCallback callback) {
        if (TextUtils.isEmpty(mTargetApSsid)) {
            LogEx.w(TAG, "ensure setTargetNetworkConfiguration before startPair");
            return false;
        }

        LogEx.i(TAG, "startPair,connect");
        mCallback = callback;
        
        // Removing stale timeouts first keeps an earlier attempt's timer from firing into this
        // one.
        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        mUiHandler.removeCallbacks(mGlobalConnectTimeoutRunnable);
        mUiHandler.postDelayed(mGlobalConnectTimeoutRunnable, SEND_MSG_TIME_OUT);
        
        mPairStep = STEP_CONNECTING;
        mPairRetryTime = 0;
        mPairResult = -1;

        startConnectTimeoutTick();
        this.startConnectTargetDevice();
        
        return true;
    }
    
    /**
     * Skips the wifi join when the phone is already on the dongle SSID and goes straight to
     * pair(0). Otherwise it asks WifiAutoConnectManager to join, and onWifiChange continues the
     * flow. It also re-enters from checkPair and retryPair, returning false once destroyed.
     */
    private boolean startConnectTargetDevice() {
        if (!isStarted.get()) {
            return false;
        }
        mPairStep = STEP_CONNECTING;

        String dongleSsid = mTargetDongleName;

        LogEx.i(TAG, "startConnectTargetDevice:" + dongleSsid);

        boolean connected = false;
        if (this.isWifiConnect()) {
            // if already the dongle ap, we use pair directly
            String current = DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(mWifiManager.getConnectionInfo()));
            if (!TextUtils.isEmpty(current) && current.equals(dongleSsid)) {
                connected = true;
            }
            if(!connected){
                LogEx.i(TAG, "the local network ap is before pair: " + current);
            }
        }

        if (connected) {
            LogEx.i(TAG, "already connect dongle ap, start pair");
            mPairStep = STEP_CONNECTED;
            pair(0);
            
        } else {
            LogEx.i(TAG, "start connect to dongle ap");
            // try to connect the target dongle
            mWifiConnectManager.connect(dongleSsid, mDongleAPWifiKey);
        }
        
        return true;
    }

    /**
     * Cancels the connect timeout, then routes checkPair through one of two paths. When another
     * transport such as mobile data is active on API 21+, it requests a wifi network and binds the
     * process to it, so that the socket reaches the dongle instead of the default network.
     * Otherwise it schedules checkPair on the pair thread after delay.
     */
    private void pair(int delay){
        this.mUiHandler.removeCallbacks(this.mConnectTimeoutRunnable);
        NetworkInfo netinfo = this.mConnectivityManager.getActiveNetworkInfo();
        LogEx.i(TAG, "pair delay:" + delay + " networkInfo:" + netinfo);

        // A null active network counts as not "notWifi", so with no active network the
        // current-wifi path is taken.
        boolean notWifi = netinfo != null && netinfo.getType() != ConnectivityManager.TYPE_WIFI;

        // when another network is active, request a wifi network and bind the process to it
        boolean forSdk = false;
        if(Build.VERSION.SDK_INT >= 21 && notWifi){
            LogEx.i(TAG, "pair network type:" + netinfo.getType() + ", requestNetwork wifi net type");
            try {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                NetworkRequest request = builder.build();

                // Each pair call registers a fresh callback, so the previous one is unregistered
                // first to avoid stacking requests.
                if(mNetworkCallback != null){
                    mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                }
                mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @TargetApi(23)
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        try{
                            if(Build.VERSION.SDK_INT >= 23){
                                mConnectivityManager.bindProcessToNetwork(network);
                            }else{
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        } catch(Exception e){
                            Log.e(TAG, "bindProcessToNetwork", e);
                        }
                        // onAvailable can fire again later; the step check keeps it from
                        // restarting pairing once the step has moved on.
                        if(mPairStep == STEP_CONNECTED){
                            LogEx.i(TAG, "pair bindProcessToNetwork,start checkPair");
                            runOnPairThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkPair();
                                }
                            }, 0);
                        }
                    }
                };
                mConnectivityManager.requestNetwork(request, mNetworkCallback);
                forSdk = true;
            } catch (Throwable e) {
                Log.w(TAG, "requestNetwork", e);
            }
        }

        // otherwise use the current wifi
        if(!forSdk){
            LogEx.i(TAG, "pair current wifi , real start mPairStep:" + mPairStep);
            this.runOnPairThread(new Runnable() {
                @Override
                public void run() {
                    WiFiPairController.this.checkPair();
                }
            }, delay);
        }
    }

    /**
     * Acts only at CONNECTED. If the phone has drifted off the dongle SSID, it re-arms the connect
     * timeout and rejoins; otherwise it runs realPair on the calling thread, which is the pair
     * thread.
     */
    private void checkPair(){
        if(mPairStep != STEP_CONNECTED){
            LogEx.i(TAG, "checkPair return mPairStep:" + mPairStep);
            return;
        }
        String currentSsid = WifiStateManager.getInstance(mContext).getConnectedSSID();
        boolean targetDevice = isTargetDevice(currentSsid);
        if(!targetDevice){
            LogEx.i(TAG, "checkPair current wifi:" + currentSsid + " retry");
            this.startConnectTimeoutTick();
            this.startConnectTargetDevice();
            return;
        }
        if (mPairStep == STEP_CONNECTED) {
            LogEx.i(TAG, "checkPair ok");
            realPair();
        }
    }

    /**
     * Re-arming instead of stacking ensures a single pending connect timeout per attempt.
     */
    private void startConnectTimeoutTick() {
        this.mUiHandler.removeCallbacks(mConnectTimeoutRunnable);
        this.mUiHandler.postDelayed(mConnectTimeoutRunnable, CONNECT_TIME_OUT);
    }

    private void startSendMsgTimeoutTick() {
        this.mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        this.mUiHandler.postDelayed(mSendMsgTimeoutRunnable, SEND_MSG_TIME_OUT);
    }

    /**
     * Undoes the process binding made in pair's network callback, so that later traffic follows
     * the system default network again.
     */
    @SuppressLint("NewApi")
    private void clearNetWorkState(){
        try{
            LogEx.i(TAG, "clearNetWorkState");
            if(Build.VERSION.SDK_INT >= 23){
                mConnectivityManager.bindProcessToNetwork(null);
            }
            else if (Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        } catch (Exception e) {
        }
    }
    
    private boolean isTargetDevice(String ssid) {
        return ssid != null && ssid.equals(this.mTargetDongleName);
    }
    
    private void runOnPairThread(Runnable runnable){
        runOnPairThread(runnable, 0);
    }
    
    /**
     * The HandlerThread is created on first use and reused after that, so all pair-thread work
     * runs in order on one looper.
     */
    private void runOnPairThread(Runnable runnable, int delay){
        if(mPairHandler == null){
            HandlerThread thread = new HandlerThread("PairThread");
            thread.start();
            mPairHandler = new Handler(thread.getLooper());
        }
        mPairHandler.postDelayed(runnable, delay);
    }
    
    /**
     * Blocking socket exchange with the dongle, run on the pair thread. It returns true only when
     * the dongle accepted the configuration and reconnect polling has started. Socket failures and
     * a 104 result hand control to retryPair, which may re-enter this method.
     */
    private boolean realPair() {
        LogEx.i(TAG, "realPair: start");

        // Socket connect and readLine block, so running on the main looper is treated as a logic
        // error.
        AssertEx.logic(Looper.getMainLooper() != Looper.myLooper());
        startSendMsgTimeoutTick();
        
        mPairStep = STEP_REAL_PAIR;
        
        InetAddress serverAddr = null;
        
        try{
            // Host comes from a system property with a built-in default; if resolution fails,
            // serverAddr stays null and the socket creation below is expected to fail.
            serverAddr = InetAddress.getByName(SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1"));
        }catch(UnknownHostException e){
            Log.e(TAG, "realPair:InetAddress.getByName", e);
        }
        
        try{
            mSocket = new RetrySocketClient(serverAddr, 5556);
        }catch(Exception e){
            Log.e(TAG, "realPair:create RetrySocketClient", e);
        }
        
        // When retryPair reports that the limit is reached it returns false, and execution
        // continues to the send loop instead of returning.
        if (mSocket == null || !mSocket.isSocketConnectSucceed()) {
            LogEx.w(TAG, "realPair: mSocket error, retry");
            if(retryPair()){
                return false;
            }
        }
       
        // With the socket up, the 40 s send-message timeout armed above now guards the exchange
        // instead of the global timeout.
        mUiHandler.removeCallbacks(mGlobalConnectTimeoutRunnable);
        
        // try to send the SSID and the key to the server
        LogEx.i(TAG, "realPair:send the wifi SSID and key to the server...");
        int retryTime = 5;
        boolean sendSucceed = false;
        boolean receiveSucceed = false;

        String notifyStr = null;
        String msgStr = "";

        // The SSID is normalised with formalizeWiFiSSID before sending, while the encoding field
        // is computed from the raw mTargetApSsid.
        String sendPwd = mTargetApSecret;
        String sendSsid = DevicesUtils.formalizeWiFiSSID(mTargetApSsid);

        JSONObject object = new JSONObject();
        try {
            object.put("ssid", sendSsid);
            object.put("password", sendPwd);
            object.put("security", mTargetApSecurity);
            object.put("hotelMode", isHotelMode);
            if(!TextUtils.isEmpty(mNewDisplayName)){
                object.put("rename", mNewDisplayName);
            }
            object.put("encode", StringUtil.getEncoding(mTargetApSsid));
            byte[] bytes = object.toString().getBytes("UTF-8");
            msgStr = new String(bytes);
        } catch (Exception e) {
            Log.w(TAG, "realPair:write msg error", e);
        }
        
        // Pre-decrement from 5 gives five iterations (4 down to 0). Once println has succeeded,
        // later passes only retry readLine. The loop exits early on a full exchange or after
        // destroy.
        while (--retryTime >= 0) {
            LogEx.i(TAG, "realPair:start socket connect, retry time:" + (2 - retryTime));
            
            if (!sendSucceed) {
                try {
                    mSocket.println(msgStr);
                    sendSucceed = true;
                    LogEx.i(TAG, "realPair:send msg succeed");
                } catch (Exception e) {
                    sendSucceed = false;
                    Log.e(TAG, "realPair:socket println", e);
                }
            }
            
            if (sendSucceed) {
                try {
                    notifyStr = mSocket.readLine();
                    LogEx.i(TAG, "realPair:Got the following message from the server:" + notifyStr);
                    receiveSucceed = true;
                } catch (Exception e) {
                    Log.e(TAG, "realPair:socket readLine", e);
                    receiveSucceed = false;
                    notifyStr = null;
                }
            }
            if(sendSucceed && receiveSucceed){
                break;
            }
            if(!isStarted.get()){
                break;
            }
        }
        
        try {
            LogEx.i(TAG, "realPair:socket close");
            mSocket.close();
            mSocket = null;
        } catch (Exception e) {
            Log.e(TAG, "realPair:socket close", e);
        }
        
        // Reset before parsing so that a reply without a second field yields 65.
        this.motouRespDetectTimeout = RESULT_DETECT_TIME_OUT;
        
        //收到dongle端的回调
        int result = sendSucceed ? 0 : 104;
        if(!TextUtils.isEmpty(notifyStr)){
            LogEx.i(TAG, "realPair: sendSucceed and receiveSucceed");
            try {
                // Without ";", only the first character is parsed, so "12" gives 1. With ";",
                // "0;30" gives result 0 and a 30 s detection timeout. A parse error keeps the
                // value set above.
                if(!notifyStr.contains(";")){
                    result = Integer.parseInt(notifyStr.substring(0, 1));
                }else{
                    String[] splits = notifyStr.split(";");
                    if(splits.length > 0){
                        result = Integer.parseInt(splits[0]);
                    }
                    if(splits.length > 1){
                        this.motouRespDetectTimeout = Integer.parseInt(splits[1]);
                    }
                }
                
            } catch (Exception e) {
                LogEx.e(TAG, "realPair:parser result notifyStr error");
            }
        }else{
            LogEx.i(TAG, "realPair:receive msg null");
        }
        
        // Unbinds the process before switching back to the home network, so traffic is not pinned
        // to the dongle link.
        clearNetWorkState();
        
        // Only 104 is retried; any other non-zero code from the dongle ends pairing with that
        // code.
        if(result == 104){
            if(retryPair()){
                LogEx.w(TAG, "realPair:send msg fail, retry");
                return false;
            }
        }
        
        /******* realPair end *******/
        mPairStep = STEP_PAIR_END;
        
        LogEx.i(TAG, "realPair:reconnectToCurrentSsid after pair");
        
        // Joins the network that was just sent to the dongle; the join is posted to the main
        // thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                reconnectToCurrentSsid(mTargetApSsid);
            }
        });


        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);

        // A non-zero result is reported at once; only 0 waits for the reconnect poll to decide
        // when to report.
        if (result != 0){
            LogEx.i(TAG, "realPair: result " + result + ", triggerCallback");
            triggerCallback(result, this.mTargetDongleName);
            return false;
        }
        
        
        LogEx.i(TAG, "realPair: result CODE_RECEIVE_CONFIGURATION_OK start wifi check");
        mUiHandler.post(mDetectReconnectRunnable);
        return true;
    }

    /**
     * Returns false once MAX_PAIR_RETRY attempts are used, and callers then continue on their own
     * path. Otherwise it counts the attempt and either re-checks directly when still on the dongle
     * SSID, which may recurse into realPair on the same thread, or rejoins the AP under a fresh
     * connect timeout.
     */
    private boolean retryPair(){
        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        if(mPairRetryTime >= MAX_PAIR_RETRY){
            LogEx.w(TAG, "retryPair: max");
            return false;
        }
        mPairRetryTime ++;
        String currentSsid = WifiStateManager.getInstance(mContext).getConnectedSSID();
        LogEx.w(TAG, "retryPair: currentSSID : " + currentSsid);
        if(isTargetDevice(currentSsid)){
            mPairStep = STEP_CONNECTED;
            checkPair();
        }else{
            startConnectTimeoutTick();
            startConnectTargetDevice();
        }
        return true;
    }

    /**
     * Records the code in mPairResult and posts it to the main thread. Code 0 calls
     * onConfigSucceed with the dongle SSID and detection timeout; any other code calls
     * onConfigFail with the code and msg.
     */
    private void triggerCallback(final int resultCode, final String msg) {
        mPairResult = resultCode;
        
        if (mCallback != null) {
            LogEx.i(TAG, "triggerCallback succeed :" + (resultCode == 0) + " resultCode:" + resultCode);
            
            // Copying the callback into a local keeps the posted runnable working even if destroy
            // later clears mCallback.
            final PairCallback pairCallback = mCallback;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultCode == 0) {
                        pairCallback.onConfigSucceed(mTargetDongleName, motouRespDetectTimeout);
                    } else {
                        pairCallback.onConfigFail(resultCode, msg);
                    }
                }
            });
        }
    }

    @Override
    public void setReconnectAP(String ssid) {
        this.mReconnectApSsid = ssid;
    }
    
    /**
     * Returns false for an empty SSID. It returns true when already on that SSID or when
     * connectOnlyExist does not throw, so true means the join was requested, not confirmed.
     */
    private boolean reconnectToCurrentSsid(String currentSsid){
        if(TextUtils.isEmpty(currentSsid)){
            LogEx.i(TAG, "reconnectToCurrentSsid null");
            return false;
        }
        LogEx.i(TAG, "reconnectToCurrentSsid reconnectTo:" + currentSsid);
        if(isWifiConnect()){
            String current = DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(mWifiManager.getConnectionInfo()));
            if (current.equals(currentSsid)) {
                LogEx.i(TAG, "reconnectToCurrentSsid : the local network : " + currentSsid);
                return true;
            }
        }
        try{
            mWifiConnectManager.connectOnlyExist(currentSsid);
            return true;
        }catch(Exception e){
            LogEx.i(TAG, "connect local ap fail");
            return false;
        }
    }

    /**
     * Runs once; later calls return at once because isStarted is false. It stops pending
     * pair-thread work and the connect and send timeouts, asks to rejoin mReconnectApSsid, stops
     * wifi listening and releases the process binding and network request.
     */
    @Override
    public void destroy() {
        if(!isStarted.get()){
            return;
        }

        isStarted.compareAndSet(true, false);
        if(mSocket != null){
            runOnPairThread(new Runnable() {
                @Override
                public void run() {
                    if(mSocket != null){
                        try {
                            mSocket.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Clears every queued runnable on the pair thread, including pending reconnect polls and
        // checkPair calls.
        if (mPairHandler != null) {
            mPairHandler.removeCallbacksAndMessages(null);
        }
        mCallback = null;
        mUiHandler.removeCallbacks(mConnectTimeoutRunnable);
        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        
        reconnectToCurrentSsid(mReconnectApSsid);
        
        WifiStateManager.getInstance(mContext).unregisterWifiStateListener(this);
        
        this.clearNetWorkState();

        // Unregistering can throw if the request was already released, so the failure is only
        // logged and the field is cleared either way.
        if(mNetworkCallback != null){
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (Exception e) {
                Log.w(TAG, "unregisterNetworkCallback", e);
            }
            mNetworkCallback = null;
        }
        
        LogEx.i(TAG, "destroy");
    }
}
