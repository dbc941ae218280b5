/*
 * Runs device probing on background threads and reports results to callers. startDetect posts a
 * job to a lazily created probe_detect handler thread. The job makes a blocking
 * multicast-and-acknowledge exchange through NetOperation, drops devices in pair state 2 and
 * checks that the wanted device is present, then hands the list to triggerCallBack, which stores
 * it in mDetectedDevices and calls the listener on the main thread. stopDetect and lastStopTime
 * keep about five seconds between runs, and sendSingleMsg repeats a unicast send on its own
 * probe_send thread. netOperation is built in onBundleCreate, and startDetect returns false before
 * that.
 */
package com.taobao.motou.probe.biz;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.IProbeApi;
import com.taobao.motou.probe.api.ProbePublic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class ProbeBizBu extends LegoBundle implements IProbeApi {
    static final String TAG = "ProbeBizBu";

    /**
     * Listener callbacks and every update of mDetectedDevices from a probe run go through this
     * main-thread handler.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Handler mSendHandler;
    private Handler mProcessHandler;
    private NetOperation netOperation;
    private IDeviceBridge mDeviceBridge;
    /**
     * Last delivered result; triggerCallBack replaces it wholesale and the rename callback edits
     * it in place.
     */
    private List<ProbePublic.Device> mDetectedDevices = new ArrayList<>();
    private AtomicBoolean isStart = new AtomicBoolean(false);
    /**
     * Attempts made by the current sendSingleMsg loop; each new call resets it.
     */
    private int sendRetryTime;

    /**
     * Wall-clock time of the last stop or finished run, which startDetect uses to hold off a new
     * run for up to 5000 ms.
     */
    private long lastStopTime;

    private String tag() {
        return LogEx.tag(this);
    }

    public ProbeBizBu() {
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    }

    @Override
    protected void onBundleCreate() {
        Context ctx = LegoApp.ctx();
        WifiManager wifiManager = (WifiManager)(ctx.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE));
        netOperation = new NetOperation(ctx, wifiManager);
    }

    /**
     * Stops any helper exchange before releasing NetOperation resources and the shared
     * WifiStateManager.
     */
    @Override protected void onBundleDestroy() {
        netOperation.settvHelperThreadExit();
        netOperation.releaseResource();
        WifiStateManager.destroy();
    }

    @Override protected void onBundleStart() {
        super.onBundleStart();
        mDeviceBridge.registerRenameCallback(renameCallback);
    }

    @Override protected void onBundleStop() {
        super.onBundleStop();
        mDeviceBridge.unregisterRenameCallback(renameCallback);
    }

    /**
     * Registered only between bundle start and stop. Applies a rename of the currently selected
     * local device to every cached probe result with the same deviceName, and changes nothing when
     * no device is selected.
     */
    private DevRenameCallback renameCallback = new DevRenameCallback() {
        @Override public void onRename(String newName) {
            LocalDevPublic.LocalDevice dev = LocalDevApiBu.api().getCurrentSelectDevice();
            if (dev != null) {
                Log.i(TAG, "onRename newName:" + newName + " from:"+dev.displayName);
                for (ProbePublic.Device pDev : mDetectedDevices) {
                    if (TextUtils.equals(pDev.deviceName, dev.deviceName)) {
                        pDev.displayName = newName;
                    }
                }
            }
        }
    };

    /**
     * Returns true once the job is queued. The result arrives later through the listener, and a
     * failed, empty or target-less run ends in onFail.
     */
    @Override
    public boolean startDetect(final String devName, final int timeout, final int interval, final boolean doDeviceFound, final ProbePublic.IProbeResultListener listener) {
        if (netOperation == null) {
            Log.i(TAG, "startDetect netOperation null");
            return false;
        }
        isStart.compareAndSet(false, true);
        // The probe thread is created once and reused; clearTask below drops any queued run or
        // retry from an earlier call, so only this call's job stays pending.
        checkStartThread();
        //保护时长
        final long protectTime = 5000;
        //开始时间和上次stop的时间
        long startTime = System.currentTimeMillis(), diff;
        //清空探测任务
        clearTask();
        //检查结束线程, 如果上次有探测流程则停止它
        //停滞的探测任务将会等待0，如果正在等待上次探测归档则稍等
        int delay = stopDetect() ? (int)protectTime : ((diff = Math.abs(startTime - lastStopTime)) < protectTime ? (int)(protectTime - diff) : 0);
        // The delay is 5000 ms when stopDetect just ended a run. Otherwise it is the rest of the
        // 5000 ms gap since lastStopTime, so a stop 1200 ms ago gives 3800, and it is 0 once the
        // gap has passed.
        Log.i(TAG, "startDetect:startDelay:" + delay);
        //放入探测线程中，开始探测
        mProcessHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The SSID is read when the job runs, not when it is queued, and the "<unknown
                // ssid>" placeholder is treated as no SSID.
                String ssid = WifiStateManager.getInstance(LegoApp.ctx()).getConnectedSSID();
                if ("<unknown ssid>".equals(ssid)) {
                    LogEx.i(TAG, "startDetect ssid <unknown ssid>");
                    ssid = null;
                }
                // A new exchange starts only once the previous helper run has exited; otherwise
                // the job asks it to exit and retries every second.
                if (netOperation.isTvhelperThreadExit()) {
                    Log.i(TAG, "startDetect:delay:" + delay
                            + ", timeout:" + timeout + ", devName:" + devName);
                    List<ProbePublic.Device> result = new ArrayList<>();
                    if (WifiStateManager.getInstance(LegoApp.ctx()).isWifiConnected()) {
                        try {
                            //这个是阻塞调用
                            netOperation.tvHelperSendMCandACK(timeout, interval,
                                    doDeviceFound, getAppVersion(), devName);
                            // devList is a separate list, so removing entries here does not touch
                            // the list netOperation returned.
                            ArrayList<ProbePublic.Device> devList = new ArrayList<>();
                            //把已经绑定的过滤掉
                            devList.addAll(netOperation.tvhelperGetDeviceList());
                            for (Iterator<ProbePublic.Device> it = devList.iterator(); it.hasNext(); ) {
                                ProbePublic.Device dev = it.next();
                                // Devices reporting pair state 2 are already bound and are left
                                // out of the result.
                                if (dev != null && dev.pairState == ProbePublic.PAIR_STATE_PROBE) {
                                    it.remove();
                                }
                            }
                            Log.i(TAG, "startDetect result: " + devList);
                            //检查结果是否存在目标, 如果有目标则触发结果
                            boolean exist = false;
                            // With no target name any outcome counts as found, even an empty list.
                            // Otherwise a device with exactly that deviceName must be present, or
                            // the whole list is discarded.
                            if (devName == null) {
                                exist = true;
                            } else if (!devList.isEmpty()) {
                                for (ProbePublic.Device dev : devList) {
                                    if (dev == null) {
                                        continue;
                                    }
                                    Log.i(TAG, "find dev:" + dev.deviceName + " target:" + devName);
                                    if (!TextUtils.equals(devName, dev.deviceName)) {
                                        continue;
                                    }
                                    exist = true;
                                    break;
                                }
                            }
                            netOperation.settvHelperThreadExit();
                            if (exist) {
                                result.addAll(devList);
                                for (ProbePublic.Device dev : result) {
                                    if (dev == null) {
                                        continue;
                                    }
                                    // Devices that did not report an SSID take the currently
                                    // connected one, which may be null.
                                    if (TextUtils.isEmpty(dev.bindSSID)) {
                                        dev.bindSSID = ssid;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "startDetect:tvHelperSendMCandACK error", e);
                        }
                    } else {
                        Log.i(TAG, "startDetect:wifi not connect");
                    }
                    // Set on every completed attempt, including when Wi-Fi is off or an exception
                    // occurs, so a following startDetect waits out the 5000 ms gap.
                    lastStopTime = System.currentTimeMillis();
                    Log.i(TAG, "startDetect:triggerCallBack");
                    triggerCallBack(listener, result);
                } else {
                    // settvHelperThreadExit is called again on each retry, and the next
                    // startDetect's clearTask cancels the retry.
                    netOperation.settvHelperThreadExit();
                    mProcessHandler.postDelayed(this, 1000);
                    Log.i(TAG, "startDetect: last not stop, retry");
                }
            }
        }, delay);
        return true;
    }

    /**
     * Sends msg to devIp up to 30 times, 500 ms apart (about 15 s in all), without stopping on
     * success. A new call cancels the previous loop and restarts the count.
     */
    @Override
    public boolean sendSingleMsg(final String devIp, final String msg) {
        Log.i(TAG, "sendSingleMsg ip:"+devIp+" msg:" + msg);
        if (mSendHandler == null) {
            HandlerThread sendThread = new HandlerThread("probe_send");
            sendThread.start();
            mSendHandler = new Handler(sendThread.getLooper());
        }
        // Dropping pending posts first means the old runnable can no longer reschedule itself
        // before sendRetryTime is reset.
        mSendHandler.removeCallbacksAndMessages(null);
        sendRetryTime = 0;
        final int max = 30;
        mSendHandler.post(new Runnable() {
            @Override public void run() {
                if (sendRetryTime >= max) {
                    return;
                }
                sendRetryTime++;
                Log.i(TAG, "tvhelperUnicastSend sendRetryTime:" + sendRetryTime);
                try {
                    // Host resolution or send errors are logged, and the attempt still counts
                    // toward the 30.
                    InetAddress inetAddr = InetAddress.getByName(devIp);
                    netOperation.tvhelperUnicastSend(inetAddr, msg);
                } catch (Exception e) {
                    Log.e(TAG, "tvhelperUnicastSend error", e);
                }
                mSendHandler.postDelayed(this, 500);
            }
        });
        return true;
    }

    @Override
    public List<ProbePublic.Device> getDetectedDevices() {
        // Returns a copy, so callers can modify it without touching the cache.
        List<ProbePublic.Device> devices = new ArrayList<>();
        devices.addAll(mDetectedDevices);
        return devices;
    }

    /**
     * Without netOperation, before onBundleCreate, the portal check reports false.
     */
    @Override public boolean checkWhetherNeedDoPortal() {
        if (netOperation != null) {
            return netOperation.checkWhetherNeedDoPortal();
        }
        return false;
    }

    /**
     * Returns true only when settvHelperThreadExit reports true; in that case lastStopTime is
     * refreshed, which startDetect turns into a full 5000 ms delay.
     */
    @Override
    public boolean stopDetect() {
        isStart.compareAndSet(true, false);
        boolean result = false;
        if (netOperation.settvHelperThreadExit()) {
            Log.i(TAG, "stopDetect");
            result = true;
            if (netOperation != null) {
                netOperation.settvHelperThreadExit();
            }
            lastStopTime = System.currentTimeMillis();
        }
        return result;
    }

    private void checkStartThread() {
        if (mProcessHandler == null) {
            HandlerThread processThread = new HandlerThread("probe_detect");
            processThread.start();
            mProcessHandler = new Handler(processThread.getLooper());
        }
    }

    private void clearTask() {
        Log.i(TAG, "clearTask");
        if (mProcessHandler != null) {
            mProcessHandler.removeCallbacksAndMessages(null);
        }
    }

    private String getAppVersion() {
        return String.valueOf(LegoApp.verCode());
    }

    /**
     * The cache is replaced even without a listener. A null or empty list triggers onFail;
     * otherwise onSucceed receives mDetectedDevices itself, not a copy.
     */
    private void triggerCallBack(final ProbePublic.IProbeResultListener listener
            , final List<ProbePublic.Device> devices) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDetectedDevices.clear();
                if (devices != null) {
                    mDetectedDevices.addAll(devices);
                }
                if (listener == null) {
                    return;
                }
                if (devices == null || devices.isEmpty()) {
                    Log.i(TAG, "triggerCallBack fail");
                    listener.onFail();
                } else {
                    listener.onSucceed(mDetectedDevices);
                    Log.i(TAG, "triggerCallBack succeed");
                }
            }
        });
    }
}
