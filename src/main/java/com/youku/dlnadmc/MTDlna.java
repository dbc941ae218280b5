/*
 * Declares the DLNA control-point surface the app uses: stack setup and teardown, renderer
 * discovery with observers, lookups by ip, udn or network, standard transport and rendering
 * actions, vendor private commands whose replies come as text, play-status tracking, event
 * subscription and an embedded HTTP server. The server serves files through four callbacks set
 * here: it asks GetInfo about a URL suffix, Open turns the suffix into a handle, and Read and
 * Close then work on that handle.
 */
package com.youku.dlnadmc;

import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DiscoveryObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaMuteCallback;
import com.youku.dlnadmc.callback.DlnaStatCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.DlnaVolumeCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

import java.util.List;

/**
 * The DLNA control point: renderers are named by their udn, ints are 0 when the call was issued,
 * results come on the callbacks.
 */
public interface MTDlna {
    /**
     * The WifiProvider supplies the same SSID and BSSID pair that getDeviceBySsidAndBssid takes.
     */
    void init(MTDlnaConfig config, WifiProvider provider);

    void reset();

    MTDlnaConfig getDlnaConfig();

    boolean isStackInited();

    DmrDevice getDeviceByIp(String ip);

    int downloadDeviceDescByIp(String ip);

    DmrDevice getDeviceByUdn(String udn);

    int privateGetVideoShortCut(String udn, int tvId, int skipHead, int skipTail, DlnaStrCallback cb);

    int setVolume(String udn, int volume, DlnaActionCallback cb);

    int getVolume(String udn, DlnaVolumeCallback cb);

    int setMute(String udn, boolean mute, DlnaActionCallback cb);

    int getMute(String udn, DlnaMuteCallback cb);

    int privateGetSystemInfo(String udn, DlnaStrCallback cb);

    int privateGetMiracastStatus(String udn, DlnaStrCallback cb);

    int privateSetOccult(String udn, String occult, DlnaStrCallback cb);

    int privateCommonCMD(String udn, String jsonCmd, DlnaStrCallback cb);

    int privateRename(String udn, String name, DlnaStrCallback cb);

    int privateAdjustResolution(String udn, int resolution, DlnaStrCallback cb);

    int privateSetMiracast(String udn, boolean miracastSwitch, DlnaStrCallback cb);

    int privateAdjustSize(String udn, int size, DlnaStrCallback cb);

    int privateReboot(String udn, DlnaStrCallback cb);

    int privateFactoryReset(String udn, DlnaStrCallback cb);

    int privateReconnect(String udn, DlnaStrCallback cb);

    int privateNetDiagnosis(String udn, DlnaStrCallback cb);

    int privateRemoteDiagnosis(String udn, DlnaStrCallback cb);

    int privateOpenDingMode(String udn, DlnaStrCallback cb);

    int addDlnaStatObserver(DlnaStatCallback cb);

    int removeDlnaStatObserver(DlnaStatCallback cb);

    int searchDevice();

    int forceClearDeviceList();

    /**
     * The device observer calls answer with a boolean, while the discovery and stat observer calls
     * answer with an int.
     */
    boolean addDeviceObserver(DeviceObserver o);

    boolean removeDeviceObserver(DeviceObserver o);

    int addDiscoveryObserver(DiscoveryObserver observer);

    int removeDiscoveryObserver(DiscoveryObserver observer);

    /**
     * Returns a PlayRequest rather than an int, unlike the other playback calls.
     */
    PlayRequest startPlay(PlayRequest request, DlnaActionCallback cb);

    int setNextPlayRequests(String udn, List<PlayRequest> requestList, DlnaActionCallback cb);

    int play(String udn, DlnaActionCallback cb);

    int pause(String udn, DlnaActionCallback cb);

    /**
     * Speed as a float here; setSpeed below takes a String instead.
     */
    int setPlaySpeed(String udn, float speed, DlnaActionCallback cb);

    int stopPlay(String udn, DlnaActionCallback cb);

    int setSpeed(String udn, String speed, DlnaActionCallback cb);

    int seek(String udn, int seconds, DlnaActionCallback cb);

    /**
     * Returns a list, so more than one renderer may match one network.
     */
    List<DmrDevice> getDeviceBySsidAndBssid(String ssid, String bssid);

    List<DmrDevice> getAllDevices();

    int privateSendClickEvent(String udn, String jsonMsg, DlnaActionCallback cb);

    /**
     * Results arrive through TrackPlayStatusCallback; stopTrack takes no udn.
     */
    int startTrackPlayStatus(String udn, TrackPlayStatusCallback cb);

    int stopTrack();

    int getPlayStatus(String udn, PlayStatusCallback cb);

    /**
     * Host and port come back together as one String.
     */
    String getHttpServerHostAndPort();

    /**
     * Virtual dirs are the URL prefixes whose suffixes the four server callbacks receive.
     */
    int httpServerAddVirtualDir(String dirName);

    int httpServerRemoveVirtualDir(String dirName);

    int httpServerSetGetInfoCallback(ServerGetInfoCallback callback);

    int httpServerSetOpenCallback(ServerOpenCallback callback);

    int httpServerSetReadCallback(ServerReadCallback callback);

    int httpServerSetCloseCallback(ServerCloseCallback callback);

    int subscribe(String udn, DlnaStrCallback cb);

    /**
     * Needs the sid as well as the udn, unlike subscribe.
     */
    int unsubscribe(String udn, String sid, DlnaStrCallback cb);

    void destroy();

    /**
     * The network the phone is on, as the caller knows it.
     */
    interface WifiProvider {
        String getBSSID();

        String getSSID();
    }
}
