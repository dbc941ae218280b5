/*
 * Sends remote-settings commands to a connected device over the IDC channel and hands the device's
 * replies back through callbacks. A process-wide instance registers for comm events when it is
 * built; once the link is established it asks IDC to open the settings module, and when that
 * module comes online it attaches a packet listener and requests system info if none is cached.
 * Each outgoing command builds one packet and goes through sendPacket, which returns false instead
 * of sending while the link or module is down. Incoming bytes are decoded into typed packets, and
 * handleRecvPacket dispatches them to the callback most recently passed to the matching request.
 */
package com.taobao.motou.dev.rcs;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.rcs.packet.BaseRcsPacket;
import com.taobao.motou.dev.rcs.packet.RcsPacketFactory;
import com.taobao.motou.dev.rcs.packet.RcsPacket_Miracast;
import com.taobao.motou.dev.rcs.packet.RcsPacket_adjustResolution;
import com.taobao.motou.dev.rcs.packet.RcsPacket_adjustSize;
import com.taobao.motou.dev.rcs.packet.RcsPacket_factoryReset;
import com.taobao.motou.dev.rcs.packet.RcsPacket_getMiracastStatus;
import com.taobao.motou.dev.rcs.packet.RcsPacket_getMiracastStatusResult;
import com.taobao.motou.dev.rcs.packet.RcsPacket_getSysInfo;
import com.taobao.motou.dev.rcs.packet.RcsPacket_getSysInfoResult;
import com.taobao.motou.dev.rcs.packet.RcsPacket_netDiagnosis;
import com.taobao.motou.dev.rcs.packet.RcsPacket_reboot;
import com.taobao.motou.dev.rcs.packet.RcsPacket_reconnect;
import com.taobao.motou.dev.rcs.packet.RcsPacket_rename;
import com.taobao.motou.dev.rcs.packet.RcsPacket_renameResult;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

/**
 * biz: remote control service, sub:settings
 */
public class RcsSetting implements RcsPublic.ISetting {

    private String tag() {
        return LogEx.tag(this);
    }

    public static final String TAG = "RcsBiz";

    /**
     * All open, close, send and online checks in this class go through this one module key.
     */
    public static final IdcPublic.IdcModuleKey SETTING_KEY = new IdcPublic.IdcModuleKey(SETTING_KEY_NAME);

    private static RcsSetting mInst;

    /**
     * Asserts that no instance exists yet, so a second call without destroyInst in between fails
     * the assertion; getInst calls this lazily.
     */
    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new RcsSetting();
        Log.i(TAG, "createInst");
    }

    /**
     * Clears the static field before destroy runs, so haveInst() already reports false while the
     * comm listener is being removed; with no instance it only logs.
     */
    public static void destroyInst() {
        if (mInst != null) {
            RcsSetting inst = mInst;
            mInst = null;
            inst.destroy();
        }

        Log.i(TAG, "destroyInst");
    }

    /**
     * Creates the instance on first use, so unlike RcsBizBu.setting() it does not require
     * createInst to have run first.
     */
    public static RcsSetting getInst() {
        if (mInst == null) createInst();
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    /**
     * Main-looper handler that delivers rename and Miracast results on the UI thread; system-info
     * results are not posted and run on the receiving thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Last system-info reply. Disconnect clears it, so the next module-online event fetches it
     * again.
     */
    private DevSystemInfo lastSystemInfo;
    /**
     * Each callback field keeps only the latest callback passed to its request method, so a second
     * request replaces the first caller's callback before the reply arrives.
     */
    private RcsPublic.MiracastStatusCallback mMiracastStatusCallback;
    private RcsPublic.RenameCallback mRenameCallback;
    private RcsPublic.SystemInfoCallback mSystemInfoCallback;

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            Log.i(TAG, "onEstablished");

            // Only asks for the module here; registration of the packet listener waits for
            // onModuleOnline.
            IdcApiBu.api().idc().tryOpenModule(SETTING_KEY, moduleAvailabilityListener);
        }

        @Override
        public void onDisconnected() {
            Log.i(TAG, "onDisconnected");
            lastSystemInfo = null;
            IdcApiBu.api().idc().closeModuleIf(SETTING_KEY);
        }
    };

    IdcPublic.IIdcModuleAvailabilityListener moduleAvailabilityListener = new IdcPublic.IIdcModuleAvailabilityListener() {
        @Override
        public void onModuleOnline(IdcPublic.IdcModuleKey key) {
            Log.i(TAG, "onModuleOnline : " + key);
            // Without this registration no packet from the module reaches onRecvPacket.
            IdcApiBu.api().idc().acquireModule(key).registerVConnListener(mVConnListener);
            if (null == lastSystemInfo) {
                // Reuses the last callback given to getSysInfo, which may be null; in that case
                // the reply is only cached.
                getSysInfo(mSystemInfoCallback);
            }
        }

        @Override
        public void onModuleOffline(IdcPublic.IdcModuleKey key) {
            Log.i(TAG, "onModuleOnline : " + key);
            IdcApiBu.api().idc().acquireModule(key).unregisterVConnListenerIf(mVConnListener);
        }
    };

    private IdcPublic.IIdcVConnListener mVConnListener = new IdcPublic.IIdcVConnListener() {
        @Override
        public void onRecvPacket(byte[] data) {
            // Bytes are decoded twice: first as a base packet just to read mMsgType, then the
            // factory builds the concrete packet for that type, which decodes the same bytes in
            // full. Unknown types or failed decodes are logged and dropped, and no callback hears
            // of them.
            final BaseRcsPacket baseRcsPacket = new BaseRcsPacket();

            // base decode
            if (!baseRcsPacket.decode(data)) {
                Log.e(TAG, "decode base packet failed");
                return;
            }

            final BaseRcsPacket instancePacket = RcsPacketFactory.createRecvPacket(baseRcsPacket.mMsgType);
            if (instancePacket == null) {
                Log.w(TAG, "discard unrecognized packet: " + baseRcsPacket.mMsgType);
                return;
            }
            if (!instancePacket.decode(data)) {
                Log.e(TAG, "decode failed, msg type: " + baseRcsPacket.mMsgType);
                return;
            }
            handleRecvPacket(instancePacket);
        }
    };

    /**
     * The comm listener stays registered for the life of the instance; destroy() removes it.
     */
    public RcsSetting() {
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }


    @Override
    public boolean adjustSize(int largeType) {
        final RcsPacket_adjustSize packet = new RcsPacket_adjustSize();
        packet.setLargeType(largeType);
        return sendPacket(SETTING_KEY, packet);
    }

    @Override
    public boolean adjustResolution(int setting) {
        final RcsPacket_adjustResolution packet = new RcsPacket_adjustResolution();
        packet.setResolution(setting);
        return sendPacket(SETTING_KEY, packet);
    }

    @Override
    public boolean rename(String newName, RcsPublic.RenameCallback callback) {
        // The callback is stored before sending, so it stays set even when the send fails and this
        // returns false.
        mRenameCallback = callback;
        final RcsPacket_rename packet = new RcsPacket_rename();
        packet.setNewName(newName);
        return sendPacket(SETTING_KEY, packet) ? true : false;
    }

    @Override
    public boolean reboot() {
        return sendPacket(SETTING_KEY, new RcsPacket_reboot());
    }

    @Override
    public boolean reconnect() {

        return sendPacket(SETTING_KEY, new RcsPacket_reconnect());
    }

    @Override
    public boolean factoryReset() {
        return sendPacket(SETTING_KEY, new RcsPacket_factoryReset());
    }

    @Override
    public boolean getSysInfo(RcsPublic.SystemInfoCallback callback) {
        mSystemInfoCallback = callback;
        return sendPacket(SETTING_KEY, new RcsPacket_getSysInfo());
    }

    @Override
    public boolean netDiagnosis() {
        return sendPacket(SETTING_KEY, new RcsPacket_netDiagnosis());
    }

    @Override
    public boolean startMiracast() {
        final RcsPacket_Miracast packet = new RcsPacket_Miracast();
        // The strings "open" and "close" select start or stop within the same Miracast packet
        // type.
        packet.setCommand("open");
        return sendPacket(SETTING_KEY, packet);
    }

    @Override
    public boolean stopMiracast() {
        final RcsPacket_Miracast packet = new RcsPacket_Miracast();
        packet.setCommand("close");
        return sendPacket(SETTING_KEY, packet);
    }

    @Override
    public boolean getMirastatus(RcsPublic.MiracastStatusCallback callback) {
        mMiracastStatusCallback = callback;
        final RcsPacket_getMiracastStatus packet = new RcsPacket_getMiracastStatus();
        return sendPacket(SETTING_KEY, packet);
    }

    @Override
    public boolean isDevOnLine() {
        // Makes the same two checks as sendPacket, but never starts a reconnect.
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            Log.e(TAG, "isDevOnLine: idc common not established: ");
            return false;
        }
        if (!IdcApiBu.api().idc().isModuleOnline(SETTING_KEY)) {
            Log.e(TAG, "isDevOnLine: not online: " + SETTING_KEY);
            return false;
        }
        return true;
    }


    // +-----------------------------------------------------------------------------------+
    // internals

    private boolean sendPacket(IdcPublic.IdcModuleKey key, BaseRcsPacket packet) {
        // True only means the packet was handed to the module, not that the device acted on it.
        // When the link is down and a polled device is known, a connection to that device's IP on
        // port 13510 is started, yet this call still returns false, so the command has to be sent
        // again after the link comes up. Any exception from the IDC calls is logged and returned
        // as false.
        AssertEx.logic(key != null);
        AssertEx.logic(packet != null);
        Log.d(TAG, "sendPacket : " + packet);
        try {
            if (!IdcApiBu.api().idcComm().isEstablished()) {
                DeviceClient currentClient = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
                if (currentClient != null) {
                    Log.e(TAG, "cannot send packet because idc common not established: " + key + " current client:" + currentClient.getFriendlyName());
                    IdcApiBu.api().idcComm().connect(currentClient.getIp(), 13510, IdcPacket_LoginReq.IdcLoginType.NORMAL);
                } else {
                    Log.e(TAG, "cannot send packet because idc common not established: " + key);
                }
                return false;
            }
            if (!IdcApiBu.api().idc().isModuleOnline(key)) {
                Log.e(TAG, "cannot send packet because not online: " + key);
                return false;
            }
            IdcApiBu.api().idc().acquireModule(key).sendVConnPacket(packet);
            return true;
        } catch (Exception e){
            Log.e(TAG, "sendPacket error", e);
            return false;
        }
    }

    private void handleRecvPacket(BaseRcsPacket data) {
        AssertEx.logic(data != null);
        Log.i(TAG, "handleRecvPacket:" + data.toString());
        // Only the three result packet types are handled, and other decoded packets are just
        // logged. System info reaches its callback on the receiving thread before it is cached.
        if (data instanceof RcsPacket_getSysInfoResult) {
            DevSystemInfo systemInfo = ((RcsPacket_getSysInfoResult) data).getDevSystemInfo();
            if (mSystemInfoCallback != null) {
                mSystemInfoCallback.onGetSystemInfo(systemInfo);
            }
            lastSystemInfo = systemInfo;
        } else if (data instanceof RcsPacket_renameResult){
            final String newName = ((RcsPacket_renameResult) data).newName;
            triggerRenameCallback(newName);
        } else if (data instanceof RcsPacket_getMiracastStatusResult) {
            final RcsPacket_getMiracastStatusResult packet = (RcsPacket_getMiracastStatusResult) data;
            triggerMiracastStatusCallback(packet.status, packet.devSSID);
        }
    }

    private void triggerRenameCallback(final String newName) {
        // The callback field is read when the runnable runs, not when it is posted, so a callback
        // set in between gets this result.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRenameCallback != null) {
                    mRenameCallback.onRename(newName);
                }
            }
        });
    }

    private void triggerMiracastStatusCallback(final String status, final String ssid){
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMiracastStatusCallback != null) {
                    mMiracastStatusCallback.onStatus(status, ssid);
                }
            }
        });
    }

    /**
     * Removes only the comm listener added in the constructor; it neither closes the module nor
     * clears the stored callbacks or cached info.
     */
    public void destroy() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }
}
