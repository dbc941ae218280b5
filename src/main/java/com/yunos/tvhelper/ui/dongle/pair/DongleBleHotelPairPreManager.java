/*
 * Scans for one BLE peripheral matched by name, connects to it over GATT, reads its access-point
 * details and then its Wi-Fi scan list, and reports each result through a DongleInfoCallBack.
 * startFechtDongleInfo starts a scan that runs in repeated windows on timeoutHandler until a
 * matching device is seen. The scan callback records that device and calls connect, which posts
 * startConnectInternal on pairUIHandler. GattCallBack moves connection and discovery work onto the
 * main-thread handler, and writeToService queues a "get" write. The per-address Runnable queues in
 * writeCommands are drained one at a time by pollWriteCommand as each descriptor or characteristic
 * write completes. Reply notifications are reassembled from framed chunks, and a complete AP-info
 * reply triggers the Wi-Fi list request; per-device progress is an ordered integer in stateMap,
 * and stop or destroy clears the maps and closes the GATT connections.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.DevicesUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.dongle.data.WifiData;
import com.yunos.tvhelper.ui.dongle.utils.ScanRecordUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every per-device map in this class is keyed by the device's Bluetooth address string, as
 * returned by getAddress.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DongleBleHotelPairPreManager {
    /******************
     *              start 公用的部分
     *
     */
    private static final String TAG = "DongleBlePairManager";
    /**
     * retryConnect counts attempts per address and gives up once the count reaches 20, so at most
     * 19 reconnects follow the first connection.
     */
    private static final int MAX_RECONNECT_COUNT = 20;

    private static final int CHARACTERISTIC_COUNT = 3;
    /**
     * When true, the scan callback stops scanning after the first result it handles, whether or
     * not that result matched.
     */
    private static final boolean DEBUG = false;
    private static final boolean MOCK_TIMEOUT = false;
    /**
     * Progress values are compared with <, > and >=, so their order matters: PREPARE (0) counts as
     * not connecting in isConnecting, and WRITE_SUCCEED or above suppresses reconnects and stops
     * writes from advancing the queue.
     */
    private static final int STATE_PREPARE = 0;
    private static final int STATE_CONNECTING = STATE_PREPARE + 1;
    private static final int STATE_WRITING = STATE_CONNECTING + 1;
    private static final int STATE_WRITE_SUCCEED = STATE_WRITING + 1;
    private static final int STATE_PAIR_SUCCEED = STATE_WRITE_SUCCEED + 1;
    private static final int STATE_PAIR_FAIL = STATE_PAIR_SUCCEED + 1;
    /**
     * writeCharacteristic splits the UTF-8 text into chunks of at most 18 bytes, so a 40-byte
     * payload goes out as 18, 18 and 4.
     */
    private static final int MAX_DATA_SIZE = 18;
    /**
     * With this false, the scan callback skips addresses already in stateMap and stops scanning
     * once one device is recorded, and retryConnect counts attempts against MAX_RECONNECT_COUNT.
     */
    private static final boolean SUPPORT_MULTI_PERIPHERALS = false;

    /**
     * Devices chosen during the current scan. startScan creates or clears it, and the scan stops
     * as soon as it holds any entry.
     */
    private Map<String, BluetoothDevice> donglePairingMap;
    /**
     * Per-address FIFO of pending GATT operations. It is created lazily by requestDongleApInfo, so
     * writeCharacteristic depends on that method having run first.
     */
    private Map<String, Queue<Runnable>> writeCommands;
    /**
     * Created on the first setState as a ConcurrentHashMap. Any entry at all, even STATE_PREPARE,
     * makes isPairing true for that address.
     */
    private Map<String, Integer> stateMap;
    /**
     * Names of devices the scan callback has accepted. Once it holds one entry, further scan
     * results are ignored until closeAll clears it.
     */
    private Map<String, String> nameMap = new HashMap<>();
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created lazily by runOnThread.
     */
    private Handler pairThreadHandler;
    /**
     * Main-looper handler that runs connects, retries, queued writes and the work of the GATT
     * callbacks. Several paths call removeCallbacksAndMessages(null) on it, and that drops every
     * pending post at once.
     */
    private Handler pairUIHandler;
    /**
     * Every GATT returned by startConnectInternal. realCloseConnect removes a single one, and
     * asyncCloseGatt takes and empties the whole list.
     */
    private List<BluetoothGatt> bluetoothGattList;
    /**
     * Reconnect attempts per address. It is reset when the scan accepts a device and cleared by
     * closeAll.
     */
    private Map<String, Integer> reconnectCountMap;
    /**
     * Set once by destroy. Every GATT callback returns early after that, and pending retries bail
     * out.
     */
    private boolean isDestroy = false;

    /**
     * closeConnect uses this check, so a close only happens when closeConnect is called on the
     * main thread.
     */
    private static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // 兼容字节序反转的UUID
    private static boolean equalsUUID(UUID u1, UUID u2) {
        if (u1 == null || u2 == null) {
            return false;
        }
        if (u1.equals(u2)) {
            return true;
        }
        // Falls back to comparing the raw bytes with one array read back to front, so a UUID whose
        // bytes arrive in reversed order still matches.
        String f1 = u1.toString().replaceAll("-", "");
        String f2 = u2.toString().replaceAll("-", "");
        byte[] f1Byte = ScanRecordUtil.hexStringToBytes(f1);
        byte[] f2Byte = ScanRecordUtil.hexStringToBytes(f2);
        if (f1Byte == null || f2Byte == null) {
            return false;
        }
        int len = f1Byte.length;
        if (len != f2Byte.length) {
            return true;
        }
        // Byte i of the first UUID must equal byte len-1-i of the second. For 16 bytes, index 0 is
        // compared with 15 and index 15 with 0.
        for (int i = 0; i < len; i++) {
            if (f1Byte[i] != f2Byte[len - i - 1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a null context. On API 17 and below it uses the static default adapter;
     * otherwise it asks the BluetoothManager system service.
     */
    @SuppressWarnings("deprecation")
    public static BluetoothAdapter getDefaultAdapter(Context context) {
        BluetoothAdapter bluetoothAdapter;
        if (null == context) {
            return null;
        }
        if (Build.VERSION.SDK_INT <= 17) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Returns an empty string rather than null, so state and queue lookups never use a null key.
     */
    private String getAddress(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothDevice bluetoothDevice = gatt.getDevice();
            if (bluetoothDevice != null) {
                return bluetoothDevice.getAddress();
            }
        }
        return "";
    }


    /**
     * An unknown address reads as STATE_PREPARE, so a gatt that was never registered behaves as
     * not yet started.
     */
    private int getState(BluetoothGatt gatt) {
        if (stateMap != null) {
            String address = getAddress(gatt);
            if (stateMap.containsKey(address)) {
                return stateMap.get(address);
            }
        }
        return STATE_PREPARE;
    }

    private void setState(BluetoothGatt gatt, int newState) {
        setState(getAddress(gatt), newState);
    }

    private void setState(String address, int newState) {
        if (stateMap == null) {
            stateMap = new ConcurrentHashMap<String, Integer>();
        }
        stateMap.put(address, newState);
    }

    /**
     * True only for stored values above 0, which means CONNECTING or any later state. connect uses
     * this to avoid opening a second connection for the same address.
     */
    private boolean isConnecting(String address) {
        return stateMap != null && stateMap.containsKey(address) && stateMap.get(address) > 0;
    }

    /**
     * Presence alone counts: an address reset to STATE_PREPARE still counts as pairing.
     */
    private boolean isPairing(String address) {
        if (stateMap != null && stateMap.containsKey(address)) {
            return true;
        }
        return false;
    }

    /**
     * Removes the head of the address's queue and posts it to the main thread, so one call starts
     * at most one operation. The next one is pulled by onDescriptorWrite, by
     * onCharacteristicWrite, or by setCharacteristicNotification when it wrote no descriptor.
     */
    private synchronized void pollWriteCommand(BluetoothGatt gatt) {
        if (writeCommands == null || writeCommands.isEmpty()) {
            return;
        }
        String address = getAddress(gatt);
        Queue<Runnable> commandQueue = writeCommands.get(address);
        if (commandQueue != null && !commandQueue.isEmpty()) {
            runOnUiThread(commandQueue.poll());
        }
    }

    /**
     * Only enqueues; nothing is sent until pollWriteCommand runs the head of the queue. With
     * fourDataNotify set, a notification-enable step is queued ahead of the data chunks so the
     * reply notification can be received.
     */
    private void writeCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, String text, final int writeType, boolean fourDataNotify) {
        String address = getAddress(gatt);
        final boolean notify = fourDataNotify;
        final String currentAddress = address;
        Queue<Runnable> queue;
        if (!writeCommands.containsKey(address)) {
            queue = new ArrayDeque<Runnable>();
            writeCommands.put(address, queue);
        } else {
            queue = writeCommands.get(address);
        }

        byte[] textData;
        try {
            textData = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "parser write data error", e);
            return;
        }
        if (textData == null) {
            textData = new byte[0];
        }
        final byte[] dataArray = textData;
        // The notification step is queued first, so its descriptor writes finish before the first
        // data chunk is sent.
        if (notify) {
            queue.offer(new Runnable() {
                @Override
                public void run() {
                    setCharacteristicNotification(gatt, characteristic, true);
                }
            });
        }
        // 按MAX_DATA_SIZE分包写入，空数据也写一次
        for (int i = 0; i < dataArray.length || (i == 0 && dataArray.length == 0); i += MAX_DATA_SIZE) {
            final byte[] sendData;
            if (i == 0 && dataArray.length == 0) {
                sendData = new byte[0];
            } else if (dataArray.length > i + MAX_DATA_SIZE) {
                sendData = new byte[MAX_DATA_SIZE];
                System.arraycopy(dataArray, i, sendData, 0, sendData.length);
            } else {
                sendData = new byte[dataArray.length - i];
                System.arraycopy(dataArray, i, sendData, 0, sendData.length);
            }
            queue.offer(new Runnable() {
                @Override
                public void run() {
                    if (gatt == null) {
                        logW(TAG, "writeCharacteristic when bluetoothGatt destroyed");
                        return;
                    }
                    // The value and write type are set on the shared characteristic object just
                    // before the write. Each chunk therefore has to run only after the previous
                    // write completed, and the queue ensures that.
                    characteristic.setValue(sendData);
                    characteristic.setWriteType(writeType);
                    boolean result = gatt.writeCharacteristic(characteristic);
                    try {
                        log(TAG, new String(sendData, "UTF-8") + "-" + result + " write data to : " + getAddress(gatt) + " : " + characteristic.getUuid());
                    } catch (UnsupportedEncodingException e) {
                        log(TAG, "---" + result + " write data to : " + getAddress(gatt) + " : " + characteristic.getUuid());
                    }
                    // When the write is accepted and this request expects a notification, the
                    // address moves to STATE_WRITE_SUCCEED and the pair timeout is removed. From
                    // then on onCharacteristicWrite no longer pulls queued commands.
                    if (result && notify) {
                        setState(currentAddress, STATE_WRITE_SUCCEED);
                        log(TAG, "send data succeed : " + currentAddress);
                        timeoutHandler.removeCallbacks(pairTimeoutRunnable);
                    }
                }
            });
        }
    }


    /**
     * Enables local notification, then writes ENABLE_NOTIFICATION_VALUE into every descriptor of
     * the characteristic. If at least one descriptor write started, the queue advances from
     * onDescriptorWrite; if none did, it advances here so the queue does not stall.
     */
    private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }
        log(TAG, "setCharacteristicNotification " + getAddress(gatt));
        boolean descriptorWriting = false;
        boolean result = gatt.setCharacteristicNotification(characteristic, enabled);
        if (result) {
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            if (descriptors != null && descriptors.size() > 0) {
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (gatt.writeDescriptor(descriptor)) {
                        descriptorWriting = true;
                    }
                }
            }
        }
        if (!descriptorWriting) {
            pollWriteCommand(gatt);
        }
    }

    private boolean isScanning() {
        return isInScan;
    }


    /**
     * Receives the device name, the support flag, the AP info and the Wi-Fi list. onWifiInfo and
     * onApInfo are called from within onCharacteristicChanged, not through pairUIHandler.
     */
    private DongleBleHotelPairPreManager.DongleInfoCallBack mDongleInfoCallback;


    /**
     * 按起止标记拼接分包的WiFi列表数据
     */
    private void handleWifiListNew(byte[] value) {
        int valueLength = value.length;
        // An empty chunk reads as ending with the end marker, so it triggers a parse of whatever
        // is buffered.
        byte lastItem = valueLength == 0 ? AP_END_VAL : value[valueLength - 1];
        byte firstItem = valueLength == 0 ? AP_END_VAL : value[0];
        // A chunk that starts with the begin marker resets the buffer and keeps everything after
        // that byte. A chunk that ends with the end marker appends everything before it and parses
        // the whole buffer. Any other chunk is appended whole, so [BEGIN,a,b], [c,d], [e,END]
        // assemble "abcde".
        if (AP_BEGIN_VAL == firstItem) {
            mByteArrOutputStream.reset();
            mByteArrOutputStream.write(value, 1, valueLength - 1);
        } else if (AP_END_VAL == lastItem) {
            if (valueLength > 1) {
                mByteArrOutputStream.write(value, 0, valueLength - 1);
            }
            try {
                updateWifiInfoList(mByteArrOutputStream.toString("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            mByteArrOutputStream.write(value, 0, valueLength);
        }
    }

    /**
     * Entries are separated by commas, and fields by pipes as ssid|secure|rate. Entries with fewer
     * than three fields or non-numeric numbers are dropped silently, so "home|1|72,bad,guest|0|x"
     * yields one entry: home, secure 1, rate 72.
     */
    private void updateWifiInfoList(String wifiInfoMsg) {
        List<WifiData> wifiList = new ArrayList<WifiData>();

        String[] wifiInfoItems = wifiInfoMsg.split(",");
        for (String item : wifiInfoItems) {
            String[] items = item.split("\\|");
            if (items.length < 3) {
                continue;
            }
            try {

                WifiData wifi = new WifiData();
                wifi.ssid = items[0];
                wifi.secure = Integer.parseInt(items[1]);
                wifi.rate = Integer.parseInt(items[2]);
                wifiList.add(wifi);
            } catch (Exception e) {
            }
        }

        mDongleInfoCallback.onWifiInfo(wifiList);
    }

    /**
     * Holds the AP-info text while it arrives across several notifications.
     */
    private String mDongleApInfo;

    /**
     * A chunk starting with "#" begins a new buffer without the '#'. A chunk ending with "$"
     * completes it, and any other chunk is appended. The whole text is split on "&" into ssid,
     * password and ip, and fewer than three parts are ignored; "#a&b" followed by "&c$" gives a, b
     * and c.
     */
    private void handleApInfo(byte[] value) {
        String info = null;
        try {
            info = new String(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (info.startsWith("#")) {
            //第一次发送,初始化
            mDongleApInfo = "";
            mDongleApInfo = info.substring("#".length());
        } else if (info.endsWith("$")) {
            int endIndex = info.length() - "$".length();
            mDongleApInfo += info.substring(0, endIndex);
            String[] apInfoItems = mDongleApInfo.split("&");
            if (apInfoItems == null || apInfoItems.length < 3) {
                return;
            }
            mDongleInfoCallback.onApInfo(apInfoItems[0], apInfoItems[1], apInfoItems[2]);
            // The Wi-Fi list is requested on mBlueGatt, the gatt that last reported a connection
            // change.
            requestWifiInfo(mBlueGatt);
        } else {
            mDongleApInfo += info;
        }
    }

    /**
     * True from a successful startScan until stopScan clears it.
     */
    private boolean isInScan = false;
    /**
     * Exact device name to look for. When it is null or not valid, isTargetDongle falls back to a
     * name-prefix match.
     */
    private String mTargetDeviceName = null;

    /**
     * Entry point. It stops any running scan, which also closes connections and clears per-device
     * state, then stores the wanted name. The scan starts only when the adapter exists and is
     * enabled, and the method returns whether it started.
     */
    public boolean startFechtDongleInfo(String deviceName) {

        if (isScanning()) {
            stop();
        }
        LogEx.i("", "startFechtDongleInfo :" + deviceName);
        this.mTargetDeviceName = deviceName;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // Pending scan and restart timers from an earlier run are cleared before a new scan
            // starts; the earlier scan's stop, which stop() posts, runs here instead.
            timeoutHandler.removeCallbacksAndMessages(null);
            stopScanRunnable.run();
            return startScan();
        }
        logW(TAG, "startConfigNetWork bt not support");
        return false;
    }

    private boolean startScan() {
        boolean scanSucceed = bluetoothAdapter.startLeScan(leScanCallback);
        // currentScanTime restarts at 1 even when startLeScan failed.
        currentScanTime = 1;
        log(TAG, "startScan scanSucceed:" + scanSucceed);
        if (scanSucceed) {
            if (donglePairingMap == null) {
                donglePairingMap = new HashMap<>();
            } else {
                donglePairingMap.clear();
            }
            isInScan = true;
            // Every successful start schedules scanTimeoutRunnable to run after one 10 s window.
            timeoutHandler.postDelayed(scanTimeoutRunnable, SCAN_TIME_OUT);
        }
        // Returns false when startLeScan fails. In that case no timeout is scheduled and
        // isInScan stays false.
        return scanSucceed;
    }

    /**
     * Posted 1 s after a window ends. It restarts the LE scan only if scanning has not been
     * stopped in the meantime.
     */
    private Runnable restartScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning()) {
                log(TAG, "restartScan:" + currentScanTime);
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
    };

    /**
     * Number of scan windows in the current run, counted from 1.
     */
    private int currentScanTime;

    /**
     * Runs at the end of each window while no device has entered stateMap. The limit is
     * SCAN_MAX_TIMES (6) windows with location services on and 3 without. Below the limit it stops
     * the scan, schedules a restart after 1 s and schedules itself again after 10 s. With location
     * on, six windows run and the timeout after the sixth ends the scan, about 60 s in total.
     */
    private Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning() && (stateMap == null || stateMap.isEmpty())) {
                int scanMaxTime = DevicesUtils.isLocationServiceEnable(context) ? SCAN_MAX_TIMES : SCAN_MAX_TIMES / 2;
                if (currentScanTime < scanMaxTime) {
                    currentScanTime++;
                    log(TAG, "stopScan:" + currentScanTime);
                    timeoutHandler.postDelayed(restartScanRunnable, 1000);
                    timeoutHandler.postDelayed(this, SCAN_TIME_OUT);
                    bluetoothAdapter.stopLeScan(leScanCallback);
                } else {
                    log(TAG, "scanTimeOut");
                    stopScan();
                    logToLabel(null, "未扫描到蓝牙设备：");
                }
            }
        }
    };

    /**
     * Only logs. The write path removes it from timeoutHandler once a notify write is accepted.
     */
    private Runnable pairTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            log(TAG, "pairTimeOut");
        }
    };

    /**
     * Clears isInScan at once, so pending scan results and restart posts treat the scan as over.
     * The actual stopLeScan is posted to run later, and earlier stop and restart posts are removed
     * first so that only one stop runs.
     */
    private void stopScan() {
        if (isScanning()) {
            log(TAG, "stopScan");
            isInScan = false;
            timeoutHandler.removeCallbacks(stopScanRunnable);
            timeoutHandler.removeCallbacks(restartScanRunnable);
            timeoutHandler.post(stopScanRunnable);
        }
    }

    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothAdapter != null) {
                LogEx.i(TAG, "real stop scan");
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    };

    /**
     * Each result is re-posted to pairUIHandler so the checks and state changes run on the main
     * thread. A device is taken only when scanning is on, no device has been accepted yet, the
     * name matches, and the address is not already in stateMap. Taking it cancels the scan timers,
     * resets its reconnect count, sets STATE_PREPARE and calls connect.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isScanning()) {
                        return;
                    }
                    if (nameMap.size() >= 1) {
                        return;
                    }
                    String address = device.getAddress();
                    LogEx.i("", " onLeScan name:" + device.getName());
                    if (isTargetDongle(device, null) && (SUPPORT_MULTI_PERIPHERALS || !isPairing(address))) {
                        LogEx.i("", " onLeScan address: " + device.getAddress() + " name:" + device.getName());
                        timeoutHandler.removeCallbacks(scanTimeoutRunnable);
                        timeoutHandler.removeCallbacks(restartScanRunnable);
                        nameMap.put(device.getAddress(), device.getName());
                        if (reconnectCountMap != null) {
                            reconnectCountMap.remove(address);
                        }
                        setState(address, STATE_PREPARE);
                        donglePairingMap.put(address, device);
                        connect(device, false);
                    }
                    if (DEBUG) {
                        stopScan();
                    } else if (!SUPPORT_MULTI_PERIPHERALS && donglePairingMap.size() > 0) {
                        stopScan();
                    }
                }
            });
        }
    };

    /**
     * 延迟发起连接，retry表示是否为重连
     */
    private void connect(final BluetoothDevice peripheral, final boolean retry) {
        final String address = peripheral.getAddress();
        // A call made while the address is CONNECTING or later is ignored. The state moves to
        // CONNECTING before the 500 ms delayed start, so duplicate results arriving in that gap
        // are rejected.
        if (!isConnecting(address)) {
            setState(address, STATE_CONNECTING);
            pairUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (retry) {
                        log(TAG, "retry connect: " + address);
                        logToLabel(address, "retry connect");
                    } else {
                        log(TAG, "start connect: " + address);
                        logToLabel(address, "start connect");
                    }
                    startConnectInternal(peripheral);
                }
            }, 500);
        } else {
            log(TAG, "found dongle, already connecting:" + address);
        }
    }

    /**
     * 尝试重连，达到MAX_RECONNECT_COUNT次后不再重连
     */
    private void retryConnect(final BluetoothGatt gatt, final String address) {
        // Posted on pairUIHandler, so a later GATT callback that clears that handler also drops
        // this retry.
        pairUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Gives up if the manager was destroyed or the address is no longer in a
                // connecting-or-later state, for example after closeAll has cleared stateMap.
                if (isDestroy || !isConnecting(getAddress(gatt))) {
                    return;
                }
                if (!SUPPORT_MULTI_PERIPHERALS) {
                    if (reconnectCountMap == null) {
                        reconnectCountMap = new HashMap<>();
                    }
                    int count = 0;
                    if (reconnectCountMap.containsKey(address)) {
                        count = reconnectCountMap.get(address);
                    }
                    count++;
                    reconnectCountMap.put(address, count);
                    if (count >= MAX_RECONNECT_COUNT) {
                        logToLabel(address, "connect broken, fail");
                        return;
                    } else {
                        logToLabel(address, "connect broken, retry");
                    }
                }
                // The reset to PREPARE is needed because connect ignores addresses whose state is
                // above 0.
                setState(address, STATE_PREPARE);
                connect(gatt.getDevice(), true);
            }
        }, 300);
    }

    /**
     * Devices with no name or an empty name never match. With a valid target name only an exactly
     * equal name matches; without one, any name that begins with the fixed prefix matches.
     */
    private boolean isTargetDongle(final BluetoothDevice device, List<String> serviceUuids) {
        if (device == null) return false;
        String deviceName = null;
        if (null == (deviceName = device.getName())) {
            return false;
        }
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        boolean isTargetDongle = (StrUtil.isValidStr(mTargetDeviceName) && deviceName.equals(mTargetDeviceName))
                || (!StrUtil.isValidStr(mTargetDeviceName) && deviceName.startsWith("motou"));
        return isTargetDongle;
    }


    /**
     * 发起连接，优先通过反射指定LE传输方式
     */
    private void startConnectInternal(final BluetoothDevice device) {
        // Each connection attempt gets its own callback instance.
        BluetoothGattCallback callback = new GattCallBack();
        final Method connectServiceMethod;
        BluetoothGatt bluetoothGatt = null;
        try {
            // Looks up the four-argument connectGatt by reflection to request the LE transport. If
            // the lookup or the call throws, it falls back to the three-argument form. autoConnect
            // is false in both cases.
            connectServiceMethod = BluetoothDevice.class.getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
            bluetoothGatt = (BluetoothGatt) connectServiceMethod.invoke(device, context, false, callback, BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            Log.e(TAG, "inflate invoke connect error");
            bluetoothGatt = device.connectGatt(context, false, callback);
        }
        // Each non-null GATT is tracked so that closeAll can close it later.
        if (bluetoothGatt != null) {
            if (bluetoothGattList == null) {
                bluetoothGattList = new ArrayList<>();
            }
            bluetoothGattList.add(bluetoothGatt);
        }
    }

    /**
     * The gatt that most recently reported a connection change other than CONNECTING. handleApInfo
     * requests the Wi-Fi list on it.
     */
    private BluetoothGatt mBlueGatt;

    /**
     * Connection and discovery callbacks post their work to pairUIHandler. The write-completion
     * callbacks advance the queue directly, and onCharacteristicChanged parses the incoming data
     * itself.
     */
    private class GattCallBack extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogEx.i("", "onConnectionStateChange :" + newState);
            if (isDestroy) {
                return;
            }
            // Intermediate CONNECTING events are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                return;
            }
            mBlueGatt = gatt;
            // Clearing the handler here also drops any pending delayed connect, retry, manual
            // discovery fallback or queued write.
            pairUIHandler.removeCallbacksAndMessages(null);
            // 这个必须放到主线程
            pairUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    int cacheState = getState(gatt);
                    if (cacheState == STATE_PAIR_SUCCEED) {
                        logW(TAG, "onConnectionStateChange when state succeed or stop: " + " : " + status + " --> " + newState);
                        closeConnect(gatt);
                        return;
                    }
                    String address = getAddress(gatt);
                    logToLabel(address, "onConnected " + (newState == BluetoothProfile.STATE_CONNECTED));
                    if (status == BluetoothGatt.GATT_SUCCESS
                            && newState == BluetoothProfile.STATE_CONNECTED) {
                        // A reconnect after the data was already written does not start discovery
                        // again.
                        if (cacheState >= STATE_WRITE_SUCCEED) {
                            logW(TAG, "onConnectionStateChange connect succeed when data has write ");
                            return;
                        }
                        log(TAG, "onConnectionStateChange  succeed: " + address + " : "
                                + status + ":" + newState + ":" + cacheState);
                        // If discovery cannot start, the link is closed and no retry is scheduled.
                        if (!gatt.discoverServices()) {
                            logW(TAG, "onConnectionStateChange discoverServices fail");
                            closeConnect(gatt);
                        } else {
                            log(TAG, "onConnectionStateChange discoverServices succeed");
                        }
                    } else {
                        log(TAG, "cdw onConnectionStateChange  fail: "
                                + address + " : " + status + ":" + newState + ":" + cacheState);
                        // On a disconnect or failure the link is closed, and a retry follows only
                        // if the data write had not yet succeeded.
                        closeConnect(gatt);
                        if (cacheState < STATE_WRITE_SUCCEED) {
                            retryConnect(gatt, address);
                        }
                    }
                }
            });
            // 兜底：服务发现回调超时后手动触发
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // Fires after 5 s unless onServicesDiscovered, or another state change, clears
                // pairUIHandler first. The manual call then runs the normal discovery path with a
                // success status.
                pairUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log(TAG, "onConnectionStateChange onServicesDiscovered timeout, manual invoke");
                        onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
                    }
                }, 5000);
            }
        }


        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (isDestroy) {
                return;
            }
            // Clearing the handler cancels the 5 s manual fallback, so a real discovery result is
            // handled once.
            pairUIHandler.removeCallbacksAndMessages(null);
            // 这个必须放到主线程
            pairUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    int localState = getState(gatt);
                    log(TAG, "onServicesDiscovered localState:" + localState + " GattStatus:" + status);
                    // Once a write has started (STATE_WRITING or later), repeated discovery
                    // results are ignored. This also covers the manual fallback arriving after the
                    // real result.
                    if (localState >= STATE_WRITING) {
                        return;
                    }
                    if (mDongleInfoCallback != null) {
                        mDongleInfoCallback.onDeviceName(gatt.getDevice().getName());
                    }
                    String address = getAddress(gatt);
                    boolean succeed = false;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // writeToService returns true whenever the target service exists, even
                        // when it has no AP-info characteristic.
                        succeed = writeToService(gatt);
                    } else {
                        logW(TAG, "onServicesDiscovered fail: " + status);
                    }
                    if (!succeed) {
                        log(TAG, "onServicesDiscovered  fail: " + address + " : " + status);
                        closeConnect(gatt);
                        if (localState < STATE_WRITE_SUCCEED) {
                            retryConnect(gatt, address);
                        }
                    }
                    LogEx.i("", " writeToService value :" + succeed);
                }
            });
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (isDestroy) {
                return;
            }
            // A finished descriptor write starts the next queued operation whatever its status
            // was.
            pollWriteCommand(gatt);
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (isDestroy) {
                return;
            }
            String address = getAddress(gatt);
            log(TAG, "onCharacteristicWrite : " + address + " " + (characteristic == null ? "" : characteristic.getUuid()));
            // Completion of a write to the notify characteristic marks the address WRITE_SUCCEED.
            // After that, completed writes no longer advance the queue.
            if (equalsUUID(CHARACTERISTIC_NOTIFY_UUID, characteristic.getUuid())) {
                setState(address, STATE_WRITE_SUCCEED);
                log(TAG, "onCharacteristicWrite notify, set STATE_WRITE_SUCCEED : " + address);
            }
            int localState = getState(gatt);
            if (STATE_WRITE_SUCCEED > localState) {
                pollWriteCommand(gatt);
            }
        }


        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (isDestroy) {
                return;
            }
            //收到的数据
            if (equalsUUID(GET_WIFI_SCAN_RESULT, characteristic.getUuid())) {
                // Wi-Fi list chunks are only buffered or parsed, and the connection is left open.
                handleWifiListNew(characteristic.getValue());
            } else {
                if (equalsUUID(GET_AP_NAME_SECRET, characteristic.getUuid())) {
                    handleApInfo(characteristic.getValue());
                }

                // Any other notification ends with closeConnect, and AP-info chunks are handled
                // before it.
                closeConnect(gatt);
            }
        }


    }

    /**
     * Searches for SERVICE_UUID. If that service is found, support is reported only when it has
     * the GET_AP_NAME_SECRET characteristic, and in that case the AP-info request is queued and
     * started. The method returns true whenever the service is present. When no service matches,
     * it reports no support and returns false, which makes the caller close and retry.
     */
    private boolean writeToService(BluetoothGatt gatt) {
        List<BluetoothGattService> gattServices = gatt.getServices();
        if (gattServices == null) {
            return false;
        }

        for (BluetoothGattService gattService : gattServices) {
            log(TAG, " writeToService service: " + gattService.getUuid());
            if (equalsUUID(SERVICE_UUID, gattService.getUuid())) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                boolean is2W = false;
                for (BluetoothGattCharacteristic cha : gattCharacteristics) {
                    if (equalsUUID(GET_AP_NAME_SECRET, cha.getUuid())) {
                        is2W = true;
                        requestDongleApInfo(gatt, gattCharacteristics);
                        break;
                    }
                }
                mDongleInfoCallback.onDongleSupportBleWifi(is2W);
                return true;
            }
        }
        mDongleInfoCallback.onDongleSupportBleWifi(false);
        return false;
    }

    /**
     * Finds the characteristics of SERVICE_UUID, queues a "get" with notification on
     * GET_WIFI_SCAN_RESULT, and starts the queue. It relies on writeCommands having been created
     * by requestDongleApInfo earlier in the same connection flow.
     */
    private synchronized void requestWifiInfo(BluetoothGatt gatt) {
        List<BluetoothGattService> gattServices = gatt.getServices();
        List<BluetoothGattCharacteristic> gattCharacteristics = null;
        for (BluetoothGattService gattService : gattServices) {
            if (equalsUUID(SERVICE_UUID, gattService.getUuid())) {
                gattCharacteristics = gattService.getCharacteristics();
                break;
            }
        }
        for (BluetoothGattCharacteristic charact : gattCharacteristics) {
            UUID uuid = charact.getUuid();
            if (equalsUUID(GET_WIFI_SCAN_RESULT, uuid)) {
                writeCharacteristic(gatt, charact, "get", BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, true);
            }
        }
        pollWriteCommand(gatt);
    }

    /**
     * 写入get指令，请求dongle的AP信息
     */
    private synchronized void requestDongleApInfo(BluetoothGatt gatt, List<BluetoothGattCharacteristic> gattCharacteristics) {
        // STATE_WRITING is set first, which makes later discovery callbacks return early. The
        // queue is created if needed before anything is added to it. The address's queue then
        // holds a notification-enable step followed by one 3-byte write of "get".
        setState(gatt, STATE_WRITING);
        if (writeCommands == null) {
            writeCommands = new HashMap<String, Queue<Runnable>>();
        }
        for (BluetoothGattCharacteristic charact : gattCharacteristics) {
            UUID uuid = charact.getUuid();
            if (equalsUUID(GET_AP_NAME_SECRET, uuid)) {
                writeCharacteristic(gatt, charact, "get", BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, true);
                break;
            }
        }
        pollWriteCommand(gatt);
    }

    private void runOnUiThread(final Runnable runnable) {
        pairUIHandler.post(runnable);
    }

    /**
     * Cancels every pending timer and main-thread post, closes all connections, clears all
     * per-device state and then stops the scan. The stopScan post survives because it is made
     * after the handler was cleared.
     */
    public void stop() {
        timeoutHandler.removeCallbacksAndMessages(null);
        pairUIHandler.removeCallbacksAndMessages(null);
        closeAll();
        stopScan();
        log(TAG, "stop");
    }

    /**
     * Does nothing when called off the main thread.
     */
    private void closeConnect(final BluetoothGatt gatt) {
        if (isOnMainThread()) {
            realCloseConnect(gatt);
        }
    }


    /**
     * Disconnects and closes the GATT, ignoring exceptions, then drops its pending queued writes
     * and removes it from the tracked list. Its stateMap entry is left in place, so the address
     * still counts as pairing.
     */
    private void realCloseConnect(final BluetoothGatt gatt) {
        if (gatt != null) {
            final String address = getAddress(gatt);
            try {
                log(TAG, "realCloseConnect:" + getAddress(gatt));
                gatt.disconnect();
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (writeCommands != null) {
                Queue<Runnable> queue = writeCommands.get(address);
                if (queue != null) {
                    queue.clear();
                }
            }
            if (bluetoothGattList != null) {
                bluetoothGattList.remove(gatt);
            }
        }
    }


    /**
     * Connections are closed through a posted task, while the maps are cleared at once. Clearing
     * nameMap and donglePairingMap lets the next scan accept a device again.
     */
    private void closeAll() {
        asyncCloseGatt();
        if (writeCommands != null) {
            writeCommands.clear();
        }
        if (donglePairingMap != null) {
            donglePairingMap.clear();
        }
        if (stateMap != null) {
            stateMap.clear();
        }
        if (reconnectCountMap != null) {
            reconnectCountMap.clear();
        }
        if (nameMap != null) {
            nameMap.clear();
        }
    }

    private void asyncCloseGatt() {
        if (bluetoothGattList != null) {
            // The tracked list is copied and emptied before the close runs, so connections opened
            // later are not closed by this task.
            final List<BluetoothGatt> closeList = new ArrayList<>();
            closeList.addAll(bluetoothGattList);
            bluetoothGattList.clear();
            runOnThread(new Runnable() {
                @Override
                public void run() {
                    for (BluetoothGatt gatt : closeList) {
                        try {
                            log(TAG, "close:" + getAddress(gatt));
                            gatt.disconnect();
                            gatt.close();
                        } catch (Throwable t) {
                            Log.i(TAG, "close gatt error", t);
                        }
                    }
                }
            });
        }
    }

    /**
     * The handler is bound to the main looper, so the posted task runs on the main thread.
     */
    private void runOnThread(Runnable runnable) {
        if (pairThreadHandler == null) {
            new HandlerThread("blePair").start();
            pairThreadHandler = new Handler(Looper.getMainLooper());
        }
        pairThreadHandler.post(runnable);
    }

    /**
     * Runs only once. The flag is set before stop, so callbacks that are already in flight return
     * early.
     */
    public void destroy() {
        if (!isDestroy) {
            log(TAG, "destroy");
            isDestroy = true;
            stop();
        }
    }

    private void logW(String tag, String msg) {
        Log.w(tag, msg);
    }

    private void log(String tag, String msg) {
        LogEx.i(tag, msg);
    }

    /**
     * Ignores its arguments; calls to it produce no output.
     */
    private void logToLabel(String address, String msg) {
    }

    /***
     *
     * end 公用的部分
     */

    private static final int SCAN_MAX_TIMES = 6;
    private static final int RESULT_DETECT_TIME_OUT = 65;
    /**
     * These marker bytes frame the Wi-Fi list across notifications. The begin marker is the first
     * byte of the opening chunk and the end marker is the last byte of the closing chunk.
     */
    private byte AP_BEGIN_VAL = (byte) 0xEB;
    private byte AP_END_VAL = (byte) 0xED;
    /**
     * Accumulates Wi-Fi list bytes between the markers and is reset at each opening chunk.
     */
    private ByteArrayOutputStream mByteArrOutputStream = new ByteArrayOutputStream();

    /**
     * Length of one scan window in milliseconds.
     */
    private static final int SCAN_TIME_OUT = 10 * 1000;
    /**
     * Main-looper handler for the scan windows, scan restarts and the deferred stopLeScan.
     */
    private Handler timeoutHandler;

    /**
     * All UUIDs are matched through equalsUUID, so their byte-reversed forms are accepted too.
     */
    private static final UUID SERVICE_UUID = UUID
            .fromString("00006287-3C17-D293-8E48-14FE2E4DA212");

    private static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID
            .fromString("f000aa23-0451-4000-b000-000000000000");

    private static final UUID GET_AP_NAME_SECRET = UUID
            .fromString("f000aa25-0451-4000-b000-000000000000");
    /**
     * f000aa26-0451-4000-b000-000000000000
     */
    private static final UUID GET_WIFI_SCAN_RESULT = UUID
            .fromString("f000aa26-0451-4000-b000-000000000000");

    /**
     * Results delivered during a fetch: the Wi-Fi list, the connected device's name, the AP ssid,
     * password and ip, and whether the device offers the AP-info characteristic.
     */
    public interface DongleInfoCallBack {
        public void onWifiInfo(List<WifiData> listWiFi);

        public void onDeviceName(String deviceName);

        public void onApInfo(String ssid, String pw, String ip);

        public void onDongleSupportBleWifi(boolean support);
    }

    /**
     * Both handlers use the main looper. bluetoothAdapter is null for a null context, and
     * startFechtDongleInfo then refuses to scan.
     */
    public DongleBleHotelPairPreManager(Context context, DongleInfoCallBack dongleInfoCallBack) {
        this.context = context;
        this.mDongleInfoCallback = dongleInfoCallBack;
        pairUIHandler = new Handler(Looper.getMainLooper());
        timeoutHandler = new Handler(Looper.getMainLooper());
        bluetoothAdapter = getDefaultAdapter(context);
    }

}
