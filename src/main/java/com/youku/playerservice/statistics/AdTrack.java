/*
 * Collects ad failures and user skips during playback and reports them to the player monitor as
 * two separate ad-play error records. Lifecycle callbacks fill the records: pre-roll and mid-roll
 * start and end, player errors, the video-info result, request-path errors, ad-SDK errors and
 * skips. Failure data goes into one info/statistics pair and skip data into a second pair, and the
 * callbacks share counters such as the current ad index, the ad count and the fail count.
 * onVVBegin then sends each record only if its flag was raised. onGetVideoInfoSuccess must have
 * stored a parsed ad list before onError can record anything.
 */
package com.youku.playerservice.statistics;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuVideoPlayerMonitor;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuAdPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuAdPlayErrorInfo;
import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.ad.AdUtil;
import com.youku.playerservice.ad.AdvInfo;
import com.youku.playerservice.ad.DetailMessage;
import com.youku.playerservice.ad.VideoAdvInfo;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.SessionUnitil;
import com.youku.uplayer.PlayerErrorMsg;

import java.util.HashMap;
import java.util.Iterator;

public class AdTrack implements DetailMessage {
    /**
     * Values written into adErrorType by the shown paths; onAdSDKError writes its caller's
     * errorType as text instead, so other values can also be reported.
     */
    private static final String AD_ERROR_TYPE_UPS = "1";
    private static final String AD_ERROR_TYPE_AD_SYS = "2";
    private static final String AD_ERROR_TYPE_AD_SDK = "3";
    private static final String AD_ERROR_TYPE_PLAY = "4";
    private static final String AD_ERROR_TYPE_USER_SKIP = "5";
    private static final String AD_ERROR_TYPE_DISPOS = "6";
    /**
     * onSkipAd reports AD_ERROR_CODE_SKIP when the skip came from a back click and
     * AD_ERROR_CODE_LOGIN otherwise.
     */
    private static final int AD_ERROR_CODE_LOGIN = 65002;
    private static final int AD_ERROR_CODE_SKIP = 65001;
    private static final int AD_ERROR_TYPE_AD_DIPPOSE_FAIL = 66001;
    /**
     * onUpsError compares the parsed ad errorCode against AD_ERROR_TYPE_AD_OVERTIME and
     * AD_ERROR_TYPE_AD_OTHER to file a failure as ad-system rather than UPS.
     */
    private static final int AD_ERROR_TYPE_AD_OVERTIME = 62001;
    private static final int AD_ERROR_TYPE_AD_OTHER = 62002;
    private static final int AD_ERROR_TYPE_AD_NO_DATA = 62003;
    private static final int AD_ERROR_TYPE_AD_REQUEST = 62004;
    private static final int AD_ERROR_TYPE_AD_SDK_EXCEPTION = 63001;
    private static final String AD_PHASE_DEFULT = "";
    private static final String AD_PHASE_PRE = "前贴";
    private static final String AD_PHASE_MID = "中插";
    private static final String AD_TYPE_DEFULT = "";
    private static final String AD_TYPE_IMAGE = "图片";
    private static final String AD_TYPE_VIDEO = "视频";
    private static final String AD_TYPE_TRUEVIEW = "trueview";
    /**
     * errorType values understood by onRequest; any other value leaves isReqAd unchanged.
     */
    private static final int UPS_REQUEST = 1;
    private static final int AD_SDK_REQUEST = 0;
    /**
     * Failure record: filled by onError, onUpsError and onAdSDKError, and sent by
     * commitAdPlayErrinfoStatistics only while isAdError is true.
     */
    private MotuAdPlayErrorInfo mExtInfo;
    private MotuAdPlayErrStatisticsInfo mStatisticsInfo;
    /**
     * Skip record: filled by onPreAdStart and onSkipAd, and sent by commitSkipAdPlayError only
     * while isSkipError is true.
     */
    private MotuAdPlayErrorInfo mSkipExtInfo;
    private MotuAdPlayErrStatisticsInfo mSkipStatisticsInfo;
    private boolean isAdError = false;
    private boolean isSkipError = false;
    private Context mContext;
    /**
     * Request-path code set by onRequest and copied into every record; it stays null if onRequest
     * was never called.
     */
    private String isReqAd;
    private boolean mIsAdShowing;
    private boolean mIsMidAdShowing;
    private Track mTrack;
    private long mStartPreAdTime;
    private long mEndPreAdTime;
    private PlayerErrorMsg mPlayerErrorMsg;
    /**
     * Raised by each onPreAdStart and by onError on extra 31404; onError reads VAL at this index,
     * and onSkipAd subtracts it from mAdCount.
     */
    private int mCurrentADIndex = 0; // 从0开始
    /**
     * Size of the ad list, latched by whichever callback first sees a non-empty list while it is
     * still 0.
     */
    private int mAdCount = 0;
    private int mAdFailCount = 0;
    /**
     * "-1" marks that no failing ad has been seen yet; setFirErrorAdvid replaces it at most once.
     */
    private String mFirErrorAdvid = "-1";
    private static final String TAG = "NewAdTrack";
    private TrackAdType mAdType = TrackAdType.EMPTY;
    private VideoAdvInfo mVideoAdvInfo;
    private int mAdCountTotal ;
    private int mAdFailExposure;

    /**
     * Both record pairs are allocated once and mutated in place for the tracker's lifetime; only
     * their extInfoData maps are replaced per event.
     */
    public AdTrack(PlayerTrack playerTrack,Track track) {
        mTrack = track;
        mExtInfo = new MotuAdPlayErrorInfo();
        mStatisticsInfo = new MotuAdPlayErrStatisticsInfo();
        mSkipExtInfo = new MotuAdPlayErrorInfo();
        mSkipStatisticsInfo = new MotuAdPlayErrStatisticsInfo();
        // This context is used only for the Wi-Fi check in onRequest.
        mContext = playerTrack.getActivity();
    }

    public long getEndPreAdTime() {
        return mEndPreAdTime;
    }

    /**
     * 当前时间（单位 毫秒）
     */
    private long getCurrentTime() {
        // nanoTime is monotonic, so the value only has meaning as the difference between two
        // calls; dividing by 1,000,000 turns 5,000,000,000 ns into 5000 ms.
        return System.nanoTime() / 1000000;
    }


    /**
     * Sends the failure record first, then the skip record. Neither flag is cleared here, so a
     * second call sends the same records again.
     */
    public void onVVBegin() {
        Logger.d(TAG, "-----> onVVBegin.");
        commitAdPlayErrinfoStatistics();
        commitSkipAdPlayError();
    }

    /**
     * For an SDK request the code depends on the network, "0" on Wi-Fi and "3" otherwise; for a
     * UPS failure it is "2" after a retry and "1" without one.
     */
    public void onRequest(int errorType, boolean hasRetry) {
        if (errorType == AD_SDK_REQUEST) {
            if (PlayerUtil.isWifi(mContext)) {
                isReqAd = "0"; //WIFI出广告
            } else {
                isReqAd = "3"; //3G,4G出广告
            }
        } else if (errorType == UPS_REQUEST) {
            if (hasRetry) {
                //两次UPS请求失败
                isReqAd = "2";
            } else {
                //一次UPS请求失败
                isReqAd = "1";
            }
        }
    }

    /**
     * Is true while either a pre-roll or a mid-roll is on screen.
     */
    public boolean isAdShowing() {
        return mIsAdShowing || mIsMidAdShowing;
    }

    public void onPreAdStart(int adVVCount) {
        // Only the first pre-roll sets the start time, so it marks the beginning of the whole
        // pre-roll sequence.
        if (mStartPreAdTime == 0) {
            mStartPreAdTime = getCurrentTime();
        }
        mIsAdShowing = true;
        // The index moves before any error can be read, so after the first start it is already 1.
        mCurrentADIndex++;
        if (mVideoAdvInfo != null) {
            if (mVideoAdvInfo.VAL != null && mAdCount == 0) {
                mAdCount = mVideoAdvInfo.VAL.size();
            }
            mExtInfo.isOnline = "1";
            mSkipExtInfo.adErrorType = AD_ERROR_TYPE_PLAY;
            mSkipExtInfo.adPhase = AD_PHASE_PRE;
            // getCurrentAdvInfo always returns VAL[0], so the skip record's adType reflects the
            // first ad, whichever one is playing.
            AdvInfo advInfo = getCurrentAdvInfo(mVideoAdvInfo);
            if (advInfo != null) {
                mSkipExtInfo.adType = isTrueViewAd(advInfo) ? AD_TYPE_TRUEVIEW : AD_TYPE_VIDEO;
            }
        }
        // A new ad start drops any pending skip flag; the skip data stays in the record but is
        // sent only if a later onSkipAd raises the flag again.
        isSkipError = false;
        Logger.d(TAG, "----------------onPreAdStart ----->");
        Logger.d(TAG, "onPreAdStart -----> mCurrentADIndex :" + mCurrentADIndex);
        Logger.d(TAG, "<-----onPreAdStart ----------------");
    }

    public void onPreAdEnd(int adVVCount) {
        // The end time is overwritten on every call, so it holds the end of the last pre-roll;
        // getEndPreAdTime returns 0 until the first end.
        mEndPreAdTime = getCurrentTime();
        mIsAdShowing = false;
        Logger.d(TAG, "----------------onPreAdEnd ------------");
    }

    public void onMidAdStart(int adVVCount) {
        Logger.d(TAG, "----------------onMidAdStart ------------");
        mIsMidAdShowing = true;
    }

    public void onMidAdEnd(int adVVCount) {
        Logger.d(TAG, "----------------onMidAdEnd ------------");
        mIsMidAdShowing = false;
    }

    /**
     * Some codes always count as ad errors; 1006, 1002, 1008 and 2004 count only while a pre-roll
     * or mid-roll is showing, and 2201 only during a mid-roll.
     */
    private boolean isAdPlayError(int what) {
        boolean flag = what == 2005 ||        //  广告播放出错
                what == 2205 ||        //  广告清理超时
                what == 1110 ||        //  第二次拉取VC失败
                what == 2200 ||        //  广告加载错误
                (what == 1006 && isAdShowing()) ||
                (what == 2201 && isMidAdShowing()) ||  //中插广告二次播放超时
                (what == 1002 && (isAdShowing() || isMidAdShowing())) ||
                (what == 1008 && (isAdShowing() || isMidAdShowing())) ||
                (what == 2004 && (isAdShowing() || isMidAdShowing()));
        return flag;
    }


    /**
     * Records a qualifying ad error into the failure record but returns false on every path, so
     * the caller never treats the error as handled here.
     */
    public boolean onError(MediaPlayer mp, int what, int extra, int sdkCode, Object errorString, PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        if (playVideoInfo == null || sdkVideoInfo == null) {
            return false;
        }
        if (!isAdPlayError(what)) {
            return false;
        }
        // The message is parsed before the ad-list check, so mPlayerErrorMsg is updated even when
        // nothing is recorded, and it is kept for later errors that pass no string.
        if (errorString != null)
            mPlayerErrorMsg = PlayerErrorMsg.creat(String.valueOf(errorString));
        if (mVideoAdvInfo == null) {
            return false;
        }
        // Reads the entry at mCurrentADIndex; with 3 ads, an index of 3 or more records nothing
        // and leaves every counter untouched.
        if (mVideoAdvInfo.VAL != null && mVideoAdvInfo.VAL.size() > mCurrentADIndex) {
            AdvInfo advInfo = mVideoAdvInfo.VAL.get(mCurrentADIndex);
            // Moving the index past the failed entry makes the next error and onSkipAd's
            // remaining-count use the following ad.
            if (extra == 31404) {
                // ADM 给播放器的错误码
                mCurrentADIndex++;
            }
            mAdFailCount++;
            if (advInfo != null) {
                mExtInfo.adType = isTrueViewAd(advInfo) ? AD_TYPE_TRUEVIEW : AD_TYPE_VIDEO;//广告类型
            }
            if (mAdCount == 0 && mVideoAdvInfo != null && mVideoAdvInfo.VAL != null) {
                mAdCount = mVideoAdvInfo.VAL.size();
            }
            mExtInfo.adErrorCode = String.valueOf(extra);
            mExtInfo.isReqAd = isReqAd;
            mExtInfo.isOnline = String.valueOf(1);
            // Only the first failing ad's VID is kept; commitAdPlayErrinfoStatistics uses it as
            // adVid.
            setFirErrorAdvid(advInfo);
            // isAdError is raised here only when P equals "7". Otherwise the fields are filled but
            // nothing is sent unless another path raises the flag.
            if (mVideoAdvInfo != null && !TextUtils.isEmpty(mVideoAdvInfo.P) && mVideoAdvInfo.P.equals("7")) {
                isAdError = true;
                mExtInfo.adErrorType = AD_ERROR_TYPE_PLAY;
                mExtInfo.adPhase = AD_PHASE_PRE;
            }
            // A fresh map discards keys set by earlier events, such as onAdSDKError's adVid.
            mExtInfo.extInfoData = new HashMap<String, String>();
            String psid = sdkVideoInfo != null ? sdkVideoInfo.getPsid() : "";

            // The play-event session ID is used when the SDK video info has no psid.
            mExtInfo.extInfoData.put("sessionId", TextUtils.isEmpty(psid) ? SessionUnitil.playEvent_session:psid);
            mExtInfo.extInfoData.put("isCDN", mTrack.isCDN(sdkVideoInfo.getPlayVideoInfo()));
            mExtInfo.extInfoData.put("URL", mPlayerErrorMsg != null ? mPlayerErrorMsg.URL : "");
            try {
                String cdnIP = mPlayerErrorMsg != null ? mPlayerErrorMsg.IP : "";
                // Each player-message field falls back to an empty string when no error string was
                // ever parsed.
                mExtInfo.extInfoData.put("cdnIP", mPlayerErrorMsg != null ? cdnIP : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExtInfo.extInfoData.put("via", mPlayerErrorMsg != null ? mPlayerErrorMsg.via : "");
            mExtInfo.extInfoData.put("connList", mPlayerErrorMsg != null ? mPlayerErrorMsg.connList : "");

            Logger.d(TAG, "----------------onAdPlayError ----->");
            Logger.d(TAG, "onAdPlayError -----> mCurrentADIndex :" + mCurrentADIndex);
            Logger.d(TAG, "onAdPlayError -----> mAdFailCount :" + mAdFailCount);
            Logger.d(TAG, "onAdPlayError -----> isOnline :" + mExtInfo.isOnline);
            Logger.d(TAG, "onAdPlayError -----> mFirErrorAdvid :" + mFirErrorAdvid);
            Logger.d(TAG, "onAdPlayError -----> mExtInfo.adErrorCode :" + mExtInfo.adErrorCode);
            Logger.d(TAG, "onAdPlayError -----> extInfoData :" + (mExtInfo.extInfoData != null ? mExtInfo.extInfoData.toString() : ""));

            Logger.d(TAG, "<-----onAdPlayError ----------------");
            return false;
        }
        return false;
    }

    /**
     * Returns false as soon as any entry has AT "76"; a null or empty list counts as video.
     */
    private boolean isAdvVideoType(VideoAdvInfo vi) {
        if (vi != null && vi.VAL != null) {
            int adCount = vi.VAL.size();
            if (adCount == 0) {
                Logger.d(TAG, "全屏广告VC:为空");
            }
            for (int i = 0; i < adCount; i++) {
                if (vi.VAL.get(i).AT.equals("76")) {
                    return false;
                }
            }
        }
        return true;
    }

    public void onGetVideoInfoSuccess(SdkVideoInfo sdkVideoInfo) {
        // Returning early keeps the previous ad list and ad type.
        if (sdkVideoInfo.getVideoInfo() == null) {
            return;
        }
        mVideoAdvInfo = AdUtil.parseAd(sdkVideoInfo.getVideoInfo().getAd());

        // An ad payload that does not parse marks the type TIMEOUT and skips the error check
        // below.
        if (mVideoAdvInfo == null) {
            // 广告VC为空
            mAdType = TrackAdType.TIMEOUT;
            return;
        }

        if (isAdvVideoType(mVideoAdvInfo)) {
            // 视频广告
            VideoAdvInfo vi = mVideoAdvInfo;
            if (vi != null && vi.VAL != null) {
                mAdCountTotal = vi.VAL.size();
                // An empty list leaves mAdType as it was, which is EMPTY on a fresh tracker.
                if (!vi.VAL.isEmpty()) {
                    mAdType = TrackAdType.VIDEO;
                    Iterator<AdvInfo> iterator = vi.VAL.iterator();
                    // One true-view entry is enough to classify the whole list as TRUE_VIEW.
                    while (iterator.hasNext()) {
                        AdvInfo item = iterator.next();
                        if (isTrueViewAd(item)) {
                            mAdType = TrackAdType.TRUE_VIEW;
                            break;
                        }
                    }
                }
            }
        } else {
            // 图片广告
            mAdType = TrackAdType.PICTURE;
        }

        // A non-zero ad errorCode goes through the same reporting path as a request failure;
        // onUpsError picks its type from that code.
        if (mVideoAdvInfo != null && mVideoAdvInfo.errorCode != 0) {
            //ads exception
            onUpsError(sdkVideoInfo, new VideoRequestError(null));
        }
    }

    public boolean isMidAdShowing() {
        return mIsMidAdShowing;
    }

    public TrackAdType getAdType() {
        return mAdType;
    }

    /**
     * Example: errorCode 62001 gives type "2" and code 62001. Any other code with a non-null error
     * gives type "1" and the error's own code. With a null error and another code, the code is 0
     * and adErrorType keeps its earlier value.
     */
    public void onUpsError(SdkVideoInfo sdkVideoInfo, VideoRequestError error) {
        int errorCode = 0;
        int adErrorCode = mVideoAdvInfo != null ? mVideoAdvInfo.errorCode : 0;
        if (adErrorCode == AD_ERROR_TYPE_AD_OVERTIME || adErrorCode == AD_ERROR_TYPE_AD_OTHER) {
            mExtInfo.adErrorType = AD_ERROR_TYPE_AD_SYS;
            errorCode = adErrorCode;
        } else {
            if (error != null) {
                errorCode = error.getErrorCode();
                mExtInfo.adErrorType = AD_ERROR_TYPE_UPS;
            }
        }
        // Every call raises isAdError and marks the pre-roll phase, whatever the classification.
        mExtInfo.adPhase = AD_PHASE_PRE;
        isAdError = true;
        mExtInfo.isOnline = "1";
        mExtInfo.adErrorCode = String.valueOf(errorCode);
        mExtInfo.isReqAd = isReqAd;
        mExtInfo.extInfoData = new HashMap<String, String>();
        String psid = sdkVideoInfo != null ? sdkVideoInfo.getPsid() : "";
        mExtInfo.extInfoData.put("sessionId", TextUtils.isEmpty(psid) ? SessionUnitil.playEvent_session:psid);

        Logger.d(TAG, "----------------onUpsError ----->");
        Logger.d(TAG, "onUpsError -----> errorCode :" + mExtInfo.adErrorCode);
        Logger.d(TAG, "onUpsError -----> adErrorType :" + mExtInfo.adErrorType);
        Logger.d(TAG, "onUpsError -----> sessionId :" + (mExtInfo.extInfoData != null ? mExtInfo.extInfoData.get("sessionId") : ""));
        Logger.d(TAG, "<-----onUpsError ----------------");
    }

    /**
     * Fills only the skip record, so a skip and a failure can both be sent by the same onVVBegin.
     */
    public void onSkipAd(int onlineNum, int position, VideoAdvInfo videoadvinfo, AdvInfo info, SdkVideoInfo sdkVideoInfo, boolean isBackClick, boolean isSkipped) {
        isSkipError = true;
        mSkipExtInfo.adErrorType = AD_ERROR_TYPE_USER_SKIP;
        mSkipExtInfo.adErrorCode = String.valueOf(isBackClick ? AD_ERROR_CODE_SKIP : AD_ERROR_CODE_LOGIN);
        mSkipExtInfo.extInfoData = new HashMap<String, String>();
        if (info != null) {
            // The count is latched from the videoadvinfo argument, not from the stored list; if
            // info is null, adType and adPhase keep what onPreAdStart wrote.
            if (mAdCount == 0 && videoadvinfo.VAL != null && videoadvinfo.VAL.size() > 0) {
                mAdCount = videoadvinfo.VAL.size();
            }
            mSkipExtInfo.adType = isTrueViewAd(info) ? AD_TYPE_TRUEVIEW : AD_TYPE_VIDEO;
            mSkipExtInfo.adPhase = AD_PHASE_PRE;
        }
        mSkipExtInfo.extInfoData.put("adVid", (info != null ? info.VID : ""));
        String psid = sdkVideoInfo != null ? sdkVideoInfo.getPsid() : "";
        mSkipExtInfo.extInfoData.put("sessionId", TextUtils.isEmpty(psid) ? SessionUnitil.playEvent_session:psid);
        mSkipExtInfo.isOnline = String.valueOf(onlineNum);
        // Ads not yet started count as failed: with 3 ads and the index at 1, adFailCount is 2.
        mSkipStatisticsInfo.adFailCount = mAdCount - mCurrentADIndex;
        mSkipStatisticsInfo.adCount = mAdCount;
        mSkipExtInfo.isReqAd = isReqAd;

        Logger.d(TAG, "----------------onSkipAd ----->");
        Logger.d(TAG, "onSkipAd -----> position :" + position);
        Logger.d(TAG, "onSkipAd -----> mCurrentADIndex :" + mCurrentADIndex);
        Logger.d(TAG, "onSkipAd -----> isBackClick :" + isBackClick);
        Logger.d(TAG, "onSkipAd -----> info.VID :" + (mSkipExtInfo.extInfoData != null ? mSkipExtInfo.extInfoData.get("adVid") : ""));
        Logger.d(TAG, "onSkipAd -----> mAdCount :" + mAdCount);
        Logger.d(TAG, "onSkipAd -----> isOnline :" + mSkipExtInfo.isOnline);
        Logger.d(TAG, "onSkipAd -----> adFailCount :" + mSkipStatisticsInfo.adFailCount);
        Logger.d(TAG, "onSkipAd -----> sessionId :" + (mSkipExtInfo.extInfoData != null ? mSkipExtInfo.extInfoData.get("sessionId") : ""));

        Logger.d(TAG, "<-----onSkipAd ----------------");
    }

    /**
     * The caller's errorType and errorCode are stored as text as they come; type and phase follow
     * from checkAdType through the two helpers below.
     */
    public void onAdSDKError(int checkAdType, int errorCode, int errorType, AdvInfo info, VideoAdvInfo videoAdvinfo, SdkVideoInfo sdkVideoInfo) {
        VideoAdvInfo vi = mVideoAdvInfo;
        mExtInfo.adErrorType = String.valueOf(errorType);
        mExtInfo.adErrorCode = String.valueOf(errorCode);
        mExtInfo.adType = getAdType(checkAdType, info); //广告类型
        mExtInfo.adPhase = getAdPhase(checkAdType, info);
        mExtInfo.isReqAd = isReqAd; //是否请求AD
        mExtInfo.isOnline = String.valueOf(1); //是否在线

        mExtInfo.extInfoData = new HashMap<String, String>();
        mExtInfo.extInfoData.put("adVid", (info != null ? info.VID : ""));
        String psid = sdkVideoInfo != null ? sdkVideoInfo.getPsid() : "";
        mExtInfo.extInfoData.put("sessionId", TextUtils.isEmpty(psid) ? SessionUnitil.playEvent_session:psid);

        // These counts are overwritten from mAdCount and mAdFailCount when
        // commitAdPlayErrinfoStatistics sends the record.
        mStatisticsInfo.adCount = 1;
        mStatisticsInfo.adFailCount = 1;
        setFirErrorAdvid(info);

        isAdError = true;

        Logger.d(TAG, "----------------onAdSDKError ----->");
        Logger.d(TAG, "onAdSDKError -----> errorCode :" + mExtInfo.adErrorCode);
        Logger.d(TAG, "onAdSDKError -----> sessionId :" + (mExtInfo.extInfoData != null ? mExtInfo.extInfoData.get("sessionId") : ""));

        Logger.d(TAG, "<-----onAdSDKError ----------------");
    }

    /**
     * checkAdType 5 maps to image, 1 to video or true-view depending on the ad's EM, and any other
     * value to the empty default.
     */
    private String getAdType(int checkAdType, AdvInfo info) {
        String adType = AD_TYPE_DEFULT;
        if (checkAdType == 5) {
            adType = AD_TYPE_IMAGE;
        } else if (checkAdType == 1) {
            adType = isTrueViewAd(info) ? AD_TYPE_TRUEVIEW : AD_TYPE_VIDEO;
        }
        return adType;
    }

    /**
     * checkAdType 5 and 1 map to the pre-roll phase, 8 to mid-roll, and anything else to the empty
     * default.
     */
    private String getAdPhase(int checkAdType, AdvInfo info) {
        String adPhase = AD_PHASE_DEFULT;
        if (checkAdType == 5 || checkAdType == 1) {
            adPhase = AD_PHASE_PRE;
        } else if (checkAdType == 8) {
            adPhase = AD_PHASE_MID;
        }
        return adPhase;
    }

    private void commitAdPlayErrinfoStatistics() {
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> isError: " + isAdError);
        if (!isAdError) {
            return;
        }
        // VIP status is read at send time, not when the error happened.
        mExtInfo.isVip = mTrack.isVip() ? "1" : "0";
        // The map can still be null if only onPreAdStart touched the record before the flag was
        // raised.
        if (mExtInfo.extInfoData == null) {
            mExtInfo.extInfoData = new HashMap<String, String>();
        }
        // Replaces any per-event adVid with the first failing ad's VID, or "-1" if none was
        // recorded.
        mExtInfo.extInfoData.put("adVid", mFirErrorAdvid);
        // Counts come from the shared counters, so an onAdSDKError that sets both to 1 is reported
        // with the accumulated values instead.
        mStatisticsInfo.adCount = mAdCount;
        mStatisticsInfo.adFailCount = mAdFailCount;
        mStatisticsInfo.adFailExposure = mAdFailExposure;
        MotuVideoPlayerMonitor.commitAdPlayErrinfoStatistics(mExtInfo, mStatisticsInfo);
        Logger.d(TAG, "----------------commitAdPlayErrinfoStatistics ----->");
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adErrorType :" + mExtInfo.adErrorType);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adErrorCode :" + mExtInfo.adErrorCode);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> isOnline :" + mExtInfo.isOnline);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> isVip :" + mExtInfo.isVip);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adVid :" + mFirErrorAdvid);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adPhase :" + mExtInfo.adPhase);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adType :" + mExtInfo.adType);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adCount :" + mStatisticsInfo.adCount);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adFailCount :" + mStatisticsInfo.adFailCount);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> isReqAd :" + mExtInfo.isReqAd);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> adFailExposure :" + mStatisticsInfo.adFailExposure);
        Logger.d(TAG, "<-----commitAdPlayErrinfoStatistics ----------------");
    }

    private void commitSkipAdPlayError() {
        if (!isSkipError) {
            return;
        }
        // The counts sent here are the ones onSkipAd wrote; nothing is recomputed at send time.
        mSkipExtInfo.isVip = mTrack.isVip() ? "1" : "0";
        MotuVideoPlayerMonitor.commitAdPlayErrinfoStatistics(mSkipExtInfo, mSkipStatisticsInfo);

        Logger.d(TAG, "----------------commitSkipAdPlayError ----->");
        Logger.d(TAG, "commitSkipAdPlayError -----> adErrorType :" + mSkipExtInfo.adErrorType);
        Logger.d(TAG, "commitSkipAdPlayError -----> adErrorCode :" + mSkipExtInfo.adErrorCode);
        Logger.d(TAG, "commitSkipAdPlayError -----> isOnline :" + mSkipExtInfo.isOnline);
        Logger.d(TAG, "commitSkipAdPlayError -----> isVip :" + mSkipExtInfo.isVip);
        Logger.d(TAG, "commitSkipAdPlayError -----> adPhase :" + mSkipExtInfo.adPhase);
        Logger.d(TAG, "commitSkipAdPlayError -----> adType :" + mSkipExtInfo.adType);
        Logger.d(TAG, "commitSkipAdPlayError -----> adCount :" + mSkipStatisticsInfo.adCount);
        Logger.d(TAG, "commitSkipAdPlayError -----> adFailCount :" + mSkipStatisticsInfo.adFailCount);
        Logger.d(TAG, "commitAdPlayErrinfoStatistics -----> isReqAd :" + mSkipExtInfo.isReqAd);
        Logger.d(TAG, "commitSkipAdPlayError -----> adFailExposure :" + mSkipStatisticsInfo.adFailExposure);
        Logger.d(TAG, "<-----commitSkipAdPlayError ----------------");
    }

    /**
     * Returns the first entry, or null when the info or its list is null or empty.
     */
    private AdvInfo getCurrentAdvInfo(VideoAdvInfo VideoAdvInfo) {
        if (VideoAdvInfo == null || VideoAdvInfo.VAL == null) {
            return null;
        }
        if (VideoAdvInfo.VAL.size() == 0) {
            return null;
        }
        return VideoAdvInfo.VAL.get(0);
    }

    private void setFirErrorAdvid(AdvInfo advInfo) {
        // 第一个广告则存储下出错的视频ID，用于广告提交中的ID拼接
        if (advInfo != null && "-1".equals(mFirErrorAdvid)) {
            mFirErrorAdvid = advInfo.VID;
        }
    }

    private boolean isTrueViewAd(AdvInfo info) {
        // An ad counts as true-view when its EM block has either a SKIP or a VIEW entry.
        return info != null && info.EM != null && (info.EM.SKIP != null || info.EM.VIEW != null);
    }

}
