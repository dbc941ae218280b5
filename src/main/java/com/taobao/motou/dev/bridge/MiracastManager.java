/*
 * Keeps one process-wide flag for whether the connected device is mirroring over Miracast, and
 * reports each change of it to a single listener. When a device connects, or a listener registers,
 * it picks one of two paths. A device that has the Miracast DOP ability pushes track play status,
 * and the "MiracastStatus" extra is read from it. Any other device is polled: a delayed
 * system-info request sets the support flag, then a loop asks for Miracast status and retries on
 * timeout. Every runnable shares one main-looper handler, and each step clears that handler before
 * posting, so only one pending chain of tasks survives.
 */
package com.taobao.motou.dev.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.motou.dev.R;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.MiracastStatusCallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.dev.util.CompatUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

public class MiracastManager {

    private final String TAG = "MiracastManager";
    private final int DELAY = 1000;
    private final int TIMEOUT = 5000;

    private boolean mIsMiracast;
    private boolean mIsSupportMiracast;
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread. runOnUIThread
     * posts here too, so any removeCallbacksAndMessages(null) also drops pending track-status
     * runnables.
     */
    private Handler mMiracastHanlder = new Handler(Looper.getMainLooper());
    /**
     * Sends one status query, then replaces every pending task with the timeout. If a reply
     * arrives at 200 ms, onStatus clears the timeout and the next query runs at 1200 ms. With no
     * reply, the query repeats at 5000 ms.
     */
    private Runnable mMiracastLoop = new Runnable() {
        public void run() {
            boolean result = getDeviceBridge().getMiracastStatus();
            mMiracastHanlder.removeCallbacksAndMessages(null);
            mMiracastHanlder.postDelayed(mMiracastTimeoutRunnable, TIMEOUT);
            LogEx.i(TAG, "getMirastatus result=" + result);
        }
    };
    private Runnable mMiracastTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogEx.i(TAG, "getMirastatus timeout, retry");
            mMiracastHanlder.removeCallbacksAndMessages(null);
            mMiracastHanlder.post(mMiracastLoop);
        }
    };
    /**
     * A non-empty Miracast status in the system info marks the device as supporting Miracast. In
     * either case the pending tasks are cleared, and polling restarts DELAY ms after this reply.
     */
    private DevInfocallback mSystemInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo info) {
            String miracastStatus = info.getMiracastStatus();
            mIsSupportMiracast = !TextUtils.isEmpty(info.getMiracastStatus());
            LogEx.i(TAG, "miracastStatus=" + miracastStatus + ",isSupportMiracast=" + mIsSupportMiracast);
            if (!mIsSupportMiracast) {
                mMiracastHanlder.removeCallbacksAndMessages(null);
            }
            mMiracastHanlder.removeCallbacksAndMessages(null);
            mMiracastHanlder.postDelayed(mMiracastLoop, DELAY);
        }
    };
    private MiracastStatusCallback mMiracastStatusCallback = new MiracastStatusCallback() {
        @Override
        public void onStatus(String status, String ssid) {
            LogEx.i(TAG, "onStatus miracast status=" + status + ",ssid=" + ssid);
            // Only "on", in any letter case, counts as connected. equalsIgnoreCase returns false
            // for null, so a missing status reads as disconnected.
            boolean isMiracast = "on".equalsIgnoreCase(status);
            // The listener hears only real transitions, not every poll reply.
            if (isMiracast != mIsMiracast) {
                mIsMiracast = isMiracast;
                if (mListener != null) {
                    mListener.onConnectivityChanged(isMiracast);
                }
            }
            mMiracastHanlder.removeCallbacksAndMessages(null);
            mMiracastHanlder.postDelayed(mMiracastLoop, DELAY);
        }
    };
    private TrackPlayStatusCallback mTrackStatusCallback = new TrackPlayStatusCallback() {
        @Override
        public void onTrackPlayStatus(String s, final PlayStatus playStatus) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener == null) {
                        return;
                    }

                    if (playStatus != null) { //通过playStatus获取miracastStatus，判断是否miracast是否连接
                        boolean isMiracastStatus = "on".equalsIgnoreCase(
                                playStatus.getExtraInfo("MiracastStatus"));
                        if (isMiracastStatus != mIsMiracast) {
                            mIsMiracast = isMiracastStatus;
                            if (mListener != null) {
                                mListener.onConnectivityChanged(isMiracastStatus);
                            }
                        }
                    } else {
                        // With no play status the cached state is sent again unchanged.
                        mListener.onConnectivityChanged(isConnected());
                    }
                }
            });
        }

        @Override
        public void onTrackError(String s, int i) {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onConnectivityChanged(isConnected());
                    }
                }
            });
        }
    };
    private OnMiracastConnectivityListener mListener;
    private DeviceConnector.OnDeviceListener mRootDeviceListener = new DeviceConnector.OnDeviceListener() {
        @Override
        public void onDisconnect(DeviceKey key) {
            reset();
        }

        @Override
        public void onConnect(DeviceKey key, DeviceClient client) {
            // New-style device: polling is stopped and the system-info callback removed. Support
            // is assumed at once, and state then comes only from track play status.
            if (isNewMiracast(client)) {
                mMiracastHanlder.removeCallbacksAndMessages(null);
                getDeviceBridge().unregisterSystemInfoCallback(mSystemInfoCallback);
                getDeviceBridge().unregisterTrackPlayStatusListener(mTrackStatusCallback);
                mIsSupportMiracast = true;
                getDeviceBridge().registerTrackPlayStatusListener(mTrackStatusCallback);
            } else {
                getDeviceBridge().unregisterTrackPlayStatusListener(mTrackStatusCallback);
                getDeviceBridge().unregisterSystemInfoCallback(mSystemInfoCallback);
                getDeviceBridge().registerSystemInfoCallback(mSystemInfoCallback);
                mMiracastHanlder.removeCallbacksAndMessages(null);
                // Timing: system info is requested at 1000 ms, and polling starts by itself at
                // 5000 ms. An earlier system-info reply clears both and reschedules the loop.
                mMiracastHanlder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceBridge().getSysInfo();
                    }
                }, DELAY);
                mMiracastHanlder.postDelayed(mMiracastLoop, TIMEOUT);
                getDeviceBridge().unregisterMiracastStatusCallback(mMiracastStatusCallback);
                getDeviceBridge().registerMiracastStatusCallback(mMiracastStatusCallback);
            }
        }
    };

    /**
     * Holder idiom: the instance is built on the first call, and class initialisation makes that
     * creation happen once across threads.
     */
    public static MiracastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final MiracastManager INSTANCE = new MiracastManager();
    }

    /**
     * The singleton subscribes to device connect and disconnect for its whole life. No shown code
     * removes this subscription.
     */
    private MiracastManager() {
        DeviceConnector.getInstance().registenerListener(mRootDeviceListener);
    }

    /**
     * One listener slot: a new listener replaces the old one and at once receives the cached
     * state. It then picks the same tracking path as onConnect, based on the currently polled
     * device.
     */
    public void registerListener(OnMiracastConnectivityListener listener) {
        mListener = listener;
        if (listener != null) {
            listener.onConnectivityChanged(isConnected());
        }

        if (isNewMiracast(getDeviceBridge().getPollDevice())) {
            mIsSupportMiracast = true;
            getDeviceBridge().registerTrackPlayStatusListener(mTrackStatusCallback);
        } else {
            getDeviceBridge().registerSystemInfoCallback(mSystemInfoCallback);
            mMiracastHanlder.removeCallbacksAndMessages(null);
            mMiracastHanlder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDeviceBridge().getSysInfo();
                }
            }, DELAY);
            mMiracastHanlder.postDelayed(mMiracastLoop, TIMEOUT);
        }
    }

    /**
     * Stops polling and both the system-info and track subscriptions. The Miracast-status callback
     * and the device-connector listener stay registered, and mIsMiracast keeps its last value.
     */
    public void unregisterListener() {
        mListener = null;

        mMiracastHanlder.removeCallbacksAndMessages(null);
        getDeviceBridge().unregisterSystemInfoCallback(mSystemInfoCallback);
        getDeviceBridge().unregisterTrackPlayStatusListener(mTrackStatusCallback);
    }

    /**
     * Clears only the support flag; the connected flag is left as it was.
     */
    public void reset() {
        mIsSupportMiracast = false;

        unregisterListener();
    }

    public void syncSystemInfo() {
        getDeviceBridge().getSysInfo();
    }

    public boolean isConnected() {
        return mIsMiracast;
    }

    /**
     * Both conditions must hold: the device reported support, and the CompatUtils check passes.
     */
    public boolean isSupportMiracast() {
        return mIsSupportMiracast && CompatUtils.currentIsOwnDevice();
    }

    /**
     * While connected, ENTER, LEFT and RIGHT show a short toast and return true. Any other key, or
     * no active connection, returns false with no toast.
     */
    public boolean tryShowMiracastTip(IBKey key) {
        boolean result = false;
        if (isConnected() && (key == IBKey.ENTER || key == IBKey.LEFT || key == IBKey.RIGHT)) {
            ToastUtils.toastShort(R.string.not_support_when_miracast);
            result = true;
        }
        return result;
    }

    private IDeviceBridge getDeviceBridge() {
        return DevBridgeManager.getInstance().getDeviceBridge();
    }

    /**
     * False for a null client, for a client that is not a DmrDevice, or for any ability result
     * other than 1.
     */
    private boolean isNewMiracast(DeviceClient client) {
        return client != null
                && client.getClient() instanceof DmrDevice
                && ((DmrDevice) client.getClient()).hasDopAbilities("com.youku.dop.player.miracast") == 1;
    }

    /**
     * The runnable is always queued, even when already on the main thread, so it runs on a later
     * pass of the looper.
     */
    private void runOnUIThread(Runnable runnable) {
        mMiracastHanlder.post(runnable);
    }

    public interface OnMiracastConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
