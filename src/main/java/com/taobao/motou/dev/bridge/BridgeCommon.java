/*
 * Bridges DLNA-library events to app-level listeners. A lazily created singleton registers one
 * root device observer and one stat callback with MTDlnaApi, then fans each event out to the
 * listeners registered here. Every dispatch is posted to the main looper and iterates over a copy
 * of the listener list, so a listener may register or unregister during its own callback without
 * disturbing the loop. Device events wrap the library's DmrDevice in a DeviceClient before
 * delivery, and stat successes are forwarded to DlnaCoreStatistic. Callers obtain the instance
 * through getsInstance, which performs the one-time hookup.
 */
package com.taobao.motou.dev.bridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.funif.MiracastStatusCallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.util.DlnaCoreStatistic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DlnaStatCallback;

import java.util.ArrayList;
import java.util.List;

class BridgeCommon {


    /**
     * Created on the first getsInstance call and null until then, so nothing is attached to
     * MTDlnaApi before that call.
     */
    private static BridgeCommon sInstance;

    /**
     * Register methods skip a listener already present by equals, so registering twice still gives
     * one call per event, and a single unregister removes it.
     */
    private List<IDeviceObserver> mDevObservers = new ArrayList<>();
    private List<DevInfocallback> mDevInfocallbacks = new ArrayList<>();
    private List<MiracastStatusCallback> miracastStatusCallbacks = new ArrayList<>();
    private List<DevRenameCallback> mDevRenameCallbacks = new ArrayList<>();
    static final String TAG = "BridgeCommon";

    /**
     * Builds the instance and attaches its root observer and stat callback to MTDlnaApi once;
     * later calls see a non-null instance and do nothing, so this path never adds duplicate root
     * observers.
     */
    private static void init(){
        if (sInstance == null) {
            sInstance = new BridgeCommon();
            MTDlnaApi.getInstance().addDeviceObserver(sInstance.getRootDeviceObserver());
            MTDlnaApi.getInstance().addDlnaStatObserver(sInstance.getRootDlnaStatCallback());
            Log.i(TAG,"init");
        }
    }

    public static BridgeCommon getsInstance() {
        init();
        return sInstance;
    }
    private BridgeCommon() {

    }

    public void registerSystemInfoCallback(DevInfocallback cb) {
        if (!mDevInfocallbacks.contains(cb)) {
            mDevInfocallbacks.add(cb);
        }
    }

    public void unregisterSystemInfoCallback(DevInfocallback cb) {
        mDevInfocallbacks.remove(cb);
    }

    public void registerRenameCallback(DevRenameCallback cb) {
        if (!mDevRenameCallbacks.contains(cb)) {
            mDevRenameCallbacks.add(cb);
        }
    }

    public void unregisterRenameCallback(DevRenameCallback cb) {
        mDevRenameCallbacks.remove(cb);
    }

    public void registerMiracastStatusCallback(MiracastStatusCallback cb) {
        if (!miracastStatusCallbacks.contains(cb)) {
            miracastStatusCallbacks.add(cb);
        }
    }

    public void unregisterMiracastStatusCallback(MiracastStatusCallback cb) {
        miracastStatusCallbacks.remove(cb);
    }

    public void registerDeviceObserver(IDeviceObserver cb) {
        if (!mDevObservers.contains(cb)) {
            mDevObservers.add(cb);
        }
    }

    public void unregisterDeviceObserver(IDeviceObserver cb) {
        mDevObservers.remove(cb);
    }

    /**
     * Delivery happens later on the main thread, not before this method returns; a null info is
     * dropped inside the posted task, so no listener ever receives null.
     */
    public void triggerSystemInfoCallback(final DevSystemInfo systemInfo) {
        runOnUITrhead(new Runnable() {
            @Override
            public void run() {
                if (systemInfo == null){
                    return;
                }
                // Iterating a copy means a callback that unregisters itself or another listener
                // changes only the live list; the loop still calls every listener present when the
                // task started. The rename, Miracast and device dispatches below follow the same
                // pattern.
                List<DevInfocallback> infoCBs = new ArrayList<>();
                infoCBs.addAll(mDevInfocallbacks);
                for (DevInfocallback infoCB : infoCBs) {
                    infoCB.onGetSystemInfo(systemInfo);
                }
            }
        });

    }

    public void triggerRenameCallback(final String newName) {
        runOnUITrhead(new Runnable() {
            @Override
            public void run() {
                List<DevRenameCallback> cbs = new ArrayList<>();
                cbs.addAll(mDevRenameCallbacks);
                for (DevRenameCallback cb : cbs) {
                    cb.onRename(newName);
                }
            }
        });

    }


    public void triggerMiracastStatusCallback(final String status, final String ssid) {
        runOnUITrhead(new Runnable() {
            @Override
            public void run() {
                List<MiracastStatusCallback> cbs = new ArrayList<>();
                cbs.addAll(miracastStatusCallbacks);
                for (MiracastStatusCallback cb : cbs) {
                    cb.onStatus(status, ssid);
                }
            }
        });
    }


    /**
     * Posting through this handler from any thread runs the task on the UI thread in posting
     * order. Field initializers run before the constructor body, so it exists before init attaches
     * the root observers that use it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DeviceObserver getRootDeviceObserver() {
        return mRootDeviceObserver;
    }

    public DlnaStatCallback getRootDlnaStatCallback() {
        return mRootDlnaStatCallback;
    }

    /**
     * Root observer handed to MTDlnaApi by init; add, update and remove each hop to the main
     * thread before reaching the registered IDeviceObservers.
     */
    private DeviceObserver mRootDeviceObserver = new DeviceObserver() {

        @Override
        public void onAdded(final DmrDevice device) {
            runOnUITrhead(new Runnable() {
                @Override
                public void run() {
                    List<IDeviceObserver> cbs = new ArrayList<>();
                    cbs.addAll(mDevObservers);
                    for (IDeviceObserver cb : cbs) {
                        // A fresh DeviceClient is built per listener, so listeners never share a
                        // wrapper; three observers yield three DeviceClient objects around the
                        // same DmrDevice.
                        DeviceClient client = new DeviceClient();
                        client.setClient(device);
                        cb.onAdded(client);
                    }
                }
            });
        }

        @Override
        public void onUpdate(final DmrDevice device) {
            runOnUITrhead(new Runnable() {
                @Override
                public void run() {
                    List<IDeviceObserver> cbs = new ArrayList<>();
                    cbs.addAll(mDevObservers);
                    for (IDeviceObserver cb : cbs) {
                        DeviceClient client = new DeviceClient();
                        client.setClient(device);
                        cb.onUpdate(client);
                    }
                }
            });
        }

        @Override
        public void onRemove(final DmrDevice device) {
            runOnUITrhead(new Runnable() {
                @Override
                public void run() {
                    List<IDeviceObserver> cbs = new ArrayList<>();
                    cbs.addAll(mDevObservers);
                    for (IDeviceObserver cb : cbs) {
                        DeviceClient client = new DeviceClient();
                        client.setClient(device);
                        cb.onRemove(client);
                    }
                }
            });
        }

        // Errors are only logged; registered IDeviceObservers are not told about them.
        @Override
        public void onError(String uuid, int errorCode) {
            LogEx.i(TAG, "mRootDeviceObserver onError errorCode:" + errorCode);
        }
    };

    private DlnaStatCallback mRootDlnaStatCallback = new DlnaStatCallback() {
        @Override
        public void onSucceed(String errorCode, String errorMsg, String recommendKey) {
            LogEx.i(TAG, "mRootDlnaStatCallback onSucceed \n" + errorCode + " \n" + errorMsg + " \n" + recommendKey);
            // Forwards the three strings unchanged to the statistics collector, on the library's
            // calling thread rather than the main thread.
            DlnaCoreStatistic.getInstance().commitMsg(errorCode, errorMsg, recommendKey);
        }

        @Override
        public void onFail(String errorCode, int errorMsg) {

        }
    };

    /**
     * Every listener callback in this class reaches its listeners through this single post.
     */
    private void runOnUITrhead(Runnable run) {
        mHandler.post(run);
    }

}
