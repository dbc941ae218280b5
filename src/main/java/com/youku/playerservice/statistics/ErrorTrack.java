/*
 * Turns playback and request error codes into monitoring reports. onError picks one integer code
 * from the request error, the stored error object or the raw string, and trackVpmError hands it to
 * commitPlayErrInfoStatistics. That method fills a MotuVideoPlayErrInfo and a statistics map and
 * sends them through VpmProxy. The player messages set by the setPlayer*Msg methods are kept in
 * public fields and read at commit time, so they only appear in a report if they were set before
 * onError. onStartLoading, onEndLoading and calLoading2backTime share a loading start time that
 * feeds the loading2backtime statistic, and the private helpers sort codes into ranges for the
 * success flag and error text.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.uplayer.PlayerErrorMsg;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;

/**
 * ErrorTrack:错误埋点
 * <ol>
 * 1.由视频播放前的Ups请求错误和播放中的错误,两者的错误码可能重复<br>
 * 2.错误埋点中，由错误码转换成监控平台端错误类型
 * </ol>
 */
public class ErrorTrack {
    private static final String TAG = "NewErrorTrack";

    private Context mContext;
    /**
     * Parsed from the player's error string. When it is non-null, its IP, URL, via, connList,
     * KTime and CDNTime replace the values taken from sdkVideoInfo in the report.
     */
    public PlayerErrorMsg errorMsg;
    public PlayerLoadingMsg loadingMsg;
    public PlayerLoadingEndMsg loadingEndMsg;
    private Track mTrack;

    /**
     * Keeps the Track so each commit can read its per-playback values (vv id, VPM index, user id,
     * codec, speed). The context is taken from it once, here.
     */
    public ErrorTrack(Track track) {
        mContext = track.getContext();
        mTrack = track;
    }

    /**
     * Stores the parse of the info's string form. String.valueOf turns a null info into the text
     * "null" before it is parsed.
     */
    public void setPlayerErrorMsg(Object info) {
        errorMsg = PlayerErrorMsg.creat(String.valueOf(info));
    }

    public void setPlayerLoadingMsg(Object info) {
        loadingMsg = PlayerLoadingMsg.creat(String.valueOf(info));
    }

    public void setPlayerLoadingEndMsg(Object info) {
        loadingEndMsg = PlayerLoadingEndMsg.creat(String.valueOf(info));
    }

    /**
     * Codes 20400 to 20499 all share the 20400 message, and 20500 to 20599 share the 20500
     * message; for example, 20462 yields the text for 20400. Any other code is looked up as it is.
     */
    public static String getErrorMsg(int error_extra) {
        if (error_extra >= 20400 && error_extra < 20500) {
            return MappingTable.getErrorDetailMsg(20400);
        } else if (error_extra >= 20500 && error_extra < 20600) {
            return MappingTable.getErrorDetailMsg(20500);
        } else
            return MappingTable.getErrorDetailMsg(error_extra);
    }

    // >>>>>>>>>>===================MotuPlayerError 错误类型定义
    private static final String VPM_ERROR_TYPE_1 = "播放前准备出错";
    private static final String VPM_ERROR_TYPE_2 = "播放前接口出错";
    private static final String VPM_ERROR_TYPE_3 = "CDN资源出错";
    private static final String VPM_ERROR_TYPE_4 = "播放前加载超时";
    private static final String VPM_ERROR_TYPE_5 = "播放中加载超时";
    private static final String VPM_ERROR_TYPE_6 = "播放中seek出错";
    private static final String VPM_ERROR_TYPE_7 = "播放中解码出错";

    /**
     * 获取MOTU的错误类型
     *
     * @param error_int 错误码
     * @return 错误类型
     */
    public String getErrorBussinessType(int error_int) {
        // Branch order decides overlapping codes. 13000 lies in 10000-19999 but hits the decode
        // branch first, and 31912 lies in the CDN span 31000-31612 but is30010Error claims it
        // first as a pre-play timeout. Unmatched codes such as 0 or 50000 return the empty string.
        String error_type = "";
        if (error_int == 13000 || error_int == 13001 || isAudioError(error_int)) {
            error_type = VPM_ERROR_TYPE_7;
        } else if (error_int == 12000 || error_int == 12010) {
            error_type = VPM_ERROR_TYPE_6;
        } else if (is30020Error(error_int)) {
            error_type = VPM_ERROR_TYPE_5;
        } else if (is30010Error(error_int)) {
            error_type = VPM_ERROR_TYPE_4;
        } else if (error_int == 30000 || (error_int >= 300001 && error_int <= 300004)
                || (error_int >= 31400 && error_int < 31420) || (error_int >= 33000 && error_int < 33600) || error_int == 14000
                || isCDN404Error(error_int)) {
            error_type = VPM_ERROR_TYPE_3;
        } else if (error_int == 40001 || error_int == 40002 || (error_int >= 20000 && error_int < 30000)) {
            error_type = VPM_ERROR_TYPE_2;
        } else if (error_int >= 10000 && error_int < 20000) {
            error_type = VPM_ERROR_TYPE_1;
        }
        return error_type;
    }

    /**
     * 是否是播放帧前的错误
     *
     * @param error_int 错误码
     */
    public boolean isBeforeVideoError(int error_int) {
        // Playback-stage codes (seek 12000/12010, decode 13000/13001, the 30020 group, audio
        // 15400/15401) are rejected first. So 15400 returns false even though the later
        // 10000-19999 range would include it.
        if (error_int == 12000 || error_int == 12010 || error_int == 13000 || error_int == 13001 || is30020Error(error_int)
                || isAudioError(error_int)) {
            return false;
        } else if (error_int == 30000 || (error_int >= 300001 && error_int <= 300004)
                || (error_int >= 10000 && error_int < 20000) || (error_int == 40001 || error_int == 40002
                || (error_int >= 20000 && error_int < 30000)) || is30010Error(error_int) || (error_int >= 31400 && error_int < 31420)
                || (error_int >= 33000 && error_int < 33600) || isCDN404Error(error_int)) {
            return true;
        }
        // Unlisted codes, including 0 and negative ones, do not count as errors before the video.
        return false;
    }
    // <<<<<<<<<<<===================

    /**
     * 判断是否是video错误
     *
     * @param error_extra 错误码
     * @return 是否是视频错误
     */
    public boolean isVideoError(int error_extra) {
        // Returns true for every code that either stage's classification covers, including the
        // request codes 40001/40002 and the 20000-29999 span.
        if (error_extra == 12000 || error_extra == 12010 || error_extra == 13000 || error_extra == 13001 || is30020Error(error_extra)
                || isAudioError(error_extra)) {
            return true;
        } else if (error_extra == 30000 || (error_extra >= 10000 && error_extra < 20000)
                || (error_extra == 40001 || error_extra == 40002 || (error_extra >= 20000 && error_extra < 30000))) {
            return true;
        } else {
            if (is30010Error(error_extra) || (error_extra >= 31400 && error_extra < 31420) || (error_extra >= 33000
                    && error_extra < 33600) || isCDN404Error(error_extra)) {
                return true;
            }

            // These negative codes, which can come from onError's raw-string branch, also count as
            // video errors, so the report gets isSuccess false.
            if (error_extra == -997 || error_extra == -998 || error_extra == -999) {
                return true;
            }
        }
        return false;
    }

    /**
     * 错误信息上报MOTU
     *
     * @param isRealVideoStarted 是否是真正播放开始
     * @param error 视频错误码
     * @param playVideoInfo 播放参数
     * @param sdkVideoInfo 视频信息
     */
    public void commitPlayErrInfoStatistics(boolean isRealVideoStarted, int error, PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        // 关键信息
        MotuVideoPlayErrInfo playVideoErrInfo = new MotuVideoPlayErrInfo();
        // Defaults to "net". A cached video reports "local"; otherwise the play type from
        // sdkVideoInfo replaces the default.
        playVideoErrInfo.playWay = "net";
        if (null != sdkVideoInfo) {
            playVideoErrInfo.videoFormat = TrackUtil.getVideoFormat(sdkVideoInfo.getCurrentQuality(), sdkVideoInfo.getDolbyStreamType());

            if (sdkVideoInfo.isCached()) {
                playVideoErrInfo.playWay = "local";
            } else {
                playVideoErrInfo.playWay = sdkVideoInfo.getPlayType();
            }
        }
        playVideoErrInfo.mediaType = MotuMediaType.VOD;
        // isSuccess is the negation of isVideoError, so the code 0 from onError's fallback branch
        // is reported as a success.
        playVideoErrInfo.isSuccess = !isVideoError(error);
        playVideoErrInfo.errorMsg = getErrorMsg(error);
        // Code 0 is sent as an empty errorCode, while videoErrorCode below always carries the
        // number.
        playVideoErrInfo.errorCode = (error == 0) ? "" : String.valueOf(error);

        String ip = "";
        // errorMsg.IP holds the address as an integer. If it is missing or not a number, the
        // exception is caught and ip stays empty.
        try {
            if (null != errorMsg) {
                ip = PlayerUtil.intToIP(Integer.parseInt(errorMsg.IP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String cdnIP = null != sdkVideoInfo ? sdkVideoInfo.getCDNIP() : "";
        // The player error message wins whenever it is present, even if its IP could not be
        // parsed. In that case cdnIP is empty even when sdkVideoInfo has one.
        playVideoErrInfo.cdnIP = (errorMsg == null) ? cdnIP : ip;

        // 扩展
        playVideoErrInfo.extInfoData = new HashMap<String, String>();
        playVideoErrInfo.extInfoData.put("codeVersion", "1.0");
        playVideoErrInfo.extInfoData
                .put("vvId", mTrack.getVVId());
        playVideoErrInfo.extInfoData.put("VPMIndex",
                String.valueOf(mTrack.getVPMIndex()));
        playVideoErrInfo.extInfoData.put("videoType",
                null != sdkVideoInfo ? sdkVideoInfo.getVideoCtype() : "");
        playVideoErrInfo.extInfoData.put("multiCDN",
                null != sdkVideoInfo ? String.valueOf(sdkVideoInfo.isMultiCDN())
                        : "");
        playVideoErrInfo.extInfoData
                .put("shiftCDN", mTrack.isCdnSwitch(playVideoInfo));

        playVideoErrInfo.extInfoData.put("vid",
                null != sdkVideoInfo ? sdkVideoInfo.getVid() : "");
        playVideoErrInfo.extInfoData.put("showId",
                null != sdkVideoInfo ? sdkVideoInfo.getShowId() : "");
        playVideoErrInfo.extInfoData.put("psid",
                null != sdkVideoInfo ? sdkVideoInfo.getPsid() : "");
        // playVideoInfo is dereferenced here with no null check, so callers must pass one.
        playVideoErrInfo.extInfoData.put("quitType", playVideoInfo.getExtras().getString("quitType", ""));
        playVideoErrInfo.extInfoData.put("userId",
                mTrack.getUserId());
        // An exception from the Track calls or the URL lookup is caught. The keys already added
        // stay in place, and the rest of this block is skipped.
        try {
            playVideoErrInfo.extInfoData.put("isCDN",mTrack.isCDN(playVideoInfo));
            playVideoErrInfo.extInfoData.put("URL",
                    null != errorMsg ? errorMsg.URL : mTrack.mVVTrack.getUrl(sdkVideoInfo));
            playVideoErrInfo.extInfoData.put("IP", playVideoErrInfo.cdnIP);
            playVideoErrInfo.extInfoData.put("via",
                    null != errorMsg ? errorMsg.via : "");
            playVideoErrInfo.extInfoData.put("connList",
                    null != errorMsg ? errorMsg.connList : "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults to "0" and is overwritten when video info exists.
        playVideoErrInfo.extInfoData.put("isRtmpe", "0");
        if (null != sdkVideoInfo) {
            playVideoErrInfo.extInfoData.put("isRtmpe",
                    String.valueOf(sdkVideoInfo.getIsRtmpe()));
        }

        playVideoErrInfo.extInfoData.put("decodingType",
                TrackUtil.getDecodingType(sdkVideoInfo));
        try {
            playVideoErrInfo.extInfoData.put("clientIP", "");
            // Each level of the UPS response is checked, so a missing part leaves clientIP empty.
            if (null != sdkVideoInfo && null != sdkVideoInfo.getVideoInfo()
                    && null != sdkVideoInfo.getVideoInfo().getUps()
                    && null != sdkVideoInfo.getVideoInfo().getUps().ups_client_netip) {
                playVideoErrInfo.extInfoData.put("clientIP", sdkVideoInfo.getVideoInfo().getUps().ups_client_netip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // brokenLink is "1" when the device has no network at commit time.
        if (PlayerUtil.hasInternet(mContext)) {
            playVideoErrInfo.extInfoData.put("brokenLink", "0");
        } else {
            playVideoErrInfo.extInfoData.put("brokenLink", "1");
        }
        playVideoErrInfo.extInfoData.put("vvSource",
                playVideoInfo.getExtras().getString("vvSource"));

        playVideoErrInfo.extInfoData.put("videoCode", mTrack.getVideoCodec());
        playVideoErrInfo.extInfoData.put("videoErrorCode", String.valueOf(error));

        playVideoErrInfo.extInfoData.put("sourceIdentity", "示例视频");

        MotuVideoPlayErrStatisticsInfo playErrStatisticsInfo = new MotuVideoPlayErrStatisticsInfo();
        playErrStatisticsInfo.extStatisticsData = new HashMap<String, Double>();
        // -1 marks that calLoading2backTime never measured a loading span. KTime and CDNTime fall
        // back to 0 when there is no player error message.
        playErrStatisticsInfo.extStatisticsData.put("loading2backtime", loading2backtime > 0 ? getDoubleValueForPlayErrInfo(loading2backtime + "") : -1);
        playErrStatisticsInfo.extStatisticsData
                .put("KTime", null != errorMsg ? getDoubleValueForPlayErrInfo(errorMsg.KTime)
                        : 0);
        playErrStatisticsInfo.extStatisticsData
                .put("CDNTime", null != errorMsg ? getDoubleValueForPlayErrInfo(errorMsg.CDNTime)
                        : 0);
        playErrStatisticsInfo.extStatisticsData.put("speedX", mTrack.mSpeedX);
        // Sends both maps through VpmProxy, then prints them to the log under this class's tag.
        VpmProxy.commitPlayErrInfoStatistics(playVideoErrInfo, playErrStatisticsInfo, isRealVideoStarted);
        TrackUtil.printlog(TAG, "error", playVideoErrInfo.toMap(), playErrStatisticsInfo.toMap());
    }

    private double getDoubleValueForPlayErrInfo(String value) {
        return TrackUtil.getDoubleValueForPlayErrInfo(value);
    }

    /**
     * 请求数据发生了Error信息 上报MOTU
     *
     * @param context        上下文
     * @param error_extra    错误信息
     * @param playVideoInfo  播放参数
     * @param sdkVideoInfo   视频信息
     * @param errorInfoTrack error对象track信息
     */
    public void onError(Context context, String error_extra, PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo,
            TrackVpmErrorInfo errorInfoTrack) {
        // An empty or null string ends the call without any report.
        if (TextUtils.isEmpty(error_extra))
            return;

        // Read once, so whichever branch runs reports the same started state.
        boolean isVideoStarted = mTrack.isRealVideoStarted;

        // Branches are tried in order and exactly one report is sent: 29200 first, then a nonzero
        // mapped request code, then a stored code of 10000 or more, then -997/-998/-995 from the
        // raw string, and otherwise 0.
        if (null != errorInfoTrack && errorInfoTrack.error_extra == 29200) {
            trackVpmError(isVideoStarted, 29200, playVideoInfo, sdkVideoInfo);
        }
        // 请求接口错误码映射为播放器错误码
        else if (null != errorInfoTrack && null != errorInfoTrack.mVideoRequestError
                && ErrorTrack.getVideoRequestErrorCode(
                        errorInfoTrack.mVideoRequestError.getHttpStatus(),
                        errorInfoTrack.mVideoRequestError.getErrorCode()) != 0) {
            // For example, HTTP 200 with method code -6002 becomes 26002 here. The mapping is
            // computed again with the same inputs, so it matches the condition above.
            trackVpmError(isVideoStarted, ErrorTrack.getVideoRequestErrorCode(errorInfoTrack.mVideoRequestError.getHttpStatus(),
                    errorInfoTrack.mVideoRequestError.getErrorCode()), playVideoInfo, sdkVideoInfo);
        } else if (null != errorInfoTrack && errorInfoTrack.error_extra >= 10000) {
            trackVpmError(isVideoStarted, errorInfoTrack.error_extra, playVideoInfo, sdkVideoInfo);
        } else if (!TextUtils.isEmpty(error_extra)
                && (error_extra.equals("-997") || error_extra.equals("-998")
                        || error_extra.equals("-995"))) {
            // Only these three strings reach this parse, so Integer.valueOf cannot fail here.
            trackVpmError(isVideoStarted, Integer.valueOf(error_extra), playVideoInfo, sdkVideoInfo);
        } else {
            // Everything else, such as a stored code below 10000, is reported as 0.
            trackVpmError(isVideoStarted, 0, playVideoInfo, sdkVideoInfo);
        }
    }

    /**
     * 上报错误信息到motu
     * 
     * @param isVideoStarted 是否播放开始
     * @param error 错误信息
     * @param playVideoInfo 播放参数
     * @param sdkVideoInfo 视频信息
     */
    protected void trackVpmError(boolean isVideoStarted, int error, PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        commitPlayErrInfoStatistics(isVideoStarted, error, playVideoInfo, sdkVideoInfo);
    }

    /**
     * Holds milliseconds from System.nanoTime while a loading span is open, and 0 otherwise.
     * nanoTime is monotonic, so wall-clock changes do not affect the span.
     */
    private long playingLoadingStartTime = 0;

    public void onStartLoading() {
        playingLoadingStartTime = System.nanoTime() / 1000000;
    }

    public void onEndLoading() {
        playingLoadingStartTime = 0;
    }

    private long loading2backtime = 0;

    /**
     * Measures only while a loading span is open; for example, a start at 5000 ms and a call at
     * 7300 ms store 2300. The value is not reset here, so a later commit reuses the last
     * measurement.
     */
    public void calLoading2backTime() {
        if (playingLoadingStartTime > 0) {
            final long timeNow = System.nanoTime() / 1000000;
            loading2backtime = timeNow - playingLoadingStartTime;
        }
    }

    /**
     * 优化下 video_request接口错误码与播放器错误码进行统一
     *
     * @param httpStatusCode   接口的http状态码
     * @param methodReturnCode 接口返回的错误码
     * @return 统一后的错误码
     */
    public static int getVideoRequestErrorCode(int httpStatusCode, int methodReturnCode) {
        // 其他http状态码原样返回
        int errorCode = httpStatusCode;
        // Statuses 101 to 106 are shifted into the 20000 band; for example, 102 becomes 20102.
        if (httpStatusCode == 102 || httpStatusCode == 101 || httpStatusCode == 103 || httpStatusCode == 104 || httpStatusCode == 105
                || httpStatusCode == 106) {

            errorCode = httpStatusCode + 20000;

        } else if (httpStatusCode == 200) {
            // Method codes -6001 to -6004 and -5001 are negated and shifted; for example, -6003
            // becomes 26003 and -5001 becomes 25001.
            if ((methodReturnCode <= -6001 && methodReturnCode >= -6004) || methodReturnCode == -5001) {
                errorCode = -1 * methodReturnCode + 20000;
            } else if (methodReturnCode == 40001 || methodReturnCode == 40002) {
                errorCode = methodReturnCode;
            } else {
                // Any other method code with a 200 status maps to 0, which onError treats as no
                // request error.
                errorCode = 0;
            }

        }
        // Other HTTP statuses, such as 404, are returned unchanged.
        return errorCode;
    }

    /**
     * Matches 30010-30017 and, within the 31xxx, 32xxx and 33xxx blocks, 910 and 912 to 917.
     * getErrorBussinessType reports these as pre-play load timeouts.
     */
    private boolean is30010Error(int errorCode) {
        if (errorCode >= 30010 && errorCode <= 30017) {
            return true;
        }
        else if (errorCode == 32910 || (errorCode >= 32912 && errorCode <= 32917) || errorCode == 33910 || (errorCode >= 33912 && errorCode <= 33917)
                || errorCode == 31910 || (errorCode >= 31912 && errorCode <= 31917)) {

            return true;
        }
        return false;
    }

    /**
     * Matches 30020-30023 and 920, 922 and 923 within the 31xxx, 32xxx and 33xxx blocks. These are
     * treated as playback-stage timeouts.
     */
    private static boolean is30020Error(int errorCode) {
        if (errorCode >= 30020 && errorCode <= 30023) {
            return true;
        }
        else if (errorCode == 32920 || errorCode == 32922 || errorCode == 32923 || errorCode == 33920 || errorCode == 33922 || errorCode == 33923
                || errorCode == 31920 || errorCode == 31922 || errorCode == 31923) {
            return true;
        }
        return false;
    }

    /**
     * 音频错误
     *
     * @param errorCode 错误码
     * @return 是否是音频错误
     */
    private boolean isAudioError(int errorCode) {
        if (errorCode == 15400 || errorCode == 15401) {
            return true;
        }
        return false;
    }

    /**
     * CDN调度 判断错误是否是404错误
     *
     * @param error 错误码
     * @return 是否是CDN 404错误
     */
    private boolean isCDN404Error(int error) {
        // This span also contains 31400-31419 and the 31910/31920 groups, so callers test those
        // groups first wherever the error type matters.
        if (error >= 31000 && error <= 31612) {
            return true;
        }
        return false;
    }
}
