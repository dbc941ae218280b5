/*
 * Records the startup timing of video playback. Each on* callback stamps a monotonic millisecond
 * clock, and paired callbacks subtract an earlier stamp to get durations; several of these are
 * kept only while still zero, so the first measurement after init() wins. toMap and
 * getPlayTimeContent export the figures as a metric map and as readable text. toUpsMap and
 * setUpsPreRequestMap copy the UPS pre-request figures from one tracker to another. A separate
 * synchronized pair, onRequest and onResponse, measures intervals for arbitrary string tags.
 */
package com.youku.playerservice.statistics;

import com.youku.player.util.Logger;
import com.youku.playerservice.util.TLogUtil;
import com.youku.upsplayer.module.UpsTimeTraceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放打点统计
 *
 */
public class PlayTimeTrack {
    public static final String TAG = "PlayTimeTrack";
    /**
     * Log tag for bare milestone lines that carry no values, so the order of events can be
     * followed on its own.
     */
    public static final String SYSTIME_TRACE = "SysTimeTrace";

    // 接口请求耗时
    private long startReqUpsTime; //开始请求URL的时间
    private long endReqUpsTime; //结束请求URL的时间
    /**
     * Set once by onEndReqUps while zero, or overwritten by setUpsPreRequestMap.
     */
    private long ups_url_req_times; //请求URL的耗时时间,网络数据耗时
    private long D_before_videogeted;//请求结束返回视频数据的耗时时间
    //从调用ups到调用start回调
    private long startUrlHandleTime; //url处理开始时间
    private long endUrlHandleTime; //url处理结束时间
    /**
     * URL handling time with the image ad time subtracted, so an ad shown during handling does not
     * inflate it.
     */
    private long D_china_mobile_free; //url处理时间
    //解析数据耗时
    private long videoGettedTime; //视频信息接受时间
    private long D_ui;//更新UI时间
    private long makeM3U8Start;//制作M3U8开始时间
    private long D_makeM3u8;//制作M3U8时间
    //开始准备
    private long preparePlayerStart; //准备播放器开始时间
    private long D_prepareDone;//准备播放器结束的耗时时间
    private long D_create_prepare;//创建内核到调用prepare耗时
    /**
     * Subtracted from both D_china_mobile_free and D_prepareDone; it is replaced, not accumulated,
     * on each onImgAdEnd.
     */
    private long mImgAdTime = 0; //图片广告时间
    private boolean mImgAdIsShowed = false; //图片广告是否显示
    private long mImgAdStart = 0;//图片广告开始显示开始时间

    private long startPlayRequest = 0l; //开始播放请求时间
    /**
     * Recomputed on every onPreparePlayerDone call, so it holds the latest call's value.
     */
    private long durationAppSpend = 0l; //应用总耗时
    /**
     * Set in onRealVideoStart as the time from onPlayRequest to the real video start.
     */
    private long durationFromRequstToRealVideoStart = 0l;// 视频启播耗时

    //ups预请求耗时
    private long D_UPS_Pre_Request;  //从播放请求到请求视频的耗时
    private long videoInfoParserStart; //接口解析开始时间
    private long D_Ups_parseAd_Seg;//解析接口数据耗时
    private long D_ups_toMainThread; //异步请求数据返回到主线程
    private long upsCallbackStart; //接口访问回调开始时间
    private long upsToMainThreadStart; //切换到主线程开始时间
    private long setAdvInfoStart;  //setAdvInfo开始时间
    private long D_UPS_PreAd; //一次预请求广告数据耗时
    private long D_Activity_Create_time; //导航预处理到开始播放视频


    /**
     * Stays null until setCdnUrlReqDuration is called, and getPlayTimeContent then prints "null".
     */
    private String cdnUrlReqDuration;
    private long onRealVideoStartTime;

    /**
     * Zeroing stamps and durations re-arms the "compute only while zero" guards for the next
     * playback. mImgAdIsShowed, durationAppSpend, durationFromRequstToRealVideoStart, the CDN
     * strings, D_Native_MainThread, both trace maps and mUpsTimeTraceBean are not touched here, so
     * they keep values from before.
     */
    public void init() {
        Logger.d(TAG, "---------- init --------- ");
        TLogUtil.playLog("PlayTimeTrack init");

        startNavPreProcess = 0;
        startPlayVideoDelegate = 0;
        startReqUpsTime = 0;
        endReqUpsTime = 0;
        startUrlHandleTime = 0;
        endUrlHandleTime = 0;
        mImgAdTime = 0;
        mImgAdStart = 0;
        makeM3U8Start = 0;
        videoGettedTime = 0l;
        preparePlayerStart = 0l;
        ups_url_req_times = 0;
        D_before_videogeted = 0;
        D_china_mobile_free = 0;
        D_ui = 0;
        D_makeM3u8 = 0;
        D_prepareDone = 0;
        D_create_prepare = 0;
        videoInfoParserStart = 0;
        D_Ups_parseAd_Seg = 0;
        upsCallbackStart = 0;
        D_ups_toMainThread = 0;
        upsToMainThreadStart = 0;
        startPlayRequest = 0l;
        D_UPS_Pre_Request = 0;
        setAdvInfoStart = 0;
        D_UPS_PreAd = 0;
        D_Activity_Create_time = 0;
    }

    // 导航耗时
    private long startNavPreProcess;

    /**
     * 导航预处理开始
     */
    public void onStartNavPreProcess() {
        Logger.d(TAG, "--------------------- onStartNavPreProcess ---------------------");
        startNavPreProcess = getCurrentTime();
        Logger.d(TAG, "onStartNavPreProcess --------->" + startNavPreProcess);
        Logger.d(SYSTIME_TRACE, "onStartNavPreProcess");
    }

    private long startPlayVideoDelegate;

    public void onStartDelegatePlayVideo() {
        Logger.d(TAG, "--------------------- onStartDelegatePlayVideo ---------------------");
        startPlayVideoDelegate = getCurrentTime();
        Logger.d(TAG, "onStartDelegatePlayVideo ---------> " + startPlayVideoDelegate);
        // Only the first delegate call after init is measured. For example, nav pre-process at
        // 1000 and delegate at 1350 give 350.
        if (D_Activity_Create_time == 0) {
            D_Activity_Create_time = startPlayVideoDelegate - startNavPreProcess;
            Logger.d(TAG, "ups_url_req_times ---------> " + D_Activity_Create_time);
            Logger.d(SYSTIME_TRACE, "onStartDelegatePlayVideo");
        }
    }

    /**
     * 开始请求ups接口
     */
    public void onStartReqUps() {
        Logger.d(TAG, "--------------------- onStartReqUps ---------------------");
        startReqUpsTime = getCurrentTime();
        // Presetting the end stamp gives D_before_videogeted and D_prepareDone a base to subtract
        // from even if onEndReqUps never arrives.
        endReqUpsTime = getCurrentTime(); //预置结束时间
        Logger.d(TAG, "startReqUpsTime --------->" + startReqUpsTime + " / endReqUpsTime :" + endReqUpsTime);
        Logger.d(SYSTIME_TRACE, "onStartReqUps");
    }

    /**
     * 结束请求ups接口
     */
    public void onEndReqUps() {
        Logger.d(TAG, "--------------------- onEndReqUps ---------------------");
        endReqUpsTime = getCurrentTime();
        Logger.d(TAG, "endReqUpsTime ---------> " + endReqUpsTime);
        // Only the first request after init sets the duration, but every call still moves
        // endReqUpsTime, which later durations measure from.
        if (ups_url_req_times == 0) {
            ups_url_req_times = (endReqUpsTime - startReqUpsTime);
            Logger.d(TAG, "ups_url_req_times ---------> " + ups_url_req_times);
            Logger.d(SYSTIME_TRACE, "onEndReqUps");
        }
    }

    /**
     * Moves only the end stamp, leaving ups_url_req_times as it was, so D_before_videogeted and
     * D_prepareDone computed afterwards start from this moment.
     */
    public void onReCalculateEndReqUps() {
        Logger.d(TAG, "--------------------- onReCalculateEndReqUps ---------------------");
        endReqUpsTime = getCurrentTime();
        Logger.d(SYSTIME_TRACE, "onReCalculateEndReqUps");
    }

    /**
     * 视频数据解析前
     */
    public void onBeforeVideoInfoGetted() {
        Logger.d(TAG, "--------------------- onBeforeVideoInfoGetted ---------------------");
        videoGettedTime = getCurrentTime();
        Logger.d(TAG, "videoGettedTime ---------> " + videoGettedTime);
        if (D_before_videogeted == 0) {
            // Measured from the latest request end, for example end at 5000 and data at 5120 gives
            // 120.
            D_before_videogeted = (videoGettedTime - endReqUpsTime);
            Logger.d(TAG, "D_before_videogeted ---------> " + D_before_videogeted);
        }
    }

    /**
     * 更新UI完成
     */
    public void onVideoInfoGettedDone() {
        Logger.d(TAG, "--------------------- onVideoInfoGettedDone ---------------------");
        if (D_ui == 0) {
            // Relies on onBeforeVideoInfoGetted having stamped videoGettedTime; otherwise the
            // subtraction is from 0.
            D_ui = (getCurrentTime() - videoGettedTime);
            Logger.d(TAG, "D_ui ---------> " + D_ui);
        }
    }

    /**
     * url处理开始
     */
    public void onStartUrlHandle() {
        Logger.d(TAG, "--------------------- onStartUrlHandle ---------------------");
        startUrlHandleTime = getCurrentTime();
        Logger.d(TAG, "startUrlHandleTime ----> " + startUrlHandleTime);
    }

    /**
     * url处理结束
     */
    public void onEndUrlHandle() {
        Logger.d(TAG, "--------------------- onEndUrlHandle ---------------------");
        endUrlHandleTime = getCurrentTime();
        Logger.d(TAG, "endUrlHandleTime ----> " + endUrlHandleTime);
        if (D_china_mobile_free == 0) {
            // For example, start at 2000, end at 2900 and an image ad of 600 give 300.
            D_china_mobile_free = (endUrlHandleTime - startUrlHandleTime) - mImgAdTime;
            Logger.d(TAG, "D_china_mobile_free ----> " + D_china_mobile_free);
        }
    }

    /**
     * 制作M3u8开始
     */
    public void onMakeM3U8Start() {
        Logger.d(TAG, "--------------------- onEndUrlHandle ---------------------");
        // Only stamps the start; onMackeM3U8End computes the duration once while D_makeM3u8 is
        // zero.
        makeM3U8Start = getCurrentTime();
        Logger.d(TAG, "makeM3U8Start ----> " + makeM3U8Start);
    }

    /**
     * 制作M3u8结束
     */
    public void onMackeM3U8End() {
        Logger.d(TAG, "--------------------- onMackeM3U8End ---------------------");
        if (D_makeM3u8 == 0) {
            D_makeM3u8 = getCurrentTime() - makeM3U8Start;
            Logger.d(TAG, "D_makeM3u8 ----> " + D_makeM3u8);
        }
    }

    /**
     * 准备播放器处理完成
     */
    public void onPreparePlayerDone() {
        Logger.d(TAG, "--------------------- onPreparePlayerDone ---------------------");
        // Not guarded, unlike the values below, so each call overwrites it.
        durationAppSpend = getCurrentTime() - startPlayRequest;
        if (D_prepareDone == 0) {
            // Each getCurrentTime call reads the clock again, so the three values can differ by a
            // millisecond. For example, request end at 5000, now 6500 and an ad of 600 give 900.
            D_prepareDone = getCurrentTime() - endReqUpsTime - mImgAdTime;
            Logger.d(TAG, "D_prepareDone ----> " + D_prepareDone);
        }
        if (D_create_prepare == 0) {
            D_create_prepare = getCurrentTime() - preparePlayerStart;
            Logger.d(TAG, "D_create_prepare ----> " + D_create_prepare);
        }
    }

    /**
     * 准备播放器开始
     */
    public void onPreparePlayerStart() {
        Logger.d(TAG, "--------------------- onPreparePlayerStart ---------------------");
        // If no UPS request was stamped since init, this stamps both its start and end now, so
        // D_prepareDone still has a base.
        if (startReqUpsTime == 0) {
            onStartReqUps();
        }
        preparePlayerStart = getCurrentTime();
        Logger.d(TAG, "preparePlayerStart ----> " + preparePlayerStart);
    }

    /**
     * 启动图片广告开始
     */
    public void onImgAdStart() {
        Logger.d(TAG, "--------------------- onImgAdStart ---------------------");
        mImgAdStart = getCurrentTime();
        Logger.d(TAG, "mImgAdStart ----> " + mImgAdStart);
    }

    /**
     * 启动图片广告结束
     */
    public void onImgAdEnd() {
        Logger.d(TAG, "--------------------- onImgAdShowed ---------------------");
        mImgAdIsShowed = true;
        // Replaced on each call, so only the latest ad span counts toward the subtracted time.
        mImgAdTime = getCurrentTime() - mImgAdStart;
        Logger.d(TAG, "mImgAdIsShowed ----> " + mImgAdIsShowed + " / mImgAdTime : " + mImgAdTime);
    }

    /**
     * 播放请求开始
     */
    public void onPlayRequest() {
        Logger.d(TAG, "--------------------- onPlayRequest ---------------------");
        startPlayRequest = getCurrentTime();
        Logger.d(TAG, "startPlayRequest ----> " + startPlayRequest);
        Logger.d(SYSTIME_TRACE, "onPlayRequest");
    }

    /**
     * 请求视频
     */
    public void onRequestVideo() {
        Logger.d(TAG, "--------------------- onRequestVideo ---------------------");
        // Not guarded, so a repeated video request overwrites the earlier value.
        D_UPS_Pre_Request = getCurrentTime() - startPlayRequest;
        Logger.d(SYSTIME_TRACE, "onRequestVideo");
    }

    public void onVideoInfoParserStart() {
        Logger.d(TAG, "--------------------- onVideoInfoParserStart ---------------------");
        videoInfoParserStart = getCurrentTime();
        Logger.d(SYSTIME_TRACE, "onVideoInfoParserStart");
    }

    public void onUpsParseAdSeg() {
        Logger.d(TAG, "--------------------- onUpsParseAdSeg ---------------------");
        D_Ups_parseAd_Seg = getCurrentTime() - videoInfoParserStart;
        Logger.d(SYSTIME_TRACE, "onUpsParseAdSeg");
    }

    public void onUpsCallbackStart() {
        Logger.d(TAG, "--------------------- onUpsCallbackStart ---------------------");
        upsCallbackStart = getCurrentTime();
        Logger.d(SYSTIME_TRACE, "onUpsCallbackStart");
    }

    public void onUpsToMainThread() {
        Logger.d(TAG, "--------------------- onUpsToMainThread ---------------------");
        // Measured from the latest onUpsCallbackStart and overwritten on each call.
        D_ups_toMainThread = getCurrentTime() - upsCallbackStart;
        Logger.d(SYSTIME_TRACE, "onUpsToMainThread");
    }

    public void onResetD_ups_toMainThread() {
        Logger.d(TAG, "--------------------- onResetD_ups_toMainThread ---------------------");
        // Clears both the start stamp and the duration, so a value from an earlier callback is not
        // reported.
        upsCallbackStart = 0;
        D_ups_toMainThread = 0;
        Logger.d(SYSTIME_TRACE, "onResetD_ups_toMainThread");
    }

    public void onResetD_Ups_parseAd_Seg() {
        Logger.d(TAG, "--------------------- onResetD_Ups_parseAd_Seg ---------------------");
        D_Ups_parseAd_Seg = 0;
        Logger.d(SYSTIME_TRACE, "onResetD_Ups_parseAd_Seg");

    }

    public void onSetAdvInfoStart() {
        Logger.d(TAG, "--------------------- onSetAdvInfoStart ---------------------");
        setAdvInfoStart = getCurrentTime();
        Logger.d(SYSTIME_TRACE, "onSetAdvInfoStart");
    }

    public void onUpsToMainThreadStart() {
        Logger.d(TAG, "--------------------- onUpsToMainThreadStart ---------------------");
        upsToMainThreadStart = getCurrentTime();
        Logger.d(SYSTIME_TRACE, "onUpsToMainThreadStart");

    }

    public void onSetAdvInfoEnd(boolean isHitAdvPreLoad) {
        Logger.d(TAG, "--------------------- onSetAdvInfoEnd ---------------------");
        // The base depends on the preload: a hit is measured from onSetAdvInfoStart, a miss from
        // onUpsToMainThreadStart. For example, a miss with the main-thread switch at 4000 and now
        // 4080 gives 80.
        if (isHitAdvPreLoad) {
            D_UPS_PreAd = getCurrentTime() - setAdvInfoStart;
            Logger.d(SYSTIME_TRACE, "命中预加载 D_UPS_PreAd");
        } else {
            D_UPS_PreAd = getCurrentTime() - upsToMainThreadStart;
            Logger.d(SYSTIME_TRACE, "没命中预加载 D_UPS_PreAd");
        }
    }

    /**
     * 转Map对象
     */
    public HashMap<String, Double> toMap() {
        // Twelve fixed keys plus up to three from the UPS trace bean; the long values are widened
        // to double for the metric map.
        final HashMap<String, Double> dataMap = new HashMap<String, Double>(16);

        dataMap.put("ups_url_req_times", (double) ups_url_req_times);
        dataMap.put("D_before_videogeted", (double) D_before_videogeted);
        dataMap.put("D_china_mobile_free", (double) D_china_mobile_free);
        dataMap.put("D_ui", (double) D_ui);
        dataMap.put("D_makeM3u8", (double) D_makeM3u8);
        dataMap.put("D_prepareDone", (double) D_prepareDone);
        dataMap.put("D_create_prepare", (double) D_create_prepare);
        dataMap.put("D_UPS_Pre_Request", (double) D_UPS_Pre_Request);
        dataMap.put("D_Ups_parseAd_Seg", (double) D_Ups_parseAd_Seg);
        dataMap.put("D_ups_toMainThread", (double) D_ups_toMainThread);
        dataMap.put("D_UPS_PreAd", (double) D_UPS_PreAd);
        dataMap.put("D_Activity_Create_time", (double) D_Activity_Create_time);
        // The bean fields are copied under these keys exactly as they are, with no subtraction
        // done here.
        if (mUpsTimeTraceBean != null) {
            dataMap.put("ckeyCost", (double) mUpsTimeTraceBean.timeGetCkey);
            dataMap.put("netCost", (double) mUpsTimeTraceBean.timeStartParseResult);
            dataMap.put("jsonParserCost", (double) mUpsTimeTraceBean.timeEndParse);
        }
        Logger.d(TAG, "toMap ----> " + dataMap.toString());
        return dataMap;
    }

    /**
     * 转Map对象
     */
    public HashMap<String, Long> toUpsMap() {
        // Carries endReqUpsTime as an absolute stamp, so a tracker that receives it through
        // setUpsPreRequestMap measures its later durations from the original request end. Because
        // the stamp comes from System.nanoTime, it only lines up within the same process.
        final HashMap<String, Long> dataMap = new HashMap<String, Long>(16);

        dataMap.put("ups_url_req_times", ups_url_req_times);
        dataMap.put("D_UPS_Pre_Request", D_UPS_Pre_Request);
        dataMap.put("D_Ups_parseAd_Seg", D_Ups_parseAd_Seg);
        dataMap.put("D_ups_toMainThread", D_ups_toMainThread);
        dataMap.put("D_UPS_PreAd", D_UPS_PreAd);
        dataMap.put("D_Activity_Create_time", D_Activity_Create_time);
        dataMap.put("endReqUpsTime", endReqUpsTime);
        Logger.d(TAG, "toMap ----> " + dataMap.toString());
        return dataMap;
    }

    /**
     * Expects every key written by toUpsMap. A missing key makes map.get return null, and unboxing
     * that into a long throws NullPointerException; a null map throws too.
     */
    public void setUpsPreRequestMap(HashMap<String, Long> map) {
        ups_url_req_times = map.get("ups_url_req_times");
        D_UPS_Pre_Request = map.get("D_UPS_Pre_Request");
        D_Ups_parseAd_Seg = map.get("D_Ups_parseAd_Seg");
        D_ups_toMainThread = map.get("D_ups_toMainThread");
        D_UPS_PreAd = map.get("D_UPS_PreAd");
        D_Activity_Create_time = map.get("D_Activity_Create_time");
        endReqUpsTime = map.get("endReqUpsTime");
    }

    public double getD_Activity_Create_time() {
        // Returns the long widened to double.
        return D_Activity_Create_time;
    }

    /**
     * 获取当前时间
     *
     * @return System.nanoTime() / 1000000, milliseconds
     */
    private long getCurrentTime() {
        // System.nanoTime is monotonic, not wall-clock, so only differences between stamps mean
        // anything. For example, 12,345,678,901 ns becomes 12345 ms.
        return System.nanoTime() / 1000000;
    }

    /**
     * Public and assigned from outside; toMap reads it only when it is non-null.
     */
    public UpsTimeTraceBean mUpsTimeTraceBean;

    public void onRealVideoStart() {
        onRealVideoStartTime = getCurrentTime();
        // Not guarded, so each real start overwrites the duration measured from the latest
        // onPlayRequest.
        durationFromRequstToRealVideoStart = onRealVideoStartTime - startPlayRequest;
        Logger.d(TAG, "getPlayTimeContent=" + getPlayTimeContent());
    }

    public String getPlayTimeContent() {
        // The locals shadow the fields only to build the text. String fields that were never set
        // appear as "null", and durationAppSpend shows the value from the last
        // onPreparePlayerDone.
        long durationFromRequstToRealVideoStart = this.durationFromRequstToRealVideoStart;
        String durationAppSpend = "\n\t\tapp总耗时:" + this.durationAppSpend;
        long ups_url_req_times = this.ups_url_req_times;
        long D_before_videogeted = this.D_before_videogeted;
        long D_makeM3u8 = this.D_makeM3u8;
        long D_create_prepare = this.D_create_prepare;
        String cdnUrlReqDuration = "\n\t\t播放内核总耗时:" + this.cdnUrlReqDuration;
        String D_CDN_ONPrepare = "\n\t\t\t\tonprepare总时间=" + this.D_CDN_ONPrepare;
        String D_CDN_ONPrepare_open = "\n\t\t\t\t打开url建联探测流分片头耗时=" + this.D_CDN_ONPrepare_open;
        String D_CDN_Find_StreamInfo = "\n\t\t\t\t查找流找到解码器获取参数耗时=" + this.D_CDN_Find_StreamInfo;
        String D_CDN_READ_First_Frame = "\n\t\t\t\t读第一帧数据耗时=" + this.D_CDN_READ_First_Frame;
        String D_Decode_First_Frame = "\n\t\t\t\t渲染第一帧耗时=" + this.D_Decode_First_Frame;
        String playTimeInfo = "启播总耗时:" + durationFromRequstToRealVideoStart + durationAppSpend
                + "\n\t\t\t\t播放数据接口（ups）请求及解析耗时=" + ups_url_req_times + "\n\t\t\t\tups请求结束到调用start耗时="
                + D_before_videogeted +
                "\n\t\t\t\t构造m3u8耗时=" + D_makeM3u8 +
                "\n\t\t\t\t创建内核到调用prepare耗时=" + D_create_prepare +
                cdnUrlReqDuration +
                D_CDN_ONPrepare +
                D_CDN_ONPrepare_open +
                D_CDN_Find_StreamInfo +
                D_CDN_READ_First_Frame +
                D_Decode_First_Frame;
        return playTimeInfo;
    }

    public void setD_Native_MainThread(long d_Native_MainThread) {
        this.D_Native_MainThread = d_Native_MainThread;
    }

    /**
     * Preformatted text, not a number, appended as-is into the summary in getPlayTimeContent.
     */
    private String D_CDN_ONPrepare;

    public void setD_CDN_ONPrepare(String d_CDN_ONPrepare) {
        this.D_CDN_ONPrepare = d_CDN_ONPrepare;
    }

    private String D_CDN_ONPrepare_open;

    public void setD_CDN_ONPrepare_open(String d_CDN_ONPrepare_open) {
        this.D_CDN_ONPrepare_open = d_CDN_ONPrepare_open;
    }

    private String D_CDN_Find_StreamInfo;

    public void setD_CDN_Find_StreamInfo(String d_CDN_Find_StreamInfo) {
        this.D_CDN_Find_StreamInfo = d_CDN_Find_StreamInfo;
    }

    private String D_CDN_READ_First_Frame;

    public void setD_CDN_READ_First_Frame(String d_CDN_READ_First_Frame) {
        this.D_CDN_READ_First_Frame = d_CDN_READ_First_Frame;
    }

    private String D_Decode_First_Frame;

    public void setD_Decode_First_Frame(String d_Decode_First_Frame) {
        this.D_Decode_First_Frame = d_Decode_First_Frame;
    }

    public long D_Native_MainThread = 0;

    public void setCdnUrlReqDuration(String duration) {
        cdnUrlReqDuration = duration;

    }

    /**
     * Maps each tag to the stamp of its outstanding request, until the matching onResponse removes
     * it.
     */
    private Map<String, Long> mTraceMap = new HashMap<String, Long>();

    /**
     * Synchronized with onResponse because both use the two maps. A second onRequest for the same
     * tag before its response replaces the start stamp.
     */
    public synchronized void onRequest(String tag) {
        Logger.d(TAG, "--------------------- onRequest:" + tag + " ---------------------");
        long time = getCurrentTime();
        mTraceMap.put(tag, time);
    }

    /**
     * Holds the latest completed interval for each tag; a new interval for a tag replaces the old
     * one.
     */
    private Map<String, Long> mIntervalMap = new HashMap<String, Long>();

    public synchronized void onResponse(String tag) {
        Logger.d(TAG, "--------------------- onResponse:" + tag + " ---------------------");
        long time = getCurrentTime();
        Long trace = mTraceMap.get(tag);
        // A response with no pending request is ignored. Removing the entry after use means a
        // duplicate response for the same tag is ignored too. For example, request at 800 and
        // response at 950 store 150.
        if (trace != null) {
            long interval = time - trace;
            mIntervalMap.put(tag, interval);
            mTraceMap.remove(tag);
            Logger.d(TAG, "onResponse: ---------> " + tag + ":" + interval);
        }
    }


}
