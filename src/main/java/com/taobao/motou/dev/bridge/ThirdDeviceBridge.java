/*
 * Bridges a third-party device that only accepts remote input: key and click events are sent
 * through MTDlnaApi's private click call, addressed by getUUID(). Every other operation reports no
 * support by returning false, null or 0, or by doing nothing. The diagnosis requests never call
 * their callback, and isIdcEstablished and isDevOnLine always report false.
 */
package com.taobao.motou.dev.bridge;

import android.text.TextUtils;

import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.IBKey;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.DlnaActionCallback;

public class ThirdDeviceBridge extends BaseDevBridge {
    private final String TAG = "ThirdDeviceBridge";

    public ThirdDeviceBridge() {
    }

    @Override
    public boolean sendKeyEventIf(IBKey key, boolean isLong) {
        // Long presses are not told apart. Every key goes through the click path, which also
        // reports timing.
        return sendClickEventIf(key);
    }

    @Override
    public boolean sendClickEventIf(final IBKey emKey) {
        LogEx.i(TAG, "sendClickEventIf " + emKey.mAndroidVal);
        // The start time is taken before the call, so the reported duration runs until the device
        // callback. Keys for which getCmd gives no command name are not reported.
        final long start = System.currentTimeMillis();
        int ret = MTDlnaApi.getInstance().privateSendClickEvent(getUUID(), "" + emKey.mAndroidVal, new DlnaActionCallback() {
            @Override
            public void onSucceed(String s) {
                String key = getCmd(emKey);
                if (!TextUtils.isEmpty(key)) {
                    sendCmdUT(key, (int) (System.currentTimeMillis() - start), 0);
                }
                LogEx.i(TAG, "sendClickEventIf onSuccessed s=" + s);
            }

            @Override
            public void onFail(String s, int i) {
                String key = getCmd(emKey);
                if (!TextUtils.isEmpty(key)) {
                    sendCmdUT(key, (int) (System.currentTimeMillis() - start), i);
                }
                LogEx.i(TAG, "sendClickEventIf onFail code=" + i);
            }
        });
        // True means the request was issued (status 0), not that the device acted on it.
        return ret == 0;
    }

    @Override
    public boolean isIdcEstablished() {
        return false;
    }

    @Override
    public DevIdc.IdcInfo getEstablishedDevIdcInfo() {
        // Callers must handle null here, unlike SingleWayBridge, which always returns an object.
        return null;
    }

    @Override
    public void sendIdcCmdReq(final DevIdc.IdcCmdPackageScreenShotReq req, final IIdcCmdCallback handler) {
    }

    @Override
    public boolean isDevOnLine() {
        return false;
    }

    @Override
    public int cancelIdcReqIf(IIdcCmdCallback handler) {
        // Nothing is tracked to cancel, so this always returns 0.
        return 0;
    }

    @Override
    public void cancelIdcReqIf(int requestId) {
    }

    @Override
    public boolean reconnect() {
        return false;
    }

    @Override
    public boolean adjustResolution(int resolution) {
        return false;
    }

    @Override
    public boolean adjustSize(int size) {
        return false;
    }

    @Override
    public boolean reboot() {
        return false;
    }

    @Override
    public boolean factoryReset() {
        return false;
    }

    @Override
    public boolean startMiracast() {
        return false;
    }

    @Override
    public boolean stopMiracast() {
        return false;
    }

    @Override
    public boolean getMiracastStatus() {
        return false;
    }

    @Override
    public boolean supportClickEvent() {
        return true;
    }

    @Override
    public boolean getSysInfo() {
        return false;
    }

    @Override
    public void launchRemoteActivity(String packageName, String className) {

    }

    @Override
    public void launchRemoteService(String packageName, String className) {

    }

    @Override
    public boolean isSupport(String type, int state) {
        return false;
    }

    /**
     * Neither diagnosis method calls its callback, so a caller waiting for onSucceed or onFail
     * gets no reply.
     */
    @Override
    public void startNetDiagnosis(DiagnosisActionCallback callback) {

    }

    @Override
    public void startRemoteDiagnosis(DiagnosisActionCallback callback) {

    }
}
