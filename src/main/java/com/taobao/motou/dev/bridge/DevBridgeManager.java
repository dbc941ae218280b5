/*
 * Exposes one app-wide IDeviceBridge whose overridden calls are routed, at call time, to one of
 * three concrete bridges chosen from the device DeviceConnector currently holds. The routing proxy
 * re-evaluates its choice on every call, so changing the polled device changes the bridge without
 * re-creating anything. When no device is current, these calls do nothing and return a neutral
 * value, false, null or -1, while diagnosis and mode actions report failure through their callback
 * instead of staying silent.
 */
package com.taobao.motou.dev.bridge;

import android.text.TextUtils;

import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.funif.ModeChangeCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.List;

public class DevBridgeManager {
    /**
     * Always the BridgeProxy built in the constructor; callers never get a concrete bridge from
     * this class.
     */
    private IDeviceBridge mDeviceBridge;

    /**
     * Holder idiom: the JVM initializes SingletonHolder, and with it the manager and its three
     * bridges, on the first getInstance call, and class initialization yields one instance across
     * threads.
     */
    private static class SingletonHolder {
        private static final DevBridgeManager INSTANCE = new DevBridgeManager();
    }

    public static DevBridgeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DevBridgeManager() {
        mDeviceBridge = new BridgeProxy();
    }

    public IDeviceBridge getDeviceBridge() {
        return mDeviceBridge;
    }


    private static class BridgeProxy extends BaseDevBridge {

        private final static String TAG = "BridgeProxy";

        private IDeviceBridge mSingle;
        private IDeviceBridge mTriple;
        private IDeviceBridge mThird;

        /**
         * All three bridges are built up front and kept for the proxy's lifetime; selection only
         * picks among them.
         */
        public BridgeProxy() {
            mSingle = new SingleWayBridge();
            mTriple = new TripleWayBridge();
            mThird = new ThirdDeviceBridge();
        }

        // MoTou devices with a "V" model version use the single-way bridge, other MoTou devices the triple-way one
        private IDeviceBridge getCurrentBridge() {
            IDeviceBridge current = null;
            DeviceClient client = DeviceConnector.getInstance().getCurrentClient();
            // A null current client means no polled device is found at the moment, and every
            // forwarding method treats that as having no bridge.
            if (client == null) {
                return null;
            }
            String version = client.getModelVersion();
            if (client.isMoTou()) {
                // Example: model version "V1.0" selects mSingle, while "2.0", empty or null
                // selects mTriple.
                if (!TextUtils.isEmpty(version) && version.startsWith("V")) {
                    current = mSingle;
                } else {
                    current = mTriple;
                }
            } else {
                current = mThird;
            }
            return current;
        }

        /**
         * With no current device the list is dropped and only a warning is logged.
         */
        @Override
        public void setNextPlayRequestList(List<HurlRequest> hurlRequests) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().setNextPlayRequestList(hurlRequests);
            } else {
                LogEx.w(TAG, "bridge is null.");
            }
        }

        @Override
        public boolean sendKeyEventIf(IBKey ibKey, boolean isPress) {
            // Each forwarding method calls getCurrentBridge twice, once for the null test and once
            // to delegate, so the choice is recomputed from DeviceConnector's current client both
            // times.
            return getCurrentBridge() == null ? false : getCurrentBridge().sendKeyEventIf(ibKey, isPress);
        }

        @Override
        public boolean supportClickEvent() {
            return getCurrentBridge() == null ? false : getCurrentBridge().supportClickEvent();
        }

        @Override
        public boolean sendClickEventIf(IBKey ibKey) {
            return getCurrentBridge() == null ? false : getCurrentBridge().sendClickEventIf(ibKey);
        }

        @Override
        public boolean isIdcEstablished() {
            return getCurrentBridge() == null ? false : getCurrentBridge().isIdcEstablished();
        }

        @Override
        public DevIdc.IdcInfo getEstablishedDevIdcInfo() {
            return getCurrentBridge() == null ? null : getCurrentBridge().getEstablishedDevIdcInfo();
        }

        @Override
        public void cancelIdcReqIf(int cmdId) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().cancelIdcReqIf(cmdId);
            }
        }

        @Override
        public int cancelIdcReqIf(IIdcCmdCallback callback) {
            // -1 is returned when no bridge is selected; otherwise the selected bridge's result
            // passes through unchanged.
            return getCurrentBridge() == null ? -1 : getCurrentBridge().cancelIdcReqIf(callback);
        }

        @Override
        public void launchRemoteService(String action, String packageName) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().launchRemoteService(action, packageName);
            }
        }

        @Override
        public void launchRemoteActivity(String action, String packageName) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().launchRemoteActivity(action, packageName);
            }
        }

        @Override
        public void sendIdcCmdReq(DevIdc.IdcCmdPackageScreenShotReq req, IIdcCmdCallback callback) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().sendIdcCmdReq(req, callback);
            }
        }


        @Override
        public boolean isDevOnLine() {
            return getCurrentBridge() == null ? false : getCurrentBridge().isDevOnLine();
        }

        @Override
        public boolean adjustResolution(int resolution) {
            return getCurrentBridge() == null ? false : getCurrentBridge().adjustResolution(resolution);
        }

        @Override
        public boolean adjustSize(int resolution) {
            return getCurrentBridge() == null ? false : getCurrentBridge().adjustSize(resolution);
        }


        @Override
        public boolean getSysInfo() {
            return getCurrentBridge() == null ? false : getCurrentBridge().getSysInfo();
        }

        @Override
        public boolean reconnect() {
            return getCurrentBridge() == null ? false : getCurrentBridge().reconnect();
        }

        @Override
        public boolean reboot() {
            return getCurrentBridge() == null ? false : getCurrentBridge().reboot();
        }

        @Override
        public boolean factoryReset() {
            return getCurrentBridge() == null ? false : getCurrentBridge().factoryReset();
        }

        @Override
        public boolean rename(String name) {
            return getCurrentBridge() == null ? false : getCurrentBridge().rename(name);
        }

        @Override
        public boolean startMiracast() {
            return getCurrentBridge() == null ? false : getCurrentBridge().startMiracast();
        }

        @Override
        public boolean stopMiracast() {
            return getCurrentBridge() == null ? false : getCurrentBridge().stopMiracast();
        }

        @Override
        public boolean getMiracastStatus() {
            return getCurrentBridge() == null ? false : getCurrentBridge().getMiracastStatus();
        }

        /**
         * Unlike the void forwards above, a missing bridge is reported through callback.onFail so
         * the caller gets an answer; a null callback is skipped.
         */
        @Override
        public void startNetDiagnosis(DiagnosisActionCallback callback) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().startNetDiagnosis(callback);
            } else if (callback != null) {
                callback.onFail();
            }
        }

        @Override
        public void startRemoteDiagnosis(DiagnosisActionCallback callback) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().startRemoteDiagnosis(callback);
            } else if (callback != null) {
                callback.onFail();
            }
        }

        /**
         * With no bridge the callback receives onChange(false).
         */
        @Override
        public void openDingMode(ModeChangeCallback callback) {
            if (getCurrentBridge() != null) {
                getCurrentBridge().openDingMode(callback);
            } else if (callback != null) {
                callback.onChange(false);
            }
        }

        /**
         * Every feature query answers false while no device is current.
         */
        @Override
        public boolean isSupport(String requestKey, int requestValue) {
            return getCurrentBridge() == null ? false : getCurrentBridge().isSupport(requestKey, requestValue);
        }
    }

}
