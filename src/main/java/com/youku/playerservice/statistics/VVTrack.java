/*
 * Collects timing, codec, CDN and playback measurements for one player and turns them into the
 * begin and end view reports sent through VpmProxy. Player callbacks such as start, pause,
 * onAdStart, onRealVideoStart, onVideoRealIpUpdate, onCpuUsage and setPrepareInfo update fields on
 * this object. onVVBegin and onVVEnd then read those fields, together with the Track and its ad
 * and impairment trackers, into a MotuMediaInfo and a MotuStatisticsInfo. All times are whole
 * milliseconds taken from System.nanoTime, so only differences between them carry meaning. Values
 * parsed by setPrepareInfo reach a report only if it ran before that report, and the end report
 * resets the shared PlayTimeTrack.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.UpsSwitch;
import com.youku.upsplayer.module.UpsTimeTraceBean;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VVTrack {

    public static final String TAG = "VVTrack";
    /**
     * Parsed from the cdnUrlReqDuration entry of the prepare info; it stays 0 when that entry is
     * missing or not a number.
     */
    protected double cdnUrlReqDuration;
    /**
     * Raw isCDN text from the prepare info, null when the key is absent; it is reported as given
     * and also returned by isCDN().
     */
    private String isCDN_native;
    private String CDNIP;
    /**
     * Counted up by onMediaInfoLoopPlay; the report's loopPlayIndex entry is later replaced by the
     * value from the play extras.
     */
    private int mLoopPlayIndex;

    private String mHLSInfo;

    /**
     * 播放开始时间
     */
    protected long playStartedTime = 0;

    private static final String VV_BEGIN = "begin";

    private static final String VV_END = "end";

    /**
     * Milliseconds from the end of the pre-roll ad, or from upsStartTime when there was none,
     * until the real video started. 0 means not yet measured, and onRealVideoStart only sets it
     * while it is 0.
     */
    public long mBeforeDuration;

    /*** 广告前时长 ***/
    private long mADBeforeDuration = 0;

    /**
     * Native 主线程到回调时间
     */
    public long D_Native_MainThread = 0;


    /**
     * Dolby首帧时間
     */
    protected long dolbyMaxDuration = 0;

    /**
     * Stage timings reported as extra statistics; filled by setPrepareInfo and setPlayTimeMap and
     * never cleared, so the end report repeats the values held at that time.
     */
    protected HashMap<String , Double> playTimeMap = new HashMap<String, Double>();

    /*播放均码率*/
    public double avgVideoBitrate = 0;

    /**
     * Sum of milliseconds spent playing, grown by pause() from the interval that began at
     * playStartedTime.
     */
    protected long playTime = 0;

    /***视频帧率**/
    public double videoFrameRate = 0;

    /***当前视频的下标**/
    protected int mVideoIndex = 0;

    /**
     * Shared tracker that supplies the play info, vvId, user, VIP flag and the ad and impairment
     * sub-trackers read by the reports.
     */
    private  final Track mTrack;


    private final Player mPlayer;

    /**
     * Running total and sample count of CPU readings; calculateCpuUsage divides one by the other.
     */
    private int mCpuUsage;
    private int mCpuUsageCount;

    public UpsTimeTraceBean mUpsTimeTraceBean;

    private String mIsPlayFromCache;
    private String mEnableAASC;

    /**
     * 真实 CDN IP，多个以分号分隔
     */
    protected String realCdnIP = "";

    /**
     * Reference point for the first-frame and ad-start durations; set by start() or
     * onNewRequest().
     */
    public long upsStartTime;
    private double mSwitchCount;

    private PlayTimeTrack mPlayTimeTrack;

    /**
     * Static, so it is shared by every instance in the process: only the first report committed
     * after class load is marked isFirstPlay "1".
     */
    protected static boolean isFirstPlay = true;

    /**
     * Null until setPrepareInfo parses a non-null prepare string; then HEVC when videoCodec is "1"
     * and H264 otherwise.
     */
    private MotuVideoCode videoCode;

    public VVTrack(PlayerTrack playerTrack, Track track) {
        super();

        mPlayer = playerTrack.getPlayer();
        mTrack = track;
        // The PlayTimeTrack can be null, which is why every later use of it is null-checked.
        mPlayTimeTrack = playerTrack.getPlayer().getPlayTimeTrack();
    }

    public void pause() {

        // A playStartedTime of 0 marks "not playing", so a pause without a preceding start adds
        // nothing. Math.max keeps a negative interval from lowering the total.
        if (playStartedTime > 0) {
            long current = System.nanoTime() / (1000 * 1000);
            playTime += Math.max(current - playStartedTime, 0);
        }
        playStartedTime = 0;
        Logger.d(TAG, "pause playTime:" + playTime);
    }

    public void start(SdkVideoInfo videoInfo) {

        // Keeps the original start time when start() is called again without a pause in between,
        // so the running interval is not cut short.
        if (playStartedTime <= 0) {
            playStartedTime = System.nanoTime() / (1000 * 1000);
        }
        // Before the real video has started, upsStartTime is set only once, unless the 3G strategy
        // flag is set, in which case every start() moves it to now and the later first-frame
        // duration is measured from the last start.
        if (!mTrack.isRealVideoStarted) {
            if(upsStartTime<=0){
                upsStartTime = System.nanoTime() / (1000 * 1000);
            }
            // 3G 策略下重新计时
            if(mTrack.getPlayVideoInfo().getExtras().getBoolean("is3gStrategy")){
                upsStartTime = System.nanoTime() / (1000 * 1000);
            }
        }
    }

    public void onVVBegin(Context context, int beginStage, SdkVideoInfo videoInfo) {
        // beginStage is passed through and reported as a double in the beginStage statistic; the
        // end report always sends 0.
        commitPlayKeyStatistics(VV_BEGIN, beginStage, videoInfo, false);
    }

    public void onVVEnd(Context context, SdkVideoInfo videoInfo) {
        commitPlayKeyStatistics(VV_END, 0, videoInfo, false);
    }

    private void commitPlayKeyStatistics(String playType, int beginStage, SdkVideoInfo videoInfo,
                                         boolean isLive) {

        PlayVideoInfo playVideoInfo = mTrack.getPlayVideoInfo();

        // Formats to two decimals and parses back through getDoubleValue, so a value of 1234 ms
        // becomes "1234.00" and then 1234.0; Locale.CHINA gives a dot as the decimal separator,
        // which Double.valueOf accepts.
        String bufferLatency = String.format(Locale.CHINA, "%.2f", (float)mBeforeDuration);
        String videoFirstFrameDuration = String.format(Locale.CHINA, "%.2f", (float)mADBeforeDuration);

        MotuMediaInfo mediaInfo = new MotuMediaInfo();
        mediaInfo.mediaType = isLive ? MotuMediaType.LIVE : MotuMediaType.VOD;
        mediaInfo.videoCode = videoCode;
        if (videoInfo != null) {
            mediaInfo.videoFormat = MappingTable.getQualityText(videoInfo);
        }
        mediaInfo.playType = playType;

        mediaInfo.playWay = "net";
        if (videoInfo != null) {
            // Cached videos are reported as "local"; otherwise the video's own play type replaces
            // the "net" default.
            mediaInfo.playWay = videoInfo.isCached() ? "local" : videoInfo.getPlayType();
        }
        mediaInfo.playerCore = "12";
        mediaInfo.extInfoData = new HashMap<String, String>();
        mediaInfo.extInfoData.put("codeVersion", "1.0");
        mediaInfo.extInfoData.put("vvId", mTrack.getVVId());
        mediaInfo.extInfoData.put("videoType", (videoInfo != null ? videoInfo.getVideoCtype() : ""));
        mediaInfo.extInfoData.put("isRtmpe", "0");
        if (videoInfo != null) {
            mediaInfo.extInfoData.put("isRtmpe", String.valueOf(videoInfo.getIsRtmpe()));
        }
        mediaInfo.extInfoData.put("userId", mTrack.getUserId());
        mediaInfo.extInfoData.put("vid", videoInfo != null ? videoInfo.getVid() : null);
        mediaInfo.extInfoData.put("isAuto", TrackUtil.isAuto(playVideoInfo) ? "1" : "0");
        mediaInfo.extInfoData.put("showId",  playVideoInfo.getShowId());
        mediaInfo.extInfoData.put("vvSource", playVideoInfo.getExtras().getString("vvSource"));
        mediaInfo.extInfoData.put("decodingType", TrackUtil.getDecodingType(videoInfo));
        mediaInfo.extInfoData.put("psid", videoInfo != null ? videoInfo.getPsid() : null);
        mediaInfo.extInfoData.put("preloadinfo", playVideoInfo.getExtras().getString("preloadInfo"));
        mediaInfo.extInfoData.put("multiCDN", videoInfo != null ? String.valueOf(videoInfo.isMultiCDN()) : null);
        mediaInfo.extInfoData.put("shiftCDN", playVideoInfo.getExtras().getString("shiftCDN"));
        mediaInfo.extInfoData.put("isCDN", isCDN_native);
        mediaInfo.extInfoData.put("CDNIP", CDNIP);
        mediaInfo.extInfoData.put("deviceChip", TrackUtil.getCpuName(mTrack.getContext()));
        // Reads the static flag before clearing it, so this report carries "1" only when it is the
        // first one in the process.
        mediaInfo.extInfoData.put("isFirstPlay", isFirstPlay ? "1" : "0");

        if (isFirstPlay){
            isFirstPlay = false;
        }

        mediaInfo.extInfoData.put("isVip", mTrack.isVip() ? "1" : "0");
        mediaInfo.extInfoData.put("sourceIdentity", "优酷");
        mediaInfo.extInfoData.put("isPlayFromCache", mIsPlayFromCache);

        mediaInfo.beforeDurationAdtype = mTrack.mAdTrack.getAdType().getValue();

        mediaInfo.extInfoData.put("URL", getUrl(videoInfo));
        mediaInfo.extInfoData.put("vvEndTime",   videoInfo != null ?( String.valueOf( videoInfo.getProgress())):null);
        mediaInfo.extInfoData.put("DolbyType", videoInfo==null?"": videoInfo.getDolbyStreamType());

        mediaInfo.extInfoData.put("compressType",UpsSwitch.isUpsV2Compress() ? "1" : "0");

        /**
         * loop次数
         */
        mediaInfo.extInfoData.put("loopPlayIndex",""+mLoopPlayIndex);

        mediaInfo.extInfoData.put("HLSInfo",mHLSInfo);
        MotuStatisticsInfo statisticsInfo = new MotuStatisticsInfo();
        statisticsInfo.avgVideoBitrate = avgVideoBitrate;
        statisticsInfo.bufferLatency = getDoubleValue(bufferLatency);
        statisticsInfo.videoFirstFrameDuration = getDoubleValue(videoFirstFrameDuration);
        statisticsInfo.impairmentDuration = mTrack.mImpairmentTrack.impairmentDuration;
        statisticsInfo.impairmentFrequency = mTrack.mImpairmentTrack.impairmentFrequency;
        statisticsInfo.videoFirstFrameDuration = getDoubleValue(videoFirstFrameDuration);
        if (videoInfo != null) {
            statisticsInfo.videoPlayDuration = videoInfo.getDuration();
        }
        statisticsInfo.videoFrameRate = videoFrameRate;
        // Play time is capped at 60,000,000 ms before it is reported; for example a playTime of
        // 70,000,000 is sent as 60000000.0.
        statisticsInfo.duration = getDoubleValue(String.format(Locale.CHINA, "%.2f", (float)Math.min(playTime, 60 * 1000 * 1000)));
        statisticsInfo.extStatisticsData = new HashMap<String, Double>();
        statisticsInfo.extStatisticsData.put("FrameLossCount", (double)mTrack.mImpairmentTrack.mDropCount);
        statisticsInfo.extStatisticsData.put("cpuUsage", calculateCpuUsage());
        statisticsInfo.cdnUrlReqDuration = cdnUrlReqDuration;
        // The begin report refreshes playTimeMap from the UPS trace and the PlayTimeTrack; the end
        // report instead resets the PlayTimeTrack, while playTimeMap keeps what it held and is
        // still copied below.
        if(playType == VV_BEGIN){
            setPlayTimeMap();
        }
        if(playType == VV_END&&mPlayTimeTrack!=null){
            mPlayTimeTrack.init();
        }
        statisticsInfo.extStatisticsData.putAll(playTimeMap);
        statisticsInfo.extStatisticsData.put("speedX", playVideoInfo.getExtras().getDouble("speedX"));
        statisticsInfo.extStatisticsData.put("DolbyTime", (double)dolbyMaxDuration);
        // Replaces the loopPlayIndex value put earlier from mLoopPlayIndex, so the report carries
        // the count from the play extras.
        mediaInfo.extInfoData.put("loopPlayIndex",""+playVideoInfo.getExtras().getInt("loopPlayIndex"));
        statisticsInfo.extStatisticsData.put("feedType", playVideoInfo.getExtras().getDouble("feedMode"));
        statisticsInfo.extStatisticsData.put("switchCount",mSwitchCount);
        statisticsInfo.extStatisticsData.put("beginStage",(double)beginStage);

        statisticsInfo.extStatisticsData.put("D_ReadHistory",mTrack.getPlayVideoInfo().getExtras().getDouble("D_ReadHistory"));

        // 记录这个 request 中的降级次数
        statisticsInfo.extStatisticsData.put("degradeTimes", 0.0);

        VpmProxy.commitPlayKeyStatistics(mediaInfo, statisticsInfo);
        TrackUtil.printlog(TAG, "VV " + playType, mediaInfo.toMap(), statisticsInfo.toMap());
    }

    /**
     * Splits the prepare info text on ';' into key=value pairs. Empty pieces are skipped, and a
     * piece that does not split into exactly two parts is dropped. For "videoHW=1;;isCDN=;x=a=b"
     * only videoHW is kept, because "isCDN=" splits into one part and "x=a=b" into three.
     */
    public void setPrepareInfo(int isPlayFromCache, int enableAASC, Object fromPrepareInfo ,long D_Native_MainThread){
        this.D_Native_MainThread = D_Native_MainThread;
        mIsPlayFromCache = String.valueOf(isPlayFromCache);
        mEnableAASC = String.valueOf(enableAASC);
        if( fromPrepareInfo!= null){
            try{
                String prepareInfo = fromPrepareInfo.toString();
                String subStrings[] = prepareInfo.split(";");
                if(subStrings!= null){
                    HashMap<String,String>  prepareInfoMap = new HashMap<String, String>();
                    for(int i=0 ;i<subStrings.length ;i++){
                        if(TextUtils.isEmpty(subStrings[i])){
                            continue;
                        }
                        String kav[] = subStrings[i].split("=");
                        if(kav!=null&&kav.length==2){
                            prepareInfoMap.put(kav[0],kav[1]);
                        }
                    }
                    // Any value other than "1", including a missing key, switches the current
                    // video to software decoding.
                    if ("1".equals(prepareInfoMap.get("videoHW"))) {
                        mPlayer.getVideoInfo().setUseHardwareDecode(true);
                    } else {
                        mPlayer.getVideoInfo().setUseHardwareDecode(false);
                    }
                    if ("1".equals(prepareInfoMap.get("videoCodec"))) {
                        videoCode = MotuVideoCode.HEVC;
                    } else {
                        videoCode = MotuVideoCode.H264;
                    }
                    isCDN_native = prepareInfoMap.get("isCDN");
                    CDNIP = prepareInfoMap.get("CDNIP");
                    String D_CDN_ONPrepare = prepareInfoMap.get("D_CDN_ONPrepare");
                    String D_CDN_ONPrepare_open = prepareInfoMap.get("D_CDN_ONPrepare_open");
                    String D_CDN_Find_StreamInfo = prepareInfoMap.get("D_CDN_Find_StreamInfo");
                    String D_CDN_READ_First_Frame = prepareInfoMap.get("D_CDN_READ_First_Frame");
                    String D_Decode_First_Frame = prepareInfoMap.get("D_Decode_First_Frame");

                    String D_CND_OPEN_AVIO = prepareInfoMap.get("D_CND_OPEN_AVIO");
                    String D_CND_OPEN_Header = prepareInfoMap.get("D_CND_OPEN_Header");
                    String D_PIPE_Create = prepareInfoMap.get("D_PIPE_Create");
                    // getDoubleValue turns a missing or non-numeric entry into 0 and raises a
                    // commit-failure alarm.
                    cdnUrlReqDuration  = getDoubleValue(prepareInfoMap.get("cdnUrlReqDuration"));
                    mHLSInfo = prepareInfoMap.get("HLSInfo");

                    if(mPlayTimeTrack!=null){
                        mPlayTimeTrack.setD_CDN_ONPrepare(D_CDN_ONPrepare);
                        mPlayTimeTrack.setD_CDN_ONPrepare_open(D_CDN_ONPrepare_open);
                        mPlayTimeTrack.setD_CDN_Find_StreamInfo(D_CDN_Find_StreamInfo);
                        mPlayTimeTrack.setD_CDN_READ_First_Frame(D_CDN_READ_First_Frame);
                        mPlayTimeTrack.setD_Decode_First_Frame(D_Decode_First_Frame);
                        mPlayTimeTrack.setCdnUrlReqDuration("" + cdnUrlReqDuration);
                        mPlayTimeTrack.setD_Native_MainThread(D_Native_MainThread);
                    }

                    playTimeMap.put("D_CDN_ONPrepare" , getDoubleValue(D_CDN_ONPrepare));
                    playTimeMap.put("D_CDN_ONPrepare_open" , getDoubleValue(D_CDN_ONPrepare_open));
                    playTimeMap.put("D_CDN_Find_StreamInfo" , getDoubleValue(D_CDN_Find_StreamInfo));
                    playTimeMap.put("D_CDN_READ_First_Frame" , getDoubleValue(D_CDN_READ_First_Frame));
                    playTimeMap.put("D_Decode_First_Frame" , getDoubleValue(D_Decode_First_Frame));
                    playTimeMap.put("D_CND_OPEN_AVIO" , getDoubleValue(D_CND_OPEN_AVIO));
                    playTimeMap.put("D_CND_OPEN_Header" , getDoubleValue(D_CND_OPEN_Header));
                    playTimeMap.put("D_PIPE_Create" , getDoubleValue(D_PIPE_Create));

                    // Every duration from the prepare info is stored as a double; missing entries
                    // become 0.0 through getDoubleValue.
                    playTimeMap.put("D_Native_MainThread" , (double)D_Native_MainThread);
                }

            }catch (Exception e){
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }

        }


    }

    /**
     * Starts the three UPS costs at 0 so that they are present even without a trace bean. Entries
     * from the PlayTimeTrack are copied last and overwrite any key they share with the earlier
     * entries.
     */
    private void setPlayTimeMap() {
        playTimeMap.put("ckeyCost" , (double)0);
        playTimeMap.put("netCost" , (double)0);
        playTimeMap.put("jsonParserCost" , (double)0);

        if(mUpsTimeTraceBean!=null) {
            playTimeMap.put("ckeyCost",(double)mUpsTimeTraceBean.timeGetCkey);
            playTimeMap.put("netCost",(double)mUpsTimeTraceBean.timeStartParseResult);
            playTimeMap.put("jsonParserCost",(double)mUpsTimeTraceBean.timeEndParse);
        }

        if(mPlayTimeTrack!=null){
            playTimeMap.putAll(mPlayTimeTrack.toMap());
        }
    }

    /**
     * Decides the codec from the current bit stream and ignores the codec parsed from the prepare
     * info; H264 is the default when the stream is unknown.
     */
    protected MotuVideoCode getVideoCode(SdkVideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.getCurrentBitStream() != null) {
            if (videoInfo.getCurrentBitStream().isH265()) {
                return MotuVideoCode.HEVC;
            }
        }
        return MotuVideoCode.H264;
    }

    protected String getVideoCodeForUt(SdkVideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.getCurrentBitStream() != null) {
            if (videoInfo.getCurrentBitStream().isH265()) {
                return "HEVC";
            }
        }
        return "H264";
    }

    private String getFirstCdnIp(){
        if (realCdnIP != null) {
            String[] ips = realCdnIP.split(";");
            return ips[0];
        }

        return "";
    }

    /**
     * Returns "" when there is no video info or bit stream, and null when the segment list is
     * empty or mVideoIndex is outside it. Otherwise it returns the segment's CDN URL, then its
     * RTMP URL, and "" when both are empty.
     */
    protected String getUrl(SdkVideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.getCurrentBitStream() != null) {
            List<StreamSegItem> segs = videoInfo.getCurrentBitStream().getStreamSegList();
            if (segs != null && segs.size() > 0 && mVideoIndex < segs.size() && mVideoIndex >= 0) {
                StreamSegItem seg = segs.get(mVideoIndex);
                if (seg != null) {
                    if (!TextUtils.isEmpty(seg.getCDNUrl())) {
                        return seg.getCDNUrl();
                    } else if (!TextUtils.isEmpty(seg.getRTMPUrl())) {
                        return seg.getRTMPUrl();
                    }
                }
            } else {
                return null;
            }
        } else {
            return "";
        }
        return "";
    }

    public void setVideoCurrentIndex(int index){
        mVideoIndex = index;
    }

    public void onVideoRealIpUpdate(int videoIndex, int IP,SdkVideoInfo videoInfo) {
        mVideoIndex = videoIndex;
        String strIP = PlayerUtil.intToIP(IP);
        if (!TextUtils.isEmpty(strIP)) {
            if (strIP.equals("0.0.0.0")) {
                strIP = "";
            }
            if (realCdnIP.equals("")) {
                realCdnIP = strIP;
            } else {
                realCdnIP = realCdnIP + ";" + strIP;
            }
        }
    }

    /**
     * Parses a decimal string. null, an empty string or a non-number triggers an alarm carrying
     * the input and yields 0.
     */
    protected double getDoubleValue(String key) {
        double value = 0;
        try {
            value = Double.valueOf(key);
        } catch (Exception e) {
            VpmProxy.alarmCommitFail("vpm", "commitPlayKeyStatistics", "01", key);
        }

        return value;
    }

    public void onRealVideoStart(SdkVideoInfo videoInfo) {
        // Measured only once per object; the pre-roll ad end time is preferred when it is nonzero.
        // For example, with upsStartTime 1000 and no ad, a start at 2500 gives 1500 ms.
        if (mBeforeDuration == 0) {
            long cuttentTme = System.nanoTime() / (1000 * 1000);
            if (mTrack.mAdTrack.getEndPreAdTime() != 0) {
                mBeforeDuration = (cuttentTme - mTrack.mAdTrack.getEndPreAdTime());
            } else {
                mBeforeDuration = (cuttentTme - upsStartTime);
            }

        }
    }

    public void onAdStart(SdkVideoInfo videoInfo) {

        // Recorded only on the first ad start; it is reported as videoFirstFrameDuration, taken as
        // the time from upsStartTime to now.
        if(mADBeforeDuration == 0){
            mADBeforeDuration = System.nanoTime() / (1000 * 1000) - upsStartTime;
        }
    }

    public void onNewRequest() {

        // Moves the reference point for later first-frame and ad-start durations to the moment of
        // the new request.
        upsStartTime = System.nanoTime() / (1000 * 1000);
    }

    public void addSwitchCounts(){
        mSwitchCount++;
    }

    public void onCpuUsage(int cpuUsage) {
        mCpuUsage += cpuUsage;
        mCpuUsageCount ++;
    }

    /**
     * Uses integer division, so readings totalling 250 over 3 samples give 83. -1 means no reading
     * was received.
     */
    private double calculateCpuUsage() {
        if (mCpuUsageCount > 0) {
            return mCpuUsage / mCpuUsageCount;
        }
        return -1;
    }

    public void onMediaInfoLoopPlay() {
        mLoopPlayIndex++;
    }

    public MotuVideoCode getVideoCode() {
        return videoCode;
    }

    public String isCDN(){
        return isCDN_native;
    }

    /**
     * Returns this so that calls can be chained; a later setPrepareInfo overwrites the value with
     * the HLSInfo entry, which is null if that entry is absent.
     */
    public VVTrack setHLSInfo(String HLSInfo){
        mHLSInfo = HLSInfo;

        return this;
    }
}
