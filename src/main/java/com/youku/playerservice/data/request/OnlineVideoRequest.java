/*
 * Builds the parameters for an online playback request and hands them to UpsService, which
 * delivers the result through the caller's listener. The constructor reads the cookie and user
 * agent from PlayerConfig once. setAdMap and setSupportSubtitle only affect requests made after
 * they are called. requestVideo either returns type-2 videos straight away or assembles a
 * PlayVideoInfo and a NetworkParameter and passes them, with the ad map, to
 * UpsService.getVideoUrl.
 */
package com.youku.playerservice.data.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ut.device.UTDevice;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.service.UpsService;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.DrmManager;
import com.youku.playerservice.util.OrangeUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.LogTag;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;

import java.util.HashMap;
import java.util.Map;

public class OnlineVideoRequest {
    /**
     * Milliseconds (50 000), used as both the connect and the read timeout in createNetworkParam.
     */
    private int mTimeout = 50 * 1000;
    private String mCookie;
    private String mUserAgent;
    private PlayTimeTrack mPlayTimeTrack;
    private boolean mSupportSubtitle = false;

    private Context mContext;
    private PlayerConfig mPlayerConfig;

    private Map<String, String> mAdMap;

    public OnlineVideoRequest(Context context, PlayerConfig playerConfig, PlayTimeTrack playTimeTrack) {
        mContext = context;
        // Read once here, so a cookie that changes later in the dynamic properties does not reach
        // requests from this instance.
        mCookie = (String) playerConfig.getDynamicProperties().call("cookie");
        mUserAgent = playerConfig.getUserAgent();
        mPlayTimeTrack = playTimeTrack;
        mPlayerConfig = playerConfig;
    }

    /**
     * Stored as given; if it is never set, requestVideo installs a default map on first use.
     */
    public void setAdMap(Map<String, String> adMap) {
        mAdMap = adMap;
    }

    /**
     * 设置是否支持字幕
     *
     */
    public void setSupportSubtitle(boolean supportSubtitle) {
        mSupportSubtitle = supportSubtitle;
    }

    /**
     * Starts the UPS timing mark before building the request, so the tracked time includes
     * parameter assembly.
     */
    public void requestVideo(SdkVideoInfo sdkVideoInfo, String tq, final OnVideoRequestListener listener) {
        Logger.d(LogTag.TAG_PLAYER, "获取正片信息 getVideoUrl");
        // Play type 2 needs no UPS lookup: the listener gets the same info back synchronously,
        // with no timing mark and no network call.
        if (sdkVideoInfo.getPlayVideoType() == 2) {
            listener.onSuccess(sdkVideoInfo);
            return;
        }

        if (mPlayTimeTrack != null) {
            mPlayTimeTrack.onStartReqUps();
        }
        PlayVideoInfo playVideoInfo = createPlayVideoInfo(sdkVideoInfo, tq);
        UpsService upsService = new UpsService(mContext, mPlayerConfig, mPlayTimeTrack, sdkVideoInfo.getUpsProxyInfo());
        NetworkParameter networkParameter = createNetworkParam();
        // The default map is kept in the field, so later calls reuse it until setAdMap replaces
        // it.
        if (mAdMap == null) {
            mAdMap = new HashMap<>(2);
            mAdMap.put("needad", "0");
            mAdMap.put("needbf", "1");
        }
        upsService.getVideoUrl(playVideoInfo, mAdMap, networkParameter, sdkVideoInfo, listener, tq);
    }

    private NetworkParameter createNetworkParam() {
        NetworkParameter networkParam = new NetworkParameter();
        networkParam.connect_timeout = mTimeout;
        networkParam.cookie = mCookie;
        networkParam.userAgent = mUserAgent;
        networkParam.read_timeout = mTimeout;
        return networkParam;
    }

    private PlayVideoInfo createPlayVideoInfo(SdkVideoInfo sdkVideoInfo, String tq) {
        PlayVideoInfo playVideoInfo = new PlayVideoInfo();
        playVideoInfo.upsInterfaceVersion = sdkVideoInfo.getUpsInterfaceVersion();
        playVideoInfo.compress = sdkVideoInfo.isUpsV2Compressed();
        if (sdkVideoInfo.isUseQxd()) {
            playVideoInfo.qxd = createQxdParam(sdkVideoInfo.getRequestQuality());
        }
        if (!TextUtils.isEmpty(sdkVideoInfo.getLastPsid())) {
            playVideoInfo.psid = sdkVideoInfo.getLastPsid();
        }
        // An id that PlayerUtil.isVid rejects is sent as showid, with vid set to an empty string.
        if (PlayerUtil.isVid(sdkVideoInfo.getVid())) {
            playVideoInfo.vid = sdkVideoInfo.getVid();
        } else {
            playVideoInfo.vid = "";
            playVideoInfo.showid = sdkVideoInfo.getVid();
        }
        if (!TextUtils.isEmpty(sdkVideoInfo.getPassword())) {
            playVideoInfo.password = sdkVideoInfo.getPassword();
        }
        if(!TextUtils.isEmpty(sdkVideoInfo.getSrc())){
            playVideoInfo.src = sdkVideoInfo.getSrc();
        }

        playVideoInfo.language = sdkVideoInfo.getRequestLanguageCode();
        playVideoInfo.client_ip = PlayerUtil.getIp(mContext);
        // Precedence: the player config's ccode, then the video's own ccode, then the fixed
        // fallback; empty strings count as absent.
        if (!TextUtils.isEmpty(mPlayerConfig.getCCode())) {
            playVideoInfo.ccode = mPlayerConfig.getCCode();
        } else if (!TextUtils.isEmpty(sdkVideoInfo.getCCode())) {
            playVideoInfo.ccode = sdkVideoInfo.getCCode();
        } else {
            playVideoInfo.ccode = "01010101";
        }

        // A stage of 0 leaves show_videoseq unset rather than sending "0".
        if (sdkVideoInfo.getVideoStage() != 0) {
            playVideoInfo.show_videoseq = String.valueOf(sdkVideoInfo.getVideoStage());
        }
        playVideoInfo.utid = UTDevice.getUtdid(mContext);
        // Seconds since the epoch, e.g. 1 700 000 000 123 ms becomes "1700000000".
        playVideoInfo.client_ts = String.valueOf(System.currentTimeMillis() / 1000);

        playVideoInfo.point = "1";
        // 音频
        playVideoInfo.audiolang = "1";
        // The subtitle stream is requested only after setSupportSubtitle(true).
        if (mSupportSubtitle) {
            playVideoInfo.media_type = "standard,audio,subtitle";
        } else {
            playVideoInfo.media_type = "standard,audio";
        }

        // h265 is "1" only when the video does not forbid it and MediaMap reports support;
        // otherwise it is "0".
        boolean notRequest265 = sdkVideoInfo.isNotRequest265();
        Logger.d(LogTag.TAG_PLAYER, "createPlayVideoInfo --> isNotRequest265 :" + notRequest265);
        if (notRequest265) {
            playVideoInfo.h265 = "0";
        } else {
            if (MediaMap.supporth265()) {
                playVideoInfo.h265 = "1";
            } else {
                playVideoInfo.h265 = "0";
            }
        }

        // 透传50帧率的解码分辨率能力
        if (OrangeUtil.enableTs()) {
            // When the switch is off, play_ability is explicitly null rather than "0".
            playVideoInfo.play_ability = convertPlayerAbility(mPlayerConfig.getDecodeResolution50FPS());
        } else {
            playVideoInfo.play_ability = null;
        }
        //网络
        switch (PlayerUtil.getNetType(mContext)) {
            case 1:
                playVideoInfo.network = "1000";
                break;
            case 2:
            case 3:
            case 4:
                playVideoInfo.network = "4000";
                break;
            default:
                playVideoInfo.network = "9999";
                break;
        }
        // Only "normal_load" (in any letter case) keeps tq at "0"; any other value, including
        // null, sends "1".
        playVideoInfo.tq = "0";
        if (!"normal_load".equalsIgnoreCase(tq)) {
            playVideoInfo.tq = "1";
        }
        // 将platform数据传入
        playVideoInfo.brand = android.os.Build.BRAND;
        playVideoInfo.os_ver = mPlayerConfig.getOsVersion();
        playVideoInfo.app_ver = mPlayerConfig.getAppVersion();
        playVideoInfo.mac = mPlayerConfig.getMacAddress();
        // The tokens come from dynamic properties at build time, so each request carries the
        // current values.
        playVideoInfo.yktk = (String) mPlayerConfig.getDynamicProperties().call("yktk");
        playVideoInfo.stoken = (String) mPlayerConfig.getDynamicProperties().call("stoken");
        playVideoInfo.ptoken = (String) mPlayerConfig.getDynamicProperties().call("ptoken");
        //生成EncryptR_Client,参数传到ups服务端
        try {
            Logger.d(DrmManager.TAG, "播放请求前从安全保镖接口获取加密R1，将encryptR_client和key_index参数传给ups服务端");
            String keyIndex = DrmManager.getKeyIndex(mContext);
            String staticSafeEncrypt = DrmManager.generateEncryptRClient(mContext, keyIndex, "");
            playVideoInfo.encryptR_client = PlayerUtil.urlEncoder(staticSafeEncrypt);
            playVideoInfo.key_index = keyIndex;
            Logger.d(DrmManager.TAG, "staticSafeEncrypt:" + staticSafeEncrypt);
            Logger.d(DrmManager.TAG, "encryptR_client:" + playVideoInfo.encryptR_client);
            Logger.d(DrmManager.TAG, "key_index:" + keyIndex);
        } catch (Exception e) {
        }
        playVideoInfo.drm_type = String.valueOf(sdkVideoInfo.getDrmType());

        // Off by default: the switch is read as "0" unless the remote config sets it to exactly
        // "1".
        if ("1".equals(OrangeConfigProxy.getInstance().getConfig("network_retry_config", "dolby_switch", "0"))) {
            playVideoInfo.d_type = MediaMap.getDolbyStreamType();
        }

        playVideoInfo.plic_source = sdkVideoInfo.getPlicSource();
        return playVideoInfo;
    }

    /**
     * Exact, case-sensitive matches only, e.g. "1080P_50" gives "3"; null or any other string
     * gives "0".
     */
    private String convertPlayerAbility(String decodeResolution50FPS) {
        String playAbility = "0";
        if (decodeResolution50FPS != null) {
            if (decodeResolution50FPS.equals("4K_50")) {
                playAbility = "7";
            } else if (decodeResolution50FPS.equals("1080P_50")) {
                playAbility = "3";
            } else if (decodeResolution50FPS.equals("720P_50")) {
                playAbility = "1";
            }
        }
        return playAbility;
    }

    // 将请求清晰度映射为ups的qxd参数
    private String createQxdParam(int requestQuality) {
        // Example: quality 0 gives "4" and quality 5 gives "1"; any value outside 0, 1, 2, 4 and 5
        // returns an empty string.
        String result = "";
        if (requestQuality == 5) {
            result = "1";
        } else if (requestQuality == 2) {
            result = "2";
        } else if (requestQuality == 1) {
            result = "3";
        } else if (requestQuality == 0) {
            result = "4";
        } else if (requestQuality == 4) {
            result = "5";
        }
        return result;
    }
}
