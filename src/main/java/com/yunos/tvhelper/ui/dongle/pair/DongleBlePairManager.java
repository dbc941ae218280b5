/*
 * Configures a BLE dongle's network over GATT. It scans for a device whose name matches
 * targetDevice, or for any device when none is set, connects with retries, and discovers the
 * service. It then writes the rename, password, SSID and a security/hotel-mode string in
 * MAX_DATA_SIZE chunks and waits for a notification carrying the pair result. Bluetooth callbacks
 * are moved onto the main looper through pairUIHandler, while timeoutHandler drives scan rounds
 * and the overall pair timeout. Per-address progress lives in stateMap as ordered STATE_* values,
 * which gate retries, duplicate service discovery and the failure code reported. Callers set the
 * configuration and callback, call startConfigNetWork, and must call destroy to unregister the
 * Bluetooth state receiver.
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taobao.motou.DevicesUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;
import com.yunos.tvhelper.ui.dongle.utils.ScanRecordUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

/**
 * Targets API 18, the level that added the LE scan and GATT calls used throughout.
 */
@TargetApi(18)
public class DongleBlePairManager {
    private static final String TAG = "DongleBlePairManager";
    private static final boolean DEBUG = false;
    private static final boolean SUPPORT_MULTI_PERIPHERALS = false;
    private static final int PAIR_TIME_OUT = 63000;// 配网整体超时时间
    private static final int SCAN_TIME_OUT = 10000;// 扫描超时时间
    private static final int RESULT_DETECT_TIME_OUT = 65;// secs 手机与dongle协议IP检测超时时间(s)
    private static final int SCAN_MAX_TIMES = 6;// 有定位服务时最大扫描次数
    private static final int MAX_DATA_SIZE = 18;// 单包传输的byte长度
    private static final boolean MOCK_TIMEOUT = false;
    /**
     * The first retry counts as 1 and retries continue while the count is below this, so an
     * address gets 19 reconnect attempts; the next loss reports code 102.
     */
    private static final int MAX_RECONNECT_COUNT = 20;// 最大重连次数
    private static final String DEVICE_UUID_16S = "b81d";

    /**
     * Only a service matching this UUID, either directly or byte-reversed (see equalsUUID), is
     * written to.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");// 服务
    private static final UUID CHARACTERISTIC_SECRET_UUID = UUID.fromString("f000aa21-0451-4000-b000-000000000000");// 特征值
    private static final UUID CHARACTERISTIC_SSID_UUID = UUID.fromString("f000aa22-0451-4000-b000-000000000000");// 特征值
    private static final UUID CHARACTERISTIC_RENAME_UUID = UUID.fromString("f000aa24-0451-4000-b000-000000000000");// 特征值
    private static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("f000aa23-0451-4000-b000-000000000000");// 特征值
    /**
     * Minimum number of characteristics the matched service must expose before any write starts;
     * with fewer, writeToService reports failure and the connection is retried.
     */
    private static final int CHARACTERISTIC_COUNT = 3;
    private static final UUID DEVICE_UUID = UUID.fromString("0000b81d-0000-1000-8000-00805f9b34fb");


    /**
     * The STATE_* values are ordered on purpose: checks such as ">= STATE_WRITING" or "<
     * STATE_WRITE_SUCCEED" rely on this numeric order to decide between retrying, ignoring and
     * failing.
     */
    private static final int STATE_PREPARE = 0;
    private static final int STATE_CONNECTING = 1;// 已经开始连接
    private static final int STATE_WRITING = 2;
    private static final int STATE_WRITE_SUCCEED = 3;// ssid/password数据已经write成功，之后失败都要回调失败
    private static final int STATE_PAIR_SUCCEED = 4;
    /**
     * Also set after a success callback has been delivered, so every later ">=" check treats the
     * address as finished.
     */
    private static final int STATE_PAIR_FAIL = 5;

    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private PairCallBack callBack;

    /**
     * Device name to match during scanning; null or empty accepts the first device found.
     */
    private String targetDevice;
    /**
     * Number of scan rounds started so far; reset to 1 by startScan and raised by
     * scanTimeoutRunnable up to 3 or SCAN_MAX_TIMES.
     */
    private int currentScanTime;

    // 当前正在配网的设备
    private Map<String, BluetoothDevice> donglePairingMap;
    /**
     * Address to name as seen at scan time, used to name the device in onPairSucceed.
     */
    private Map<String, String> nameMap = new HashMap<>();
    /**
     * Address to STATE_* value. It is a ConcurrentHashMap because GATT callbacks read it off the
     * main thread; an address without an entry reads as STATE_PREPARE.
     */
    private Map<String, Integer> stateMap;
    /**
     * Connection retries per address; cleared for an address when it is found again by a scan.
     */
    private Map<String, Integer> reconnectCountMap;

    private Handler pairThreadHandler;

    private boolean isDestroy = false;
    /**
     * Every GATT opened by startConnectInternal, kept so closeAll can disconnect all of them.
     */
    private List<BluetoothGatt> bluetoothGattList;
    /**
     * Per-address FIFO of pending BLE operations; only one runs at a time, and the next is polled
     * from a write or descriptor callback.
     */
    private Map<String, Queue<Runnable>> writeCommands;
    /**
     * Runs scan rounds, the pair timeout and the real stopLeScan; it is separate from
     * pairUIHandler so clearing one does not drop the other's timers.
     */
    private Handler timeoutHandler;
    /**
     * Runs connect delays, connect timeouts, retries and the handling of every scan and GATT
     * callback; GATT callbacks clear it wholesale before posting.
     */
    private Handler pairUIHandler;

    private boolean hotelMode;
    private String targetApSsid;
    private String targetApSecret;
    private int security;
    private String targetRename;

    /**
     * Registers a Bluetooth state receiver that stays registered until destroy is called.
     */
    public DongleBlePairManager(Context context) {
        this.context = context;
        pairUIHandler = new Handler(Looper.getMainLooper());
        timeoutHandler = new Handler(Looper.getMainLooper());

        bluetoothAdapter = getDefaultAdapter(context);
        context.registerReceiver(mBTStatusReceive, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setTargetDevice(String targetDevice) {
        this.targetDevice = targetDevice;
    }

    public void setTargetNetworkConfiguration(String ssid, String password, int security, boolean hotelMode) {
        // security and hotelMode are later sent together as "security;flag", e.g. security 3 with
        // hotelMode true becomes "3;1".
        this.targetApSsid = ssid;
        this.targetApSecret = password;
        this.security = security;
        this.hotelMode = hotelMode;
    }

    public void changeDeviceName(String rename) {
        // Written only when non-empty; otherwise the rename characteristic is skipped.
        this.targetRename = rename;
    }

    public void setCallBack(PairCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Returns false when the SSID is missing or Bluetooth is off or unsupported, firing onPairFail
     * with code 100 in the second case. Otherwise it returns the result of startScan. A running
     * session is stopped first.
     */
    public boolean startConfigNetWork() {
        if (TextUtils.isEmpty(targetApSsid)) {
            Toast.makeText(context, "未获取到网络信息，请检测下是否打开了位置权限并重新尝试配网", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A session still scanning is torn down so its timers and GATTs do not mix with the new
        // one.
        if (isScanning()) {
            stop();
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            logW(TAG, "startConfigNetWork bt not support");
            triggerCallbackMayFail(null, 100,
                    new IllegalStateException("bt is close or not support ble"));
            return false;
        }

        // Drops any timers and queued work left from a previous session, and clears old
        // per-address states so found devices are treated as new.
        timeoutHandler.removeCallbacksAndMessages(null);
        pairUIHandler.removeCallbacksAndMessages(null);
        if (stateMap != null) {
            stateMap.clear();
        }

        log(TAG, "startConfigNetWork targetDevice:" + targetDevice);
        return startScan();
    }

    /**
     * Starts the first scan round and arms both the scan-round timeout and the overall pair
     * timeout. It returns true even when startLeScan fails; that failure is reported as onPairFail
     * code 100 instead.
     */
    private boolean startScan() {
        boolean scanResult = bluetoothAdapter.startLeScan(leScanCallback);
        currentScanTime = 1;
        if (scanResult) {
            if (donglePairingMap == null) {
                donglePairingMap = new HashMap<>();
            } else {
                donglePairingMap.clear();
            }
            isInScan = true;
            // Scan rounds run every SCAN_TIME_OUT; the pair timeout bounds the whole session, from
            // scan through the pair result.
            timeoutHandler.postDelayed(scanTimeoutRunnable, SCAN_TIME_OUT);
            timeoutHandler.postDelayed(pairTimeoutRunnable, PAIR_TIME_OUT);
            log(TAG, "startConfigNetWork startLeScan succeed");
        } else {
            logW(TAG, "startConfigNetWork startLeScan fail");
            triggerCallbackMayFail(null, 100,
                    new IllegalStateException("scan fail"));
        }
        return true;
    }

    /**
     * isInScan is cleared at once so queued scan results are ignored. Pending restarts are
     * cancelled so a later round cannot start again, and the real stopLeScan runs later on
     * timeoutHandler, which then calls triggerEnd.
     */
    private void stopScan() {
        if (isScanning()) {
            log(TAG, "stopScan");
            isInScan = false;
            timeoutHandler.removeCallbacks(stopScanRunnable);
            timeoutHandler.removeCallbacks(restartScanRunnable);
            // 实际停止扫描在timeoutHandler中执行
            timeoutHandler.post(stopScanRunnable);
        }
    }

    /**
     * Does nothing when the address is already past STATE_PREPARE, which keeps a device from being
     * connected twice. Otherwise it marks the address connecting, opens the GATT after 500 ms and
     * arms a 5 s timeout that closes it and retries.
     */
    private void connect(final BluetoothDevice peripheral, final boolean retry) {
        final String address = peripheral.getAddress();
        boolean isConnecting = isConnecting(address);
        if (!isConnecting) {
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
                    final BluetoothGatt gatt = startConnectInternal(peripheral);
                    // Any GATT callback clears pairUIHandler, which cancels this timeout once the
                    // connection answers; if nothing answers within 5 s the GATT is closed and a
                    // retry is scheduled.
                    pairUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gatt != null) {
                                closeConnect(gatt);
                            }

                            // 处理连接超时
                            log(TAG, "connect timeout, retry connect: " + address);
                            retryConnect(peripheral, address);
                        }
                    }, 5000);
                }
            }, 500);
        } else {
            log(TAG, "found dongle, already connecting:" + address);
        }
    }

    /**
     * Runs 300 ms later. It gives up silently when destroyed, or when the address is no longer
     * past STATE_PREPARE, for example after stop() cleared stateMap.
     */
    private void retryConnect(final BluetoothDevice peripheral, final String address) {
        pairUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroy || !isConnecting(address)) {
                    return;
                }
                if (reconnectCountMap == null) {
                    reconnectCountMap = new HashMap<>();
                }
                // The first retry for an address counts 1, the next 2, and so on.
                int reconnectCount = reconnectCountMap.containsKey(address) ? reconnectCountMap.get(address) + 1 : 1;
                reconnectCountMap.put(address, reconnectCount);
                if (reconnectCount < MAX_RECONNECT_COUNT && peripheral != null) {
                    logToLabel(address, "connect broken, retry");
                    // Resetting to STATE_PREPARE lets connect's isConnecting check pass for the
                    // new attempt.
                    setState(address, STATE_PREPARE);
                    connect(peripheral, true);
                } else {
                    logToLabel(address, "connect broken, fail");
                    triggerCallbackMayFail(address, 102,
                            new IllegalStateException("ble connect build fail"));
                }
            }
        }, 300);
    }

    /**
     * The parsed 16-bit UUID list is not consulted; the choice rests on the device name alone.
     */
    private boolean isTargetDongle(BluetoothDevice device, List<String> uids16S) {
        if (device == null) {
            return false;
        }
        final String name = device.getName();
        // With no target name set, any scanned device is accepted.
        if (TextUtils.isEmpty(targetDevice)) {
            return true;
        }

        return targetDevice.equals(name);
    }

    /**
     * Opens a GATT with a fresh GattCallBack and records it in bluetoothGattList. It returns null
     * if the platform returns none.
     */
    private BluetoothGatt startConnectInternal(BluetoothDevice peripheral) {
        BluetoothGatt gatt = null;
        BluetoothGattCallback gattCallback = new GattCallBack();
        try {
            // 通过反射以TRANSPORT_LE方式连接
            Method connectGatt = BluetoothDevice.class.getMethod("connectGatt", Context.class, Boolean.TYPE, BluetoothGattCallback.class, Integer.TYPE);
            // The four-argument connectGatt taking a transport is invoked by reflection to force
            // an LE connection.
            gatt = (BluetoothGatt) connectGatt.invoke(peripheral, context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            Log.e(TAG, "inflate invoke connect error");
            // If reflection fails for any reason, it falls back to the three-argument connectGatt,
            // which leaves the transport to the platform.
            gatt = peripheral.connectGatt(context, false, gattCallback);
        }
        if (gatt != null) {
            if (bluetoothGattList == null) {
                bluetoothGattList = new ArrayList<>();
            }
            bluetoothGattList.add(gatt);
        }
        return gatt;
    }

    /**
     * Invokes BluetoothGatt's non-public refresh method by reflection to clear the cached service
     * table. Any failure, or a null gatt, returns false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            if (localBluetoothGatt != null) {
                Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (localMethod != null) {
                    boolean bool = ((Boolean) localMethod.invoke(localBluetoothGatt, new Object[0])).booleanValue();
                    return bool;
                }
            }
        } catch (Throwable localThrowable) {
            Log.i(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Queues the writes for every known characteristic in the order the service lists them, then
     * starts the queue. STATE_WRITING is set first so a second onServicesDiscovered, real or the
     * manual fallback, does not queue the data again.
     */
    private synchronized void startWriteConnectMsg(final BluetoothGatt gatt, List<BluetoothGattCharacteristic> characteristics) {
        setState(gatt, STATE_WRITING);
        if (writeCommands == null) {
            writeCommands = new HashMap<>();
        }
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            UUID uuid = characteristic.getUuid();
            // The rename is checked separately from the chain below, so a characteristic can match
            // both checks.
            if (equalsUUID(CHARACTERISTIC_RENAME_UUID, uuid) && !TextUtils.isEmpty(targetRename)) {
                writeCharacteristic(gatt, characteristic, targetRename, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, false);
            }
            if (equalsUUID(CHARACTERISTIC_SECRET_UUID, uuid)) {
                if (!TextUtils.isEmpty(targetApSecret)) {
                    writeCharacteristic(gatt, characteristic, targetApSecret, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, false);
                }
            } else if (equalsUUID(CHARACTERISTIC_SSID_UUID, uuid)) {
                writeCharacteristic(gatt, characteristic, targetApSsid, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, false);
            } else if (equalsUUID(CHARACTERISTIC_NOTIFY_UUID, uuid)) {
                // Only this last value asks for notifications, so the dongle's result can come
                // back on the same characteristic.
                writeCharacteristic(gatt, characteristic, security + ";" + (hotelMode ? "1" : "0"), BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, true);
            }
        }
        // Runs just the first queued command; each following one is started from
        // onCharacteristicWrite or onDescriptorWrite.
        pollWriteCommand(gatt);
    }

    /**
     * Returns "" for a null gatt or device, so such calls all share one key in the maps.
     */
    private String getAddress(BluetoothGatt gatt) {
        if (gatt != null) {
            BluetoothDevice device = gatt.getDevice();
            if (device != null) {
                return device.getAddress();
            }
        }
        return "";
    }

    /**
     * Any address without an entry, including "", reads as STATE_PREPARE.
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

    private void setState(BluetoothGatt gatt, int state) {
        setState(getAddress(gatt), state);
    }

    /**
     * Creates stateMap lazily; keys are addresses, so setting a state for "" stores a real entry.
     */
    private void setState(String address, int state) {
        if (stateMap == null) {
            stateMap = new ConcurrentHashMap<>();
        }
        stateMap.put(address, state);
    }

    /**
     * True only for an entry above STATE_PREPARE, including the terminal STATE_PAIR_FAIL.
     */
    private boolean isConnecting(String address) {
        return stateMap != null && stateMap.containsKey(address)
                && stateMap.get(address) > STATE_PREPARE;
    }

    /**
     * True for any entry, even STATE_PREPARE; onLeScan uses it to skip devices already tracked.
     */
    private boolean isPairing(String address) {
        return stateMap != null && stateMap.containsKey(address);
    }

    /**
     * Runs the next queued write command for the device of the gatt.
     *
     * @param gatt the bluetooth gatt
     */
    private synchronized void pollWriteCommand(BluetoothGatt gatt) {
        // Each call runs at most one command, posted to the main looper, so BLE operations are
        // issued one at a time.
        if (writeCommands == null || writeCommands.isEmpty()) {
            return;
        }
        String address = getAddress(gatt);
        Queue<Runnable> bleRunnableQueue = writeCommands.get(address);
        if (bleRunnableQueue != null && !bleRunnableQueue.isEmpty()) {
            runOnUiThread(bleRunnableQueue.poll());
        }
    }

    /**
     * Splits writeData into MAX_DATA_SIZE chunks and queues one write runnable per chunk for the
     * gatt's address. For a notify write, an enable-notification step is queued before the chunks.
     * If UTF-8 encoding fails, nothing is queued.
     */
    private void writeCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                     String writeData, final int writeType, final boolean notify) {
        final String address = getAddress(gatt);
        Queue<Runnable> bleRunnableQueue;
        // Assumes writeCommands was already created by startWriteConnectMsg.
        if (!writeCommands.containsKey(address)) {
            bleRunnableQueue = new ArrayDeque<>();
            writeCommands.put(address, bleRunnableQueue);
        } else {
            bleRunnableQueue = writeCommands.get(address);
        }
        byte[] extraData;
        try {
            extraData = writeData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "parser write data error", e);
            return;
        }
        // 按MAX_DATA_SIZE分包，空数据也发送一个空包
        byte[] sendDataArray = extraData == null ? new byte[0] : extraData;
        int offset = 0;
        int dataLen = sendDataArray.length;
        // Queued ahead of the data so the descriptor is written before the value that makes the
        // dongle reply.
        if (notify) {
            bleRunnableQueue.offer(new Runnable() {
                @Override
                public void run() {
                    setCharacteristicNotification(gatt, characteristic, true);
                }
            });
        }
        // With 40 bytes: offset 0 takes 18, offset 18 takes 18, offset 36 takes the last 4, and
        // the loop ends at offset 54. With exactly 18 bytes a single full chunk is sent.
        do {
            byte[] data;
            // Empty data still produces one zero-length write, so the characteristic is always
            // written at least once.
            if (offset == 0 && dataLen == 0) {
                data = new byte[0];
            } else if (dataLen > offset + MAX_DATA_SIZE) {
                data = new byte[MAX_DATA_SIZE];
                System.arraycopy(sendDataArray, offset, data, 0, MAX_DATA_SIZE);
            } else {// offset + MAX_DATA_SIZE >= dataLen
                data = new byte[dataLen - offset];
                System.arraycopy(sendDataArray, offset, data, 0, dataLen - offset);
            }
            // Advancing by the full chunk size can pass dataLen, and that is what ends the loop.
            offset += MAX_DATA_SIZE;

            final byte[] sendUnit = data;
            bleRunnableQueue.offer(new Runnable() {
                @Override
                public void run() {
                    if (gatt == null) {
                        logW(TAG, "writeCharacteristic when bluetoothGatt destroyed");
                        return;
                    }
                    characteristic.setValue(sendUnit);
                    characteristic.setWriteType(writeType);
                    boolean writeResult = gatt.writeCharacteristic(characteristic);
                    try {
                        // Secret values are masked in the log.
                        String logData = equalsUUID(CHARACTERISTIC_SECRET_UUID, characteristic.getUuid())
                                ? "***" : new String(sendUnit, "UTF-8");
                        log(TAG, logData + "-" + writeResult
                                + " write data to : " + getAddress(gatt) + " : " + characteristic.getUuid());
                    } catch (UnsupportedEncodingException e) {
                        log(TAG, "---" + writeResult
                                + " write data to : " + getAddress(gatt) + " : " + characteristic.getUuid());
                    }
                    // Only a successfully started notify write counts as data sent; from then on a
                    // disconnect is reported as failure code 0 and no retry is made.
                    if (writeResult && notify) {
                        setState(address, STATE_WRITE_SUCCEED);
                        log(TAG, "send data succeed : " + address);

                        // 完成发射数据后，到最终回调配网结果超时
                        timeoutHandler.removeCallbacks(pairTimeoutRunnable);
                        // Restarts the pair timeout so the dongle gets a full PAIR_TIME_OUT to
                        // answer after the data is sent.
                        timeoutHandler.postDelayed(pairTimeoutRunnable, PAIR_TIME_OUT);
                    }
                }
            });
        } while (offset < dataLen);
    }

    /**
     * Enables or disables notification for the characteristic and writes its descriptors.
     *
     * @param characteristic the characteristic
     * @param enable         the enable
     */
    private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                               boolean enable) {
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }
        log(TAG, "setCharacteristicNotification " + getAddress(gatt));
        boolean descriptorWriting = false;
        // Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to each descriptor.
        // A started descriptor write will resume the queue from onDescriptorWrite.
        if (gatt.setCharacteristicNotification(characteristic, enable)) {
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
        // If no descriptor write was started, no onDescriptorWrite will arrive, so the queue is
        // moved on here to avoid stalling.
        if (!descriptorWriting) {
            pollWriteCommand(gatt);
        }
    }

    /**
     * Delivers the success on the main thread, directly when already there and otherwise through
     * pairUIHandler.
     */
    private void triggerCallbackSucceed(final int result, final String address, final String ip, final int detectTimeout) {
        if (isOnMainThread()) {
            realTriggerCallbackSucceed(result, address, ip, detectTimeout);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realTriggerCallbackSucceed(result, address, ip, detectTimeout);
                }
            });
        }
    }

    private boolean isScanning() {
        return isInScan;
    }

    /**
     * Maps the current stage to a failure code, for the pair timeout (isTimeOut true) or for
     * Bluetooth being switched off. Scanning gives 101 if Bluetooth is still on and 100 if not.
     * Otherwise the state of the first address in stateMap's iteration order decides the code.
     */
    private void handlerFailOnCurrentState(boolean isTimeOut) {
        int state = 100;
        if (isScanning()) {
            state = BtUtils.isBtOpen() ? 101 : 100;
            stop();
        } else if (stateMap != null && !stateMap.isEmpty()) {
            // 已开始连接，依次处理各个状态逻辑
            int curState = stateMap.get(stateMap.keySet().iterator().next());
            // PREPARE and CONNECTING give 102, WRITE_SUCCEED gives 4 on timeout and 0 otherwise,
            // PAIR_SUCCEED gives 2, and WRITING or PAIR_FAIL fall to 102.
            switch (curState) {
                case STATE_PREPARE:
                case STATE_CONNECTING:
                    state = 102;
                    break;
                case STATE_WRITE_SUCCEED:
                    state = isTimeOut ? 4 : 0;
                    break;
                case STATE_PAIR_SUCCEED:
                    state = 2;
                    break;
                default:
                    state = 102;
                    break;
            }
        }
        // The address is passed as null, so every device still in donglePairingMap is marked
        // failed and the callback fires even if the map is empty.
        triggerCallbackMayFail(null, state, new IllegalStateException("bluetooth is close"));
    }

    /**
     * Delivers the failure on the main thread, directly when already there and otherwise through
     * pairUIHandler.
     */
    private void triggerCallbackMayFail(final String address, final int state, final Exception e) {
        if (isOnMainThread()) {
            realTriggerCallbackFail(address, state, e);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realTriggerCallbackFail(address, state, e);
                }
            });
        }
    }

    /**
     * Scan results arrive on a Bluetooth thread and are handled on the main looper. A matching,
     * untracked device is recorded, its retry count reset, and a connection started; once any
     * device is being paired, scanning stops.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results posted before stopScan ran are dropped here, because isInScan is
                    // already false by then.
                    if (!isScanning()) return;
                    List<String> uids16S = ScanRecordUtil.parseFromBytes(scanRecord).getUuids16S();
                    String address = device.getAddress();
                    // isPairing keeps a device seen repeatedly during one scan from being
                    // connected again.
                    if (isTargetDongle(device, uids16S) && !isPairing(address)) {
                        log(TAG, "onLeScan " + (device == null ? "null" : device.getName()) + " : " + device + " : "
                                + ScanRecordUtil.bytesToHexString(scanRecord));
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

                    // Stopping the scan once donglePairingMap holds a device leaves only one
                    // device per session in practice.
                    if (donglePairingMap.size() > 0) {
                        stopScan();
                    }
                }
            });
        }
    };

    /**
     * Performs the real stopLeScan on timeoutHandler. It then calls triggerEnd, which reports
     * onPairEnd only if no device is still pairing.
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothAdapter != null) {
                LogEx.i(TAG, "real stop scan");
                bluetoothAdapter.stopLeScan(leScanCallback);
                triggerEnd();
            }
        }
    };

    /**
     * Acts only while scanning with no device found. A round below the limit stops the scan,
     * restarts it 1 s later and re-arms itself for another SCAN_TIME_OUT. With location on, the
     * rounds end at about 60 s (10 s times 6), just before PAIR_TIME_OUT; with it off they end at
     * 30 s with code 101.
     */
    private Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning() && (stateMap == null || stateMap.isEmpty())) {
                int maxTime = DevicesUtils.isLocationServiceEnable(context) ? SCAN_MAX_TIMES : 3;
                if (currentScanTime < maxTime) {// 最多尝试几次
                    currentScanTime++;
                    log(TAG, "stopScan:" + currentScanTime);
                    timeoutHandler.postDelayed(restartScanRunnable, 1000);
                    timeoutHandler.postDelayed(this, SCAN_TIME_OUT);
                    bluetoothAdapter.stopLeScan(leScanCallback);
                } else {
                    log(TAG, "scanTimeOut");
                    stopScan();
                    triggerCallbackMayFail(null, 101,
                            new TimeoutException("scan timeout"));
                    logToLabel(null, "未扫描到蓝牙设备：" + targetDevice);
                }
            }
        }
    };

    /**
     * Skipped when stopScan has cleared isInScan in the meantime, so a stopped session is not
     * restarted.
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
     * Fires PAIR_TIME_OUT after the scan starts, or after the notify data was sent, and reports a
     * code matching how far pairing got.
     */
    private Runnable pairTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            log(TAG, "pairTimeOut");
            handlerFailOnCurrentState(true);
            logToLabel(null, "配网超时：" + targetDevice);
        }
    };

    /**
     * Only STATE_OFF is handled; it fails the session with a stage-dependent code and isTimeOut
     * false.
     */
    private BroadcastReceiver mBTStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (btState) {
                    case BluetoothAdapter.STATE_OFF:
                        log(TAG, "Bluetooth is closed");
                        handlerFailOnCurrentState(false);
                        break;
                }
            }
        }
    };

    /**
     * Runs on a Bluetooth thread. Each callback clears pairUIHandler and posts its handling there,
     * so state checks and writes run on the main looper in arrival order.
     */
    private class GattCallBack extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (isDestroy) return;
            // Intermediate connecting updates are ignored so they do not cancel the pending
            // connect timeout.
            if (newState == BluetoothProfile.STATE_CONNECTING) {
                return;
            }
            // Clearing first cancels the pending 5 s connect timeout, retries and fallbacks, and
            // the fallback below is posted afterwards so it survives.
            pairUIHandler.removeCallbacksAndMessages(null);
            pairUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int localState = getState(gatt);
                    // After a success, any later connection change only closes the GATT.
                    if (localState == STATE_PAIR_SUCCEED) {
                        logW(TAG, " onConnectionStateChange when state succeed or stop: "
                                + " : " + status + " --> " + newState);
                        closeConnect(gatt);
                        return;
                    }
                    String address = getAddress(gatt);
                    logToLabel(address, " onConnected " + (newState == BluetoothProfile.STATE_CONNECTED));
                    if (status == BluetoothGatt.GATT_SUCCESS
                            && newState == BluetoothProfile.STATE_CONNECTED) {
                        // A reconnect after the data was sent is not treated as a new pairing.
                        if (localState >= STATE_WRITE_SUCCEED) {
                            logW(TAG, "onConnectionStateChange connect succeed when data has write ");
                            return;
                        }
                        log(TAG, " onConnectionStateChange  succeed: " + address + " : " + status + ":" + newState + ":" + localState);
                        // If discovery cannot even start, the GATT is closed and the failure is
                        // reported with code 102, without retrying.
                        if (!gatt.discoverServices()) {
                            logW(TAG, " onConnectionStateChange discoverServices fail");
                            closeConnect(gatt);
                            triggerCallbackMayFail(address, 102,
                                    new IllegalStateException("discoverServices fail"));
                        } else {
                            log(TAG, " onConnectionStateChange discoverServices succeed");
                        }
                    } else {
                        // Disconnect or error: before the data is sent the connection is retried;
                        // once it is sent, failure code 0 is reported; in later states nothing
                        // more is done.
                        closeConnect(gatt);
                        if (localState < STATE_WRITE_SUCCEED) {
                            retryConnect(gatt.getDevice(), address);
                        } else if (localState == STATE_WRITE_SUCCEED) {
                            // 数据已发送，结果返回之前连接断开，判断为配网失败
                            LogEx.i("", " onConnectionStateChange triggerCallbackMayFail");
                            triggerCallbackMayFail(address, 0,
                                    new Exception("pair connection broken when data has send"));
                        }
                    }
                }
            });

            // onServicesDiscovered未回调时，超时后手动调用
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                // The 5 s fallback is cancelled when the real onServicesDiscovered clears
                // pairUIHandler; otherwise it calls the method with GATT_SUCCESS and reads
                // whatever services the gatt reports.
                pairUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log(TAG, "onConnectionStateChange onServicesDiscovered timeout, manual invoke");
                        onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
                    }
                }, 5000);
            }
        }

        /**
         * Proceeds only while the address is still below STATE_WRITING. On success it starts the
         * write queue; when the service is missing or incomplete it closes and retries the
         * connection.
         */
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (isDestroy) return;
            pairUIHandler.removeCallbacksAndMessages(null);
            pairUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    final int localState = getState(gatt);
                    log(TAG, "onServicesDiscovered localState:" + localState + " GattStatus:" + status);
                    // Makes the real callback and the manual fallback safe to both run, since only
                    // the first can start the writes.
                    if (localState >= STATE_WRITING) return;
                    String address = getAddress(gatt);
                    boolean writeSuccess = false;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        logToLabel(address, "ServicesDiscovered, start write ssid/password");
                        writeSuccess = writeToService(gatt);
                    } else {
                        logW(TAG, "onServicesDiscovered fail: " + status);
                    }
                    if (!writeSuccess) {
                        log(TAG, "onServicesDiscovered  fail: " + address + " : " + status);
                        closeConnect(gatt);
                        if (localState < STATE_WRITE_SUCCEED) {
                            retryConnect(gatt.getDevice(), address);
                        } else if (localState == STATE_WRITE_SUCCEED) {
                            triggerCallbackMayFail(address, 0,
                                    new Exception("pair connection broken when data has send"));
                        }
                    }
                }
            });
        }

        /**
         * Returns true when at least one service matching SERVICE_UUID has CHARACTERISTIC_COUNT or
         * more characteristics, after starting writes for it.
         */
        private boolean writeToService(BluetoothGatt gatt) {
            List<BluetoothGattService> services = gatt.getServices();
            log(TAG, "writeToService service count: " + (services == null ? "0" : services.size()));
            boolean success = false;
            if (services != null) {
                for (BluetoothGattService service : services) {
                    log(TAG, "writeToService service: " + service.getUuid());
                    boolean equalsUUID = equalsUUID(SERVICE_UUID, service.getUuid());
                    if (equalsUUID) {
                        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
                        if (chars != null && chars.size() >= CHARACTERISTIC_COUNT) {
                            startWriteConnectMsg(gatt, chars);
                            success = true;
                        }
                    }
                }
            }
            return success;
        }

        /**
         * A finished descriptor write, from enabling notifications, moves the queue on to the
         * notify data.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (isDestroy) return;
            pollWriteCommand(gatt);
        }

        /**
         * Moves the queue on after each completed write. Once the notify characteristic has been
         * written the state is STATE_WRITE_SUCCEED and no further command is polled, so the
         * connection then waits for the result notification.
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (isDestroy) return;
            String address = getAddress(gatt);
            log(TAG, "onCharacteristicWrite : " + address + " " + (characteristic == null ? "" : characteristic.getUuid()));
            if (equalsUUID(CHARACTERISTIC_NOTIFY_UUID, characteristic.getUuid())) {
                setState(address, STATE_WRITE_SUCCEED);
                log(TAG, "onCharacteristicWrite notify, set STATE_WRITE_SUCCEED : " + address);
            }
            if (getState(gatt) >= STATE_WRITE_SUCCEED) return;
            pollWriteCommand(gatt);
        }

        /**
         * 结果首位为2或6时配置成功，其余为失败
         *
         * @param gatt BluetoothGatt
         * @param characteristic 特征值
         */
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (isDestroy) return;
            if (getState(gatt) >= STATE_PAIR_SUCCEED) return;
            if (!equalsUUID(CHARACTERISTIC_NOTIFY_UUID, characteristic.getUuid())) {
                return;
            }
            byte[] data = characteristic.getValue();
            String notifyStr = null;
            try {
                notifyStr = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String address = getAddress(gatt);
            logToLabel(address, "pair result : " + notifyStr);
            log(TAG, "pair result : " + notifyStr);
            // 5 is the code used when the value is empty or its first character is not a digit.
            int result = 5;
            try {
                // Only the first character is the code; e.g. "6;x;30" gives result 6.
                result = !TextUtils.isEmpty(notifyStr) ? Integer.parseInt(notifyStr.substring(0, 1)) : result;
            } catch (Exception e) {
                logW(TAG, "parser result notifyStr error");
            }
            // For "6;x;30" the split gives ip "x" and a detectTimeout of 30; with fewer fields
            // these keep null and RESULT_DETECT_TIME_OUT. A bad timeout field leaves the default
            // but keeps any ip already read.
            if (result != 2
                    && result != 6) {
                setState(address, STATE_PAIR_FAIL);
                String msg = "Gatt server notify result: " + notifyStr;
                triggerCallbackMayFail(address, result, new IllegalStateException(msg));
                log(TAG, "on pair fail notify: " + address  + " notifyStr:" + notifyStr);
            } else {
                int detectTimeout = RESULT_DETECT_TIME_OUT;
                String ip = null;
                try {
                    String[] split = notifyStr.split(";");
                    if (split.length > 1) {
                        ip = split[1];
                    }
                    if (split.length > 2) {
                        detectTimeout = Integer.valueOf(split[2]);
                    }
                } catch (Exception e) {
                    logW(TAG, "parser ip error");
                }
                // The GATT is then closed whatever the result.
                setState(address, STATE_PAIR_SUCCEED);
                triggerCallbackSucceed(result, address, ip, detectTimeout);
                log(TAG, "on pair succeed notify: " + address);
            }
            // 收到结果，断开连接
            closeConnect(gatt);
        }
    }

    /**
     * Cancels the timers and stops scanning, then reports success only when the address is still
     * in donglePairingMap. Removing it there means the callback fires at most once per address.
     */
    private void realTriggerCallbackSucceed(int result, String address, String ip, int detectTimeout) {
        log(TAG, "realTriggerCallbackSucceed:" + address);
        timeoutHandler.removeCallbacks(pairTimeoutRunnable);
        timeoutHandler.removeCallbacks(scanTimeoutRunnable);
        stopScan();

        boolean triggerResult = false;
        BluetoothDevice dongleDevice = null;
        if (donglePairingMap != null && !donglePairingMap.isEmpty()) {
            if (!TextUtils.isEmpty(address) && donglePairingMap.containsKey(address)) {
                triggerResult = true;
                dongleDevice = donglePairingMap.remove(address);
                // Marking the address STATE_PAIR_FAIL (5) makes onCharacteristicChanged ignore any
                // further notification, since 5 is not below STATE_PAIR_SUCCEED.
                setState(address, STATE_PAIR_FAIL);
            }
        }
        if (triggerResult && callBack != null) {
            String device = nameMap.get(address);
            // Computed only for the log line below.
            boolean connect = dongleDevice.getBondState() == BluetoothDevice.BOND_BONDED;
            if (TextUtils.isEmpty(device)) {// 扫描时未取到名字，从bluetoothAdapter获取
                try {
                    BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(dongleDevice.getAddress());
                    device = (remoteDevice == null ? null : remoteDevice.getName());
                    log(TAG, "get dev name from bluetoothAdapter:" + device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            log(TAG, "onPairSucceed:" + device + " - " + dongleDevice.getName() + " connect:" + connect);
            // triggerEnd follows, but onPairEnd fires only when the scan has also stopped and no
            // other device remains.
            callBack.onPairSucceed(result, device, ip, detectTimeout);
            triggerEnd();
        }
    }

    /**
     * Cancels the timers and stops scanning, then marks failed either one address or, when address
     * is empty, every tracked device.
     */
    private void realTriggerCallbackFail(String address, int state, Exception e) {
        log(TAG, "realTriggerCallbackFail:" + address);
        timeoutHandler.removeCallbacks(pairTimeoutRunnable);
        timeoutHandler.removeCallbacks(scanTimeoutRunnable);
        stopScan();
        // Starts true so failures with no address, or raised before any device was found, still
        // reach onPairFail.
        boolean triggerResult = true;
        if (donglePairingMap != null && !donglePairingMap.isEmpty()) {
            if (TextUtils.isEmpty(address)) {
                Iterator<String> iterator = donglePairingMap.keySet().iterator();
                while (iterator.hasNext()) {
                    setState(iterator.next(), STATE_PAIR_FAIL);
                }
                donglePairingMap.clear();
            } else {
                // A failure for an address no longer in the map, e.g. one already reported, is not
                // passed to the callback.
                triggerResult = donglePairingMap.remove(address) != null;
                setState(address, STATE_PAIR_FAIL);
            }
        }
        if (triggerResult && callBack != null) {
            callBack.onPairFail(state, e);
            triggerEnd();
        }
    }

    /**
     * Reports onPairEnd only when no scan is running and no device is still pairing, so it can be
     * reached both from the real scan stop and from a result callback.
     */
    private void triggerEnd() {
        if (callBack != null
                && (donglePairingMap == null || donglePairingMap.isEmpty()) && !isScanning()) {
            log(TAG, "triggerEnd");
            callBack.onPairEnd();
        }
    }

    /**
     * Set by startScan and cleared by stopScan before the real stopLeScan runs; scan callbacks and
     * timers check it.
     */
    private boolean isInScan = false;

    /**
     * Always posts, even from the main thread, so the runnable runs after the current work.
     */
    private void runOnUiThread(Runnable runnable) {
        pairUIHandler.post(runnable);
    }

    /**
     * Closes the GATT on the main thread, directly when already there and otherwise through
     * pairUIHandler.
     */
    private void closeConnect(final BluetoothGatt gatt) {
        if (isOnMainThread()) {
            realCloseConnect(gatt);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    realCloseConnect(gatt);
                }
            });
        }
    }

    /**
     * Disconnects and closes the GATT, then empties its address's write queue and stops tracking
     * it. Errors from the platform calls are only printed.
     */
    private void realCloseConnect(BluetoothGatt gatt) {
        if (gatt != null) {
            String address = getAddress(gatt);
            try {
                log(TAG, "realCloseConnect:" + getAddress(gatt));
                gatt.disconnect();
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the queue keeps leftover chunks from running against a closed GATT.
            if (writeCommands != null) {
                Queue<Runnable> bleRunnableQueue = writeCommands.get(address);
                if (bleRunnableQueue != null) {
                    bleRunnableQueue.clear();
                }
            }
            if (bluetoothGattList != null) {
                bluetoothGattList.remove(gatt);
            }
        }
    }

    /**
     * Clears both handlers, closes all GATTs and resets every map. stopScan runs last so the
     * stopScanRunnable it posts is not removed by the clearing above.
     */
    public void stop() {
        timeoutHandler.removeCallbacksAndMessages(null);
        pairUIHandler.removeCallbacksAndMessages(null);
        closeAll();
        stopScan();
        log(TAG, "stop");
    }

    /**
     * Resets all per-session state; nameMap is kept across sessions.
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
    }

    /**
     * Snapshots and clears the tracked list before posting the close, so GATTs opened afterwards
     * are not affected by this close.
     */
    private void asyncCloseGatt() {
        if (bluetoothGattList == null) return;
        final List<BluetoothGatt> tmp = new ArrayList<>();
        tmp.addAll(bluetoothGattList);
        bluetoothGattList.clear();
        runOnThread(new Runnable() {
            @Override
            public void run() {
                for (BluetoothGatt gatt : tmp) {
                    try {
                        log(TAG, "close:" + getAddress(gatt));
                        gatt.disconnect();
                        gatt.close();
                    } catch (Throwable throwable) {
                        Log.i(TAG, "close gatt error", throwable);
                    }
                }
            }
        });
    }

    /**
     * pairThreadHandler is created on the first call and reused afterwards.
     */
    private void runOnThread(Runnable runnable) {
        if (pairThreadHandler == null) {
            HandlerThread handlerThread = new HandlerThread("blePair");
            handlerThread.start();
            pairThreadHandler = new Handler(Looper.getMainLooper());
        }
        pairThreadHandler.post(runnable);
    }

    /**
     * Runs once: it sets isDestroy, which makes all GATT callbacks return early, then stops the
     * session and unregisters the receiver. A failed unregister is only printed.
     */
    public void destroy() {
        if (!isDestroy) {
            log(TAG, "destroy");
            isDestroy = true;
            stop();
            try {
                context.unregisterReceiver(mBTStatusReceive);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when called on the main thread.
     */
    private static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Matches UUIDs that are equal or whose 16 bytes are in reverse order, so a UUID reported with
     * its bytes reversed is still recognised. Either being null gives false.
     */
    private static boolean equalsUUID(UUID uuid1, UUID uuid2) {
        if (uuid1 == null || uuid2 == null) {
            return false;
        }
        if (uuid1.equals(uuid2)) {
            return true;
        }
        // 再按字节逆序比较
        byte[] bytes1 = ScanRecordUtil.hexStringToBytes(uuid1.toString().replaceAll("-", ""));
        byte[] bytes2 = ScanRecordUtil.hexStringToBytes(uuid2.toString().replaceAll("-", ""));
        if (bytes1 == null || bytes2 == null) {
            return false;
        }
        int len1 = bytes1.length;
        if (len1 == bytes2.length) {
            for (int i = 0; i < len1; i++) {
                // Compares byte i of the first with byte 15 - i of the second.
                if (bytes1[i] != bytes2[len1 - i - 1]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * API 17 and below use the static adapter accessor, and later versions use BluetoothManager; a
     * null context returns null.
     */
    public static BluetoothAdapter getDefaultAdapter(Context context) {
        if (context == null) {
            return null;
        }
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ? BluetoothAdapter.getDefaultAdapter()
                : ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * All three methods are called on the main thread.
     */
    public interface PairCallBack {
        /**
         * result is 2 or 6; device is the scanned or adapter-reported name; ip and detectTimeout
         * come from the notification, with detectTimeout in seconds and 65 by default.
         */
        void onPairSucceed(int result, String device, String ip, int detectTimeout);

        /**
         * errorCode is 100 or 101 for scan problems, 102 for connection failures, 0 or 4 after the
         * data was sent, or the dongle's own non-success code.
         */
        void onPairFail(int errorCode, Exception exception);

        /**
         * Called after a result, or after the scan really stops, once no device is still pairing.
         */
        void onPairEnd();
    }

    private void logToLabel(String address, String msg) {
    }

    private void logW(String tag, String msg) {
        Log.w(tag, msg);
    }

    private void log(String tag, String msg) {
        LogEx.i(tag, msg);
    }
}
