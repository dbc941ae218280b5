/*
 * Package-private JNI bridge to the MoTouDlna DLNA library. Every method is a static native
 * declaration, and the static block loads the library on first use of the class. Devices are
 * addressed by their udn string. Most calls return an int from native code and also take a
 * callback interface specific to that operation. The calls cover setup and Wi-Fi changes, playback
 * and rendering control, private commands, observers, device lookup, and HTTP server hooks.
 */
package com.youku.dlnadmc;

import com.youku.dlnadmc.api.DlnaSetAVTransportURIStat;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DiscoveryObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaMuteCallback;
import com.youku.dlnadmc.callback.DlnaStatCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.DlnaVolumeCallback;
import com.youku.dlnadmc.callback.MediaInfoCallback;
import com.youku.dlnadmc.callback.PlayPositionCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;
import com.youku.dlnadmc.callback.TransportInfoCallback;

import java.util.List;

class DlnaJni {
    static {
        // AudioReverseTransJni loads the same library. System.loadLibrary ignores a repeat load of
        // a library already loaded by the same class loader, so either class may be initialized
        // first.
        System.loadLibrary("MoTouDlna");
    }
    /**
    * 将变化后的wifi名和bssid传给native层
    * @param ssid wifi名称
    * @param bssid wifi对应的bssid
    */
    public static native int changeSsidAndBssid(String ssid, String bssid);

    /**
     * Takes the whole MTDlnaConfig in one call. The int result is passed back unchanged from
     * native code.
     */
    public static native int init(MTDlnaConfig config);

    public static native int uninit();

    /**
     * 生成视频的元数据
     *
     * @param playRequest 播放请求
     * @return 生成后的元数据
     */
    public static native String generateVideoMetadata(PlayRequest playRequest);

    public static native String getHttpServerHostAndPort();

    public static native int getMute(String udn, DlnaMuteCallback cb);

    public static native int getVolume(String udn, DlnaVolumeCallback cb);

    public static native int subscribe(String udn, DlnaStrCallback cb);

    /**
     * unsubscribe needs the subscribeID as well as the udn, so the caller must keep that id from
     * the earlier subscription.
     */
    public static native int unsubscribe(String udn, String subscribeID, DlnaStrCallback cb);

    /**
     * elapsedMillis is a long offset in milliseconds. The metadata string can be produced by
     * generateVideoMetadata from a PlayRequest, and stat is handed to native code as is.
     */
    public static native int startPlay(String udn,
                                       String url,
                                       long elapsedMillis,
                                       String metadata,
                                       DlnaSetAVTransportURIStat stat,
                                       DlnaActionCallback cb
                                       );

    /**
     * 设置下一首投屏播放播放请求
     *
     * @param udn  设备的唯一标识
     * @param requests 视频请求
     * @param cb   Action回调
     */
    public static native int setNextPlayRequests(String udn, List<PlayRequest> requests, DlnaActionCallback cb);

    public static native int sendCmdToDevice(String udn, String cmd, DlnaActionCallback cb);

    /**
     * Volume is a plain int and mute a boolean here, while getVolume and getMute each answer
     * through their own callback type.
     */
    public static native int setVolume(String udn, int volume, DlnaActionCallback cb);

    public static native int setMute(String udn, boolean on, DlnaActionCallback cb);

    // 私有协议
    public static native int privateGetSystemInfo(String udn, DlnaStrCallback cb);

    public static native int privateRemoteDiagnosis(String udn, DlnaStrCallback cb);

    public static native int privateNetDiagnosis(String udn, DlnaStrCallback cb);

    /**
     * sizePct and resolution are forwarded unchanged; the Java side checks no range.
     */
    public static native int privateAdjustSize(String udn, int sizePct, DlnaStrCallback cb);

    public static native int privateAdjustResolution(String udn, int resolution, DlnaStrCallback cb);

    public static native int privateOpenDingMode(String udn, DlnaStrCallback cb);

    public static native int privateCommonCMD(String udn, String name, DlnaStrCallback cb);

    public static native int privateRename(String udn, String name, DlnaStrCallback cb);

    public static native int privateFactoryReset(String udn, DlnaStrCallback cb);

    public static native int privateReconnect(String udn, DlnaStrCallback cb);

    public static native int privateReboot(String udn, DlnaStrCallback cb);

    public static native int privateSendClickEvent(String udn, String name, DlnaActionCallback cb);

    /**
     * style, count and scope are forwarded unchanged as ints.
     */
    public static native int privateGetVideoShortCut(String udn, int style, int count, int scope, DlnaStrCallback cb);

    public static native int privateSetOccult(String udn, String occult, DlnaStrCallback cb);

    public static native int privateGetMiracastStatus(String udn, DlnaStrCallback cb);

    public static native int privateSetMiracast(String udn, String miracast, DlnaStrCallback cb);

    /**
     * The play speed is a float handed to native code without validation.
     */
    public static native int setPlaySpeed(String udn, float playSpd, DlnaActionCallback cb);

    /**
     * Each of these four queries has its own callback type for its result.
     */
    public static native int getDeviceTransportInfo(String udn, TransportInfoCallback cb);

    public static native int getDevicePlayingPosition(String udn, PlayPositionCallback cb);

    public static native int getDevicePlayingMediaInfo(String udn, MediaInfoCallback cb);

    public static native int getDevicePlayStatus(String udn, PlayStatusCallback cb);
    /**
     * Play-status observers are registered per udn and removed by udn alone. Discovery, device and
     * stat observers are removed by passing back the same observer object.
     */
    public static native int addDevicePlayStatusObserver(String udn, PlayStatusCallback cb);
    public static native int removeDevicePlayStatusObserver(String udn);
    public static native int addDiscoveryObserver(DiscoveryObserver observer);
    public static native int removeDiscoveryObserver(DiscoveryObserver observer);
    public static native int addDeviceObserver(DeviceObserver observer);
    public static native int removeDeviceObserver(DeviceObserver observer);

    /**
     * Lookups by ip or udn return a single DmrDevice, while the SSID/BSSID lookup and
     * getAllDevices return a List.
     */
    public static native DmrDevice getDeviceByIp(String ip);
    public static native int searchDevice();
    public static native List<DmrDevice> getDeviceBySsidAndBssid(String ssid, String bssid);
    public static native DmrDevice getDeviceByUdn(String udn);
    public static native int forceClearDeviceList();
    public static native int downloadDeviceDescByIp(String ip);
    public static native List<DmrDevice> getAllDevices();
    /**
     * A virtual directory is added and removed by the same string argument.
     */
    public static native int httpServerAddVirtualDir(String virDir);
    public static native int httpServerRemoveVirtualDir(String virDir);
    /**
     * Each HTTP server hook (open, close, read and get-info) has its own setter and callback type.
     */
    public static native int httpServerSetOpenCallback(ServerOpenCallback openCb);
    public static native int httpServerSetCloseCallback(ServerCloseCallback closeCb);
    public static native int httpServerSetReadCallback(ServerReadCallback readCb);
    public static native int httpServerSetGetInfoCallback(ServerGetInfoCallback getinfoCb);
    public static native int addDlnaStatObserver(DlnaStatCallback cb);
    public static native int removeDlnaStatObserver(DlnaStatCallback cb);

}
