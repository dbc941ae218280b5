/*
 * Declares the DLNA side of a device bridge: device discovery and observer registration, lookup of
 * a discovered device by UUID or IP, target polling, and playback control and status for a
 * projected request. It is package-private and reaches outside callers only through IDeviceBridge,
 * which combines it with the other bridge interfaces.
 */
package com.taobao.motou.dev.bridge;

import android.support.annotation.NonNull;

import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.DiagnosisActionCallback;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.funif.ModeChangeCallback;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

import java.util.List;

interface IDLNABridge {

    void search();

    void searchDlnaByIp(String ip);

    void registerDeviceObserver(IDeviceObserver o);

    void unregisterDeviceObserver(IDeviceObserver o);

    void clearDlnaDevices();

    /**
     * DeviceConnector calls this first and falls back to getDeviceByIP only when the target's UUID
     * is empty, treating a null result as not connected.
     */
    DeviceClient getDeviceByUuid(String uuid);

    DeviceClient getDeviceByIP(String ip);

    void pollDevice(DeviceKey deviceMgrUnit);

    DeviceClient getPollDevice();

    void start(HurlRequest request, HurlScreenCallback callback);

    void setCurRequest(HurlRequest mCurRequest);

    boolean getPlayStatus(String tag, PlayStatusCallback callback);

    void setPlaySpeed(float speed);

    void seek(int msec);

    void stop();

    void stop(DlnaActionCallback callback);

    /**
     * Marked non-null, so callers may use the returned request without a null check.
     */
    @NonNull
    HurlRequest req();

    boolean startTrackPlayStatus(String tag);

    void stopTrackPlayStatus();

    PlayStatus getPlayStatus();

    float getPlayerPlaySpeed();

    int getTransportState();

    DevProjStat stat();

    void resetDlnaSDK();

    void startRemoteDiagnosis(final DiagnosisActionCallback callback);

    void openDingMode(ModeChangeCallback modeChangeCallback);

    boolean isSupport(String key, int value);

    void startNetDiagnosis(DiagnosisActionCallback callback);

    void registerTrackPlayStatusListener(TrackPlayStatusCallback trackPlayStatusCallback);

    void unregisterTrackPlayStatusListener(TrackPlayStatusCallback trackPlayStatusCallback);
    /**
     * BridgeProxy drops the list with a warning when no device is current.
     */
    void setNextPlayRequestList(List<HurlRequest> nextPlayRequestList);
}
