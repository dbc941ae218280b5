/*
 * Holds the player's view of one video. A PlayVideoInfo request sets the play mode, the requested
 * quality and language, and the start point. In UPS mode a server VideoInfo response is then
 * parsed into metadata, head and tail times, pay info, subtitle URLs, DRM keys and a filtered list
 * of BitStreams. From that list one current BitStream is picked: the one nearest the requested
 * quality in the chosen audio language. Many later queries read mCurrentBitStream, such as the DRM
 * key, the VR type, the language and the multi-CDN check, so they return defaults until a stream
 * is chosen. Direct-URL and segment-list modes skip the response and keep their own URL or segment
 * list.
 */
package com.youku.playerservice.data;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.request.UpsProxyInfo;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.DrmManager;
import com.youku.playerservice.util.ListUtils;
import com.youku.playerservice.util.OrangeUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.upsplayer.module.AfterVideoInfo;
import com.youku.upsplayer.module.Controller;
import com.youku.upsplayer.module.Dvd;
import com.youku.upsplayer.module.Fee;
import com.youku.upsplayer.module.Master;
import com.youku.upsplayer.module.Pay;
import com.youku.upsplayer.module.PreVideoInfo;
import com.youku.upsplayer.module.PreVideoSegs;
import com.youku.upsplayer.module.SceneContent;
import com.youku.upsplayer.module.Segs;
import com.youku.upsplayer.module.Show;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.Trial;
import com.youku.upsplayer.module.User;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.Video;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.module.VipPayInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * setUPSVideoInfo, setBitStreamList and setCacheUPSVideoInfo are synchronized on the instance. The
 * getters and the other setters are not.
 */
public class SdkVideoInfo {
    private static final String TAG = LogTag.TAG_PLAYER;

    /**
     * Compared with each Stream's drm_type in setDrmArray. A match on BUSINESS_DRM sets the
     * business flag and stores an irdeto-prefixed key plus a skip count.
     */
    private static final String BUSINESS_DRM = "chinaDRM";
    /**
     * A match on SELF_DRM sets the self flag and stores a comma-joined key built from three parts.
     */
    private static final String SELF_DRM = "copyrightDRM";

    /**
     * The three values of mPlayVideoType. The request constructor picks one; the deprecated
     * constructors each fix one.
     */
    public final static int VIDEO_TYPE_UPS = 1;
    public final static int VIDEO_TYPE_DIRECT = 2;
    public final static int VIDEO_TYPE_STREAM_SEG_LIST = 3;

    private String mShowName;
    private List<String> mShowKinds;
    private String mShowThumbUrl;//图片地址
    private String mShowVThumbUrl;//图片地址

    /**
     * The request this instance was built from. getExtras returns its bundle in preference to the
     * local mExtras.
     */
    private PlayVideoInfo mPlayVideoInfo;

    //剧集播放相关
    private String mPlaylistId;
    private String mShowId;

    //用于判断是否需要跳过片头，与是否有片头片尾无关
    private boolean mIsSkipHeadTail = false;

    public String getDirectUrl() {
        return this.mDirectUrl;
    }

    /**
     * Leaves every other field at its default, so both quality fields stay VIDEO_QUALITY_UNKNOWN
     * until they are set.
     */
    public SdkVideoInfo() {
        mPlayVideoType = VIDEO_TYPE_UPS;
    }

    /**
     * The requested quality is also the starting current quality, so getCurrentQuality has a value
     * before any BitStream is chosen. setUPSVideoInfo replaces it once a stream is found. The
     * request's point fills both mStartTime and mProgress.
     */
    public SdkVideoInfo(PlayVideoInfo playVideoInfo) {
        this.mPlayVideoInfo = playVideoInfo;
        this.mVid = playVideoInfo.vid;
        this.mRequestQuality = playVideoInfo.getRequestQuality();
        this.mCurrentQuality = playVideoInfo.getRequestQuality();
        this.mStartTime = playVideoInfo.getPoint();
        this.mProgress = playVideoInfo.getPoint();
        this.mDrmType = playVideoInfo.mDrmType;
        setVideoStage(playVideoInfo.getVideoStage());
        setPlaylistId(playVideoInfo.getPlaylistId());
        setShowId(playVideoInfo.getShowId());
        setSkipHeadTail(playVideoInfo.isSkipHeadTail());
        setPassword(playVideoInfo.getPassword());
        setNotRequest265(playVideoInfo.isNotRequest265());
        setRequestLanguageCode(playVideoInfo.getLanguageCode());
        setUpsProxyInfo(playVideoInfo.getUpsProxyInfo());
        // A non-null URL wins over a segment list when the request carries both. Without direct
        // play, UPS mode is used even if a URL is present.
        if (playVideoInfo.isPlayDirectly() && playVideoInfo.getUrl() != null) {
            mPlayVideoType = VIDEO_TYPE_DIRECT;
            this.mDirectUrl = playVideoInfo.getUrl();
            // The h265_url extra defaults to false when the bundle lacks it.
            this.mDirectUrlH265 = playVideoInfo.getExtras().getBoolean("h265_url", false);
        } else if (playVideoInfo.isPlayDirectly() && playVideoInfo.getStreamSegList() != null) {
            mPlayVideoType = VIDEO_TYPE_STREAM_SEG_LIST;
            this.mStreamSegList = playVideoInfo.getStreamSegList();
            mSegsTotalVideoMilliSeconds = playVideoInfo.getSegsTotalVideoMilliSeconds();
            // In segment-list mode the start and progress come from getStartTime, not from the
            // point set above. For example, point 0 with start time 5000 leaves both at 5000.
            mStartTime = playVideoInfo.getStartTime();
            mProgress = playVideoInfo.getStartTime();
        } else {
            mPlayVideoType = VIDEO_TYPE_UPS;
        }
        this.mPlicSource = playVideoInfo.getPlicSource();
    }

    //直接播放地址
    @Deprecated
    public SdkVideoInfo(String directUrl) {
        this.mDirectUrl = directUrl;
        mPlayVideoType = VIDEO_TYPE_DIRECT;
    }

    @Deprecated
    public SdkVideoInfo(String vid, int quality, int starttime) {
        this.mVid = vid;
        this.mRequestQuality = quality;
        this.mStartTime = starttime;
        this.mProgress = starttime;
        mPlayVideoType = VIDEO_TYPE_UPS;
    }

    @Deprecated
    public SdkVideoInfo(List<StreamSegItem> segList, long totalVideoMillicount, int startTime) {
        this.mStreamSegList = segList;
        this.mSegsTotalVideoMilliSeconds = totalVideoMillicount;
        mPlayVideoType = VIDEO_TYPE_STREAM_SEG_LIST;
        this.mStartTime = startTime;
        this.mProgress = startTime;
    }

    public PlayVideoInfo getPlayVideoInfo() {
        return this.mPlayVideoInfo;
    }

    public SdkVideoInfo setPlayVideoInfo(PlayVideoInfo playVideoInfo) {
        this.mPlayVideoInfo = playVideoInfo;
        return this;
    }

    public void setPlayerServicePlicSource(String copyright) {
        this.mPlicSource = copyright;
    }

    public String getPlicSource() {
        return mPlicSource;
    }

    public boolean isDirectUrlH265() {
        return mDirectUrlH265;
    }

    /**
     * Priority is RTMP (1), then self DRM (2), then business DRM (3). When none holds, the value
     * stored by an earlier call is returned, which starts at 0.
     */
    public int getIsRtmpe() {
        if (this.isRTMP())
            isRtmpe = 1;
        else if (this.isSelfDrm())
            isRtmpe = 2;
        else if (this.isBusinessfDrm())
            isRtmpe = 3;
        return isRtmpe;
    }

    public boolean isNotSupportDlna() {
        return isSelfDrm() || isBusinessfDrm();
    }

    public String getDolbyStreamType() {
        return dolbyStreamType;
    }

    public SdkVideoInfo setPlayTimeTrack(PlayTimeTrack timeTrack) {
        this.mPlayTimeTrack = timeTrack;
        return this;
    }

    public String getPlaylistId() {
        return this.mPlaylistId;
    }

    public SdkVideoInfo setPlaylistId(String playlistId) {
        this.mPlaylistId = playlistId;
        return this;
    }

    @Deprecated
    public PlayTimeTrack getPlayTimeTrack() {
        return this.mPlayTimeTrack;
    }

    public void setCDNIP(String cDNIP) {
        this.mCDNIP = cDNIP;
    }

    public String getCDNIP() {
        return this.mCDNIP;
    }

    public void setVid(String vid) {
        this.mVid = vid;
    }

    public void setHLS(boolean isHLS) {
        this.mIsHLS = isHLS;
    }

    public boolean isHLS() {
        return this.mIsHLS;
    }

    public void setSelfDrm(boolean isSelfDrm) {
        this.isSelfDrm = isSelfDrm;
    }

    public boolean isSelfDrm() {
        return isSelfDrm;
    }

    public void setBusinessfDrm(boolean isBusinessfDrm) {
        this.isBusinessfDrm = isBusinessfDrm;
    }

    public boolean isBusinessfDrm() {
        return isBusinessfDrm;
    }

    public int getHeaderTime() {
        return this.mHeaderTime;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getPassword() {
        return this.mPassword;
    }

    @Deprecated
    public synchronized void setUPSVideoInfo(VideoInfo upsVideoInfo) {
        mUPSVideoInfo = upsVideoInfo;
        parseController(upsVideoInfo.getController());
        constructBasicInfo(upsVideoInfo.getVideo());
        constructBitStreamList();
        constructHeadAndTail(upsVideoInfo.getDvd());
        constructPayInfo(upsVideoInfo.getPay(), upsVideoInfo.getFee(),
                upsVideoInfo.getShow(), upsVideoInfo.getUser(), upsVideoInfo.getTrial());
        constructShow(upsVideoInfo.getShow());
    }

    /**
     * The order of steps matters. parseController and constructBasicInfo set mIsRTMP and mVid.
     * constructSubtitle sets the first subtitle URL. constructBitStreamList reads both flags to
     * decide whether H.265 streams are kept. constructShow then overwrites mShowId and the video
     * stage. Only after the list is built can a language be chosen and a stream picked.
     */
    public synchronized void setUPSVideoInfo(Context context, VideoInfo upsVideoInfo) {
        mUPSVideoInfo = upsVideoInfo;
        parseController(upsVideoInfo.getController());
        constructBasicInfo(upsVideoInfo.getVideo());
        constructSubtitle(upsVideoInfo);
        constructBitStreamList();
        constructHeadAndTail(upsVideoInfo.getDvd());
        constructPayInfo(upsVideoInfo.getPay(), upsVideoInfo.getFee(),
                upsVideoInfo.getShow(), upsVideoInfo.getUser(), upsVideoInfo.getTrial());
        constructShow(upsVideoInfo.getShow());
        String requestLangCode = constructLangCode(upsVideoInfo);
        mCurrentBitStream = getBitStreamByQuality(context, getRequestQuality(),
                requestLangCode);
        // If no stream matches, mCurrentBitStream becomes null and mCurrentQuality keeps its
        // earlier value, usually the requested quality.
        if (mCurrentBitStream != null) {
            mCurrentQuality = mCurrentBitStream.getQualityType();
        }
    }

    /**
     * Rebuilds only the stream lists. The current stream, language and metadata are untouched, and
     * the H.265 filter uses the RTMP flag and subtitle URL left by earlier calls.
     */
    public synchronized void setBitStreamList(Context context, VideoInfo upsVideoInfo) {
        mUPSVideoInfo = upsVideoInfo;
        constructBitStreamList();
    }

    /**
     * With one subtitle, only the first URL is set. With two or more, index 0 is first and index 1
     * second, unless index 1's language is "chs"; then the two swap. Entries after index 1 are
     * ignored. A null or empty array leaves both URLs as they were.
     */
    private void constructSubtitle(VideoInfo upsVideoInfo) {
        if (upsVideoInfo.getSubtitles() != null && upsVideoInfo.getSubtitles().length > 0) {
            if (upsVideoInfo.getSubtitles().length == 1) {
                setFirstSubtitleUrl(upsVideoInfo.getSubtitles()[0].url);
            }
            if (upsVideoInfo.getSubtitles().length > 1) {
                //第二条字幕为简体中文时，将其作为第一字幕
                setFirstSubtitleUrl(upsVideoInfo.getSubtitles()[0].url);
                if ("chs".equals(upsVideoInfo.getSubtitles()[1].subtitle_lang)) {
                    setFirstSubtitleUrl(upsVideoInfo.getSubtitles()[1].url);
                    setSecondSubtitleUrl(upsVideoInfo.getSubtitles()[0].url);
                } else {
                    setSecondSubtitleUrl(upsVideoInfo.getSubtitles()[1].url);
                }
            }
        }
    }

    // vip的信息
    public VipPayInfo getVipPayInfo() {
        if (getVideoInfo() != null) {
            return getVideoInfo().getVip_pay_info();
        }
        return null;
    }

    public SdkVideoInfo setVipPayInfo(VipPayInfo vipPayInfo) {
        if (getVideoInfo() != null) {
            getVideoInfo().setVip_pay_info(vipPayInfo);
        }
        return this;
    }

    public SceneContent getSceneContent() {
        if (getVideoInfo() != null) {
            return getVideoInfo().getSceneContent();
        }
        return null;
    }

    /**
     * Falls back to an empty string, not null, when there is no response or video.
     */
    public String getVideoCtype() {
        if (getVideoInfo() != null && getVideoInfo().getVideo() != null) {
            return getVideoInfo().getVideo().ctype;
        }
        return "";
    }

    /**
     * Stream type names that isDolby looks for. The list is built per instance through an
     * anonymous ArrayList subclass.
     */
    private List<String> dolbyList = new ArrayList<String>() {{
        add("mp4hd3v2sdr_dolby");
        add("mp5hd3v2vision_atmos");
        add("mp5hd3v2vision_dolby");
        add("mp5hd3v2hdr_dolby");
        add("mp5hd3v2hdr_atmos");
        add("mp4hd3v2sdr_atmos");
    }};

    /**
     * Checks the stream names the response advertises for the current stream's audio language, not
     * the built BitStream list. A name counts only on an exact match with an entry of dolbyList.
     */
    public boolean isDolby() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getVideo() != null) {
            String langCode = getCurrentLanguageCode();
            List<String> streamList = mUPSVideoInfo.getVideo().getStreamByLanguage(langCode);
            if (streamList != null) {
                for (String stream : streamList) {
                    if (stream != null && dolbyList.contains(stream)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when there is no response or video.
     */
    public int getCid() {
        if (getVideoInfo() != null && getVideoInfo().getVideo() != null)
            return getVideoInfo().getVideo().category_id;
        return 0;
    }

    /**
     * Stores the response without parsing it. Stream lists, metadata and the current stream keep
     * whatever earlier calls built.
     */
    public synchronized void setCacheUPSVideoInfo(VideoInfo upsVideoInfo) {
        mUPSVideoInfo = upsVideoInfo;
    }

    public VideoInfo getVideoInfo() {
        return mUPSVideoInfo;
    }

    public PreVideoInfo getPreVideoInfo() {
        if (getVideoInfo() != null) {
            return getVideoInfo().getPreVideoStream();
        }
        return null;
    }

    public boolean hasPreVideo() {
        return getPreVideoInfo() != null;
    }

    /**
     * Only the first showkind entry is compared, by exact equality with a fixed label. A missing
     * show or an empty array gives false.
     */
    public boolean isInteractiveMovie() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getShow() != null && mUPSVideoInfo.getShow().showkind != null &&
                mUPSVideoInfo.getShow().showkind.length > 0 &&
                mUPSVideoInfo.getShow().showkind[0] != null && mUPSVideoInfo.getShow().showkind[0].equals("剧情互动")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Dereferences mUPSVideoInfo directly, so it must only run after a response is stored. An
     * empty or null code gives false without touching it.
     */
    private boolean hasContainLangCode(String langCode) {
        if (TextUtils.isEmpty(langCode))
            return false;
        if (mUPSVideoInfo.getDvd() != null && mUPSVideoInfo.getDvd().audiolang != null)
            for (int i = 0; i < mUPSVideoInfo.getDvd().audiolang.length; i++)
                if (langCode.equals(mUPSVideoInfo.getDvd().audiolang[i].langcode))
                    return true;
        return false;
    }

    /**
     * Picks the audio language in this order: the requested code, if the response's dvd lists it;
     * otherwise the language whose entry vid equals mVid, which constructBasicInfo has just set;
     * otherwise null. getBitStreamByQuality reads null as any language.
     */
    private String constructLangCode(VideoInfo upsVideoInfo) {
        String audioLangTemp = null;
        if (hasContainLangCode(mRequestLanguageCode)) {
            audioLangTemp = mRequestLanguageCode;
        } else if (upsVideoInfo.getDvd() != null && upsVideoInfo.getDvd().audiolang != null) {
            for (int i = 0; i < upsVideoInfo.getDvd().audiolang.length; i++) {
                // Each audiolang entry must carry a non-null vid, since equals is called on it.
                if (upsVideoInfo.getDvd().audiolang[i].vid.equals(mVid)) {
                    audioLangTemp = upsVideoInfo.getDvd().audiolang[i].langcode;
                    break;
                }
            }
        }
        return audioLangTemp;
    }

    /**
     * Null until a current BitStream is set, so language-dependent checks such as isDolby and
     * hasHD3BitStream run with a null code before that.
     */
    public String getCurrentLanguageCode() {
        if (getCurrentBitStream() != null) {
            return getCurrentBitStream().getAudioLang();
        }
        return null;
    }

    public void setCurrentQuality(int quality) {
        mCurrentQuality = quality;
    }

    public void setCacheVideoQuality(int quality) {
        mCacheVideoQuality = quality;
    }

    /**
     * mCacheVideoQuality starts at -1, the same value as VIDEO_QUALITY_UNKNOWN. An instance whose
     * current quality is still unknown therefore compares as playing the cache quality.
     */
    public boolean isPlayingCacheQuality() {
        return mCurrentQuality == mCacheVideoQuality;
    }

    public String getCopyright() {
        return mCopyRight;
    }

    /**
     * A null show leaves every show field unchanged. showkind is copied into a new list only when
     * it is non-empty; otherwise the earlier list stays. The show's stage overwrites both the
     * episode sequence and the video stage taken from the request, and encodeid replaces the
     * request's show id even when it is null.
     */
    private void constructShow(Show show) {
        if (show == null) {
            return;
        }
        if (show.showkind != null && show.showkind.length > 0) {
            mShowKinds = new ArrayList<String>(Arrays.asList(show.showkind));
        }
        mShowName = show.title;
        mShowThumbUrl = show.show_thumburl;
        mShowVThumbUrl = show.show_vthumburl_big_jpg;
        mShowVideoSeq = show.stage;
        mVideoStage = show.stage;
        mIsExclusive = show.exclusive;
        mCopyRight = show.copyright;
        mShowId = show.encodeid;
    }

    public String getShowName() {
        return mShowName;
    }

    public String getShowThumbUrl() {
        return mShowThumbUrl;
    }

    public String getShowVThumbUrl() {
        return mShowVThumbUrl;
    }

    public List<String> getShowKinds() {
        return mShowKinds;
    }

    public void setShowId(String showId) {
        this.mShowId = showId;
    }

    public String getShowId() {
        return this.mShowId;
    }

    public int getCurrentQuality() {
        return mCurrentQuality;
    }

    public int getCacheVideoQuality() {
        return mCacheVideoQuality;
    }

    private PayInfo mPayInfo;

    public PayInfo getPayInfo() {
        return mPayInfo;
    }

    public SdkVideoInfo setPayInfo(PayInfo mPayInfo) {
        this.mPayInfo = mPayInfo;
        return this;
    }

    /**
     * Always installs a fresh PayInfo, even when every argument is null, so earlier pay data is
     * dropped. Price and duration become strings through String.valueOf.
     */
    private void constructPayInfo(Pay pay, Fee fee, Show show, User user, Trial trial) {
        PayInfo payInfo = new PayInfo();
        if (pay != null) {
            payInfo.play = pay.can_play;
            payInfo.oriprice = String.valueOf(pay.price);
            payInfo.duration = String.valueOf(pay.duration);
        }
        if (fee != null && fee.paid_type != null) {
            payInfo.payType = new ArrayList<String>(Arrays.asList(fee.paid_type));
        }
        if (show != null) {
            payInfo.showid = show.encodeid;
            payInfo.showname = show.title;
            payInfo.paid = show.video_pay;
        }
        if (user != null) {
            payInfo.vip = String.valueOf(user.vip);
        }
        // Trial data is copied only when look_ten_type is 2. Time and episode strings that are not
        // numbers become 0 through parseInt.
        if (trial != null && trial.look_ten_type == 2) { // 是否有试看逻辑
            payInfo.trail = new PayInfo.Trial();
            payInfo.trail.type = trial.type;
            payInfo.trail.time = parseInt(trial.time);
            payInfo.trail.episodes = parseInt(trial.episodes);
            payInfo.trail.trialStr = trial.trial_str;
        }
        mPayInfo = payInfo;
    }

    /**
     * Returns 0 for null, empty or unparsable input; a parse failure is only printed. For example,
     * "30" gives 30 and "abc" gives 0.
     */
    private int parseInt(String value) {
        int ret = 0;
        try {
            if (!TextUtils.isEmpty(value)) {
                ret = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String mErrorDesc;

    public String getErrorDesc() {
        return mErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.mErrorDesc = errorDesc;
    }

    /**
     * Playback position. setPlayHistory compares it against the millisecond duration, so it is
     * treated as milliseconds. A value of -1 there means restart from 0.
     */
    private int mProgress = 0;

    public int getProgress() {
        return mProgress;
    }

    private int mDuration;

    public int getDuration() {
        return mDuration;
    }

    private String mVidDecode;
    private String mTitle;
    private String mVid; // 视频id
    private String mChannelId;
    private String mSChannelId;

    public String getVidDecode() {
        return this.mVidDecode;
    }

    public String getChannelId() {
        return this.mChannelId;
    }

    public String getSchannelid() {
        return this.mSChannelId;
    }

    private boolean mIsRTMP = false;
    private boolean mIsPanorama;//全景视频
    private boolean mIsVerticalVideo;//竖屏视频

    /**
     * A null video leaves every field unchanged. mIsRTMP and mIsPanorama are only ever set to true
     * here, never cleared. Only the first subcategory supplies the sub-channel id.
     */
    private void constructBasicInfo(Video video) {
        if (video != null) {
            this.mTitle = video.title;
            this.mVidDecode = String.valueOf(video.id);
            this.mVid = video.encodeid;
            this.mChannelId = video.category_letter_id;
            if (video.subcategories != null && video.subcategories.length > 0 && video.subcategories[0] != null) {
                this.mSChannelId = video.subcategories[0].id;
            }
            // seconds is cast to int and then scaled to milliseconds; for example, 125 seconds
            // gives 125000.
            this.mDuration = (int) (video.seconds) * 1000;
            if (!TextUtils.isEmpty(video.transfer_mode) && "rtmp".equals(video.transfer_mode)) {
                this.mIsRTMP = true;
            }
            if (video.type != null) {
                // Stops at the first "panorama" tag. This is the last step of the method, so the
                // early return skips nothing else.
                for (String type : video.type) {
                    if ("panorama".equals(type)) {
                        this.mIsPanorama = true;
                        return;
                    }
                }
            }
        }

    }

    /**
     * A null argument is ignored and the previous stream kept. Otherwise mCurrentQuality follows
     * the new stream's quality type.
     */
    public void setCurrentBitStream(BitStream bitStream) {
        if (bitStream != null) {
            mCurrentBitStream = bitStream;
            Logger.d(TAG, "currentBitStream: isH265=" + mCurrentBitStream.isH265());
            mCurrentQuality = mCurrentBitStream.getQualityType();
        }
    }

    private BitStream mCurrentBitStream;

    /**
     * Both values are parsed with Integer.valueOf, so a non-numeric head or tail string throws
     * NumberFormatException out of setUPSVideoInfo. The flags are only set to true, never reset.
     * The tail time is later subtracted from the millisecond duration.
     */
    private void constructHeadAndTail(Dvd dvd) {
        if (dvd != null) {
            if (!TextUtils.isEmpty(dvd.head)) {
                this.mHasHead = true;
                this.mHeaderTime = Integer.valueOf(dvd.head);
            }
            if (!TextUtils.isEmpty(dvd.tail)) {
                this.mHasTail = true;
                this.mTailTime = Integer.valueOf(dvd.tail);
            }
        }
    }

    public boolean hasHead() {
        return this.mHasHead;
    }

    public boolean hasTail() {
        return this.mHasTail;
    }

    public boolean isSkipHeadTail() {//用于判断是否需要跳过片头，与是否有片头片尾无关
        return mIsSkipHeadTail;
    }

    public int getTailTime() {
        return mTailTime;
    }

    /**
     * Length of the tail segment. For example, a duration of 600000 with a tail time of 570000
     * gives 30000. A tail time of 0 or less gives 0.
     */
    public int getTailDuration() {
        if (mTailTime <= 0)
            return 0;
        return mDuration - mTailTime;
    }

    /**
     * Reads the show's video_type and returns 1 when there is none. The mVideoType field plays no
     * part.
     */
    public int getVideoType() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getShow() != null) {
            return mUPSVideoInfo.getShow().video_type;
        }
        return 1;
    }

    public int getPlayVideoType() {
        return mPlayVideoType;
    }

    public String getVid() {
        return this.mVid;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public boolean isRTMP() {
        return this.mIsRTMP;
    }

    public void setIsRTMP(boolean isRTMP) {
        this.mIsRTMP = isRTMP;
    }

    public boolean isVerticalVideo() {
        return mIsVerticalVideo;
    }

    public void setIsVerticalVideo(boolean isVerticalVideo) {
        mIsVerticalVideo = isVerticalVideo;
    }

    /**
     * Joins the non-empty URLs, each followed by "&backup=N", with ";" between them. N counts only
     * the URLs kept, starting at 1. For example, {"a","","b"} gives "a&backup=1;b&backup=2". A
     * null or empty array gives "".
     */
    public String getBackup(String[] url) {
        StringBuffer buff = new StringBuffer();
        if (url != null && url.length > 0) {
            int index = 1;
            for (int i = 0; i < url.length; i++) {
                String tmp = url[i];
                if (!TextUtils.isEmpty(tmp)) {
                    buff.append(tmp + "");
                    buff.append("&backup=" + index);
                    index++;
                    if (i != url.length - 1) {
                        buff.append(";");
                    }
                }
            }
        }
        return buff.toString();
    }

    /**
     * Turns the server's stream_mode into a quality. 2 gives HD, 3 gives HD2, 4 gives HD3 (or HD2
     * if the device lacks HD3 support), 5 gives 3GPHD, and anything else or a missing controller
     * gives SD.
     */
    private int getAutoRealQualityFromServer(Context context) {
        int quality = VideoQuality.VIDEO_QUALITY_SD;
        if (mUPSVideoInfo != null && mUPSVideoInfo.getController() != null) {
            switch (mUPSVideoInfo.getController().stream_mode) {
                case 2:
                    quality = VideoQuality.VIDEO_QUALITY_HD;
                    break;
                case 3:
                    quality = VideoQuality.VIDEO_QUALITY_HD2;
                    break;
                case 4:
                    if (MediaPlayerProxy.isHD3Supported()) {
                        quality = VideoQuality.VIDEO_QUALITY_HD3;
                    } else {
                        quality = VideoQuality.VIDEO_QUALITY_HD2;
                    }
                    break;
                case 5:
                    quality = VideoQuality.VIDEO_QUALITY_3GPHD;
                    break;
                default:
                    quality = VideoQuality.VIDEO_QUALITY_SD;
                    break;
            }
        }
        // The steps down chain. HD2 drops to HD when unsupported or when the screen is shorter
        // than 648. HD then drops to SD below 486. For example, stream_mode 3 on a 540-high screen
        // gives HD2, then HD, and stays HD. HD3 is never checked against the screen.
        if (quality == VideoQuality.VIDEO_QUALITY_HD2 && !MediaPlayerProxy.isHD2Supported()) {
            quality = VideoQuality.VIDEO_QUALITY_HD;
        }
        // 屏幕分辨率不足时降低清晰度
        int screenHeight = PlayerUtil.getScreentResolutionHeight(context);
        if (quality == VideoQuality.VIDEO_QUALITY_HD2
                && getMinVideoResolution(VideoQuality.VIDEO_QUALITY_HD2) > screenHeight) {
            quality = VideoQuality.VIDEO_QUALITY_HD;
        }
        if (quality == VideoQuality.VIDEO_QUALITY_HD
                && getMinVideoResolution(VideoQuality.VIDEO_QUALITY_HD) > screenHeight) {
            quality = VideoQuality.VIDEO_QUALITY_SD;
        }
        return quality;
    }

    public BitStream getBitStreamByQuality(Context context, int requestQuality, String
            requestLangCode) {
        // An empty list returns null at once, so callers must build the list first.
        if (mBitStreamList == null || mBitStreamList.size() == 0) {
            Logger.e(TAG, "getBitStreamByQuality null, qualityType:" + requestQuality + " langCode:" + requestLangCode);
            TLogUtil.playLog("BitStreamList is null：" + mVid);
            return null;
        }
        BitStream retBitStream = null;
        // AUTO and UNKNOWN both become the server-suggested quality before matching.
        if (requestQuality == VideoQuality.VIDEO_QUALITY_AUTO
                || requestQuality == VideoQuality.VIDEO_QUALITY_UNKNOWN) {
            requestQuality = getAutoRealQualityFromServer(context);
        }

        // Holds the smallest weight distance seen so far. It starts above any possible gap, so the
        // first candidate is always taken.
        int qualityGap = QUALITY_WEIGHT_MAX_GAP;

        for (BitStream bitStream : mBitStreamList) {
            //纯声音，特殊处理
            if (requestQuality == VideoQuality.VIDEO_QUALITY_SOUND
                    && bitStream.getQualityType() == requestQuality) {
                retBitStream = bitStream;
                break;
            }

            // A null language accepts streams of every language.
            if (requestLangCode != null && !requestLangCode.equals(bitStream.getAudioLang())) {
                continue;
            }

            if (bitStream.getQualityType() == VideoQuality.VIDEO_QUALITY_SOUND) {
                continue;
            }

            // An exact match sets the gap to 0, which stops later approximate streams from
            // replacing it. It replaces any earlier approximate pick. Among exact matches a higher
            // VR type wins.
            if (bitStream.getQualityType() == requestQuality) {
                if (retBitStream == null || retBitStream.getQualityType() != bitStream.getQualityType() || bitStream.getmVrType() > retBitStream.getmVrType()) {
                    retBitStream = bitStream;
                }
                qualityGap = 0;
                continue;
            }

            // Unlisted quality codes weigh the same as SD through the default case of
            // getQualityWeight.
            int qualityWeightBitStream = QualityWeight.getQualityWeight(bitStream.getQualityType()).weight;
            int qualityWeightRequest = QualityWeight.getQualityWeight(requestQuality).weight;
            int gap = Math.abs(qualityWeightBitStream - qualityWeightRequest);
            // Uses <=, so on equal distance the later stream wins. For example, a request for HD3
            // (weight 16) against [HD2 (8), 4K (24)] ends on 4K, since both gaps are 8.
            if (qualityGap > 0 && gap <= qualityGap) {
                if (retBitStream == null || retBitStream.getQualityType() != bitStream.getQualityType() || bitStream.getmVrType() > retBitStream.getmVrType()) {
                    retBitStream = bitStream;
                }
                qualityGap = gap;
            }
        }
        // 检索不到适合的码流
        if (retBitStream == null) {
            Logger.e(TAG, "can not find bitStream!");
            TLogUtil.playLog("can not find bitStream vid:" + mVid + " qualityType:" + requestQuality + " langCode:" + requestLangCode);
        }
        Logger.d(TAG, "retBitStream: isH265=" + (retBitStream != null ? retBitStream.isH265() : false));
        return retBitStream;
    }

    public BitStream getCurrentBitStream() {
        return mCurrentBitStream;
    }

    public List<BitStream> getBitStreamList() {
        return mBitStreamList;
    }

    public List<BitStream> getH264BitStreamList() {
        return mH264BitStreamList;
    }

    /**
     * Rebuilds only when the response has a non-empty stream array; otherwise both lists keep
     * their previous contents. Streams whose type MediaMap does not know are skipped, and segments
     * with neither a CDN nor an RTMP URL are dropped. setDrmArray runs for every mapped stream,
     * including H.265 streams filtered out later. The final list holds the kept H.265 streams
     * first, then H.264 streams that no kept H.265 stream covers.
     */
    private void constructBitStreamList() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getStream() != null && mUPSVideoInfo.getStream().length > 0) {
            mBitStreamList.clear();
            mH264BitStreamList.clear();
            Stream[] mediaArrays = mUPSVideoInfo.getStream();

            ArrayList<BitStream> h265BitStreamList = new ArrayList<>();
            HashMap<String, BitStream> h264BitStreamMap = new HashMap<>();
            for (Stream stream : mediaArrays) {
                if (stream == null || stream.segs == null)
                    continue;
                MediaMap.MediaFormat mediaFormat;
                // Audio streams are looked up by media_type and all others by stream_type.
                // dolbyStreamType ends as the last matching stream's type.
                if (stream.media_type != null && "audio".equals(stream.media_type))
                    mediaFormat = MediaMap.getMedia(stream.media_type);
                else
                    mediaFormat = MediaMap.getMedia(stream.stream_type);
                if (mediaFormat == null)
                    continue;
                Logger.d(TAG, "add seqment " + mediaFormat.streamType + " format=" + mediaFormat.format + " h265=" + mediaFormat.h265);
                TLogUtil.playLog("ups parse seg ：" + mediaFormat.streamType + " format=" + mediaFormat.format + " h265=" + mediaFormat.h265);
                if (VideoQuality.VIDEO_QUALITY_DOLBY == mediaFormat.format) {
                    dolbyStreamType = mediaFormat.streamType;
                    Logger.d(TAG, "dolbyStreamType:" + dolbyStreamType);
                }
                // The stream's length is the larger of its audio and video milliseconds.
                BitStream bit = new BitStream(stream.logo, mediaFormat.vrType, mediaFormat.format, stream.stream_type, stream.media_type, mediaFormat.h265, Math.max(stream.milliseconds_audio, stream.milliseconds_video)
                        , stream.size, mediaFormat.hdr, mediaFormat.hfr);
                bit.setWidth(stream.width);
                bit.setHeight(stream.height);
                bit.setM3u8Url(stream.m3u8_url);
                bit.setAudioLang(stream.audio_lang);
                bit.setSubtitleLang(stream.subtitle_lang);

                List<StreamSegItem> segItemList = new ArrayList<>();
                for (Segs segs : stream.segs) {
                    if (segs == null || (segs.cdn_url == null && segs.rtmp_url == null)) {
                        continue;
                    } else {
                        StreamSegItem streamSegItem = new StreamSegItem(segs.fileid, segs.size, segs.total_milliseconds_video, segs.total_milliseconds_audio, segs.cdn_url, segs.rtmp_url, segs.ad);
                        streamSegItem.setCDNBackup(segs.cdn_backup);
                        segItemList.add(streamSegItem);
                    }
                }
                bit.setStreamSegList(segItemList);
                setDrmArray(stream);
                // H.265 streams are kept only for non-RTMP playback with no first subtitle URL.
                // This is why constructSubtitle runs before this method.
                if (bit.isH265()) {
                    if (!isRTMP()
                            && getFirstSubtitleUrl() == null) {
                        h265BitStreamList.add(bit);
                    }
                } else {
                    mH264BitStreamList.add(bit);
                    // Keyed by language and quality, so a later H.264 stream with the same key
                    // replaces the earlier one in the map. Both stay in mH264BitStreamList.
                    h264BitStreamMap.put(getBitStreamKey(bit), bit);
                }
            }
            ArrayList<BitStream> h265Temp = new ArrayList<>();// 保留下来的h265码流
            // An H.265 stream is dropped only when an H.264 stream with the same key exists and is
            // HLS while the H.265 one is not.
            for (BitStream bitStream : h265BitStreamList) {//同音轨同清晰度的h264为HLS而h265不是时，舍弃该h265码流
                BitStream h264BitStream = h264BitStreamMap.get(getBitStreamKey(bitStream));
                if (h264BitStream == null || hasHls(bitStream.getM3u8Url()) || !hasHls(h264BitStream.getM3u8Url())) {
                    mBitStreamList.add(bitStream);
                    h265Temp.add(bitStream);
                }
            }
            if (!ListUtils.isEmpty(mH264BitStreamList)) {
                for (BitStream h264 : mH264BitStreamList) {//同音轨h264分辨率h265没有的加进来
                    boolean isFind = false;
                    if (!ListUtils.isEmpty(h265Temp)) {
                        for (BitStream h265 : h265Temp) {
                            // Audio languages must be non-null here whenever any H.265 stream was
                            // kept, since equals is called on the H.264 stream's language.
                            if ((h264.getQualityType() == h265.getQualityType()) && h264.getAudioLang().equals(h265.getAudioLang())) {
                                isFind = true;
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        mBitStreamList.add(h264);
                    }
                }
            }
        }
        // Gated by OrangeUtil.enableMaster. Runs even when the stream array was empty, so master
        // entries are appended to whatever list is already there. Each one uses format 3, the AUTO
        // code, and carries playlist text in place of segments.
        if (OrangeUtil.enableMaster() && mUPSVideoInfo != null && mUPSVideoInfo.getMaster() != null) {
            for (Master master : mUPSVideoInfo.getMaster()) {
                if (master.h264 != null) {
                    BitStream bit = new BitStream("none", 0, 3, "auto", "standard", false
                            , 0, 0, false, false);
                    bit.setAudioLang(master.language);
                    bit.setM3u8Text(master.h264);
                    bit.setStreamSegList(new ArrayList<StreamSegItem>());
                    mBitStreamList.add(bit);
                }
            }
        }
    }

    /**
     * Pairs audio language and quality; for language L and quality 1 the key is "L_1".
     */
    private String getBitStreamKey(BitStream stream) {
        return stream.getAudioLang() + "_" + stream.getQualityType();
    }

    /**
     * True only when the URL's sm query parameter equals "1"; for example, "…?sm=1" is HLS. Null
     * or empty URLs give false.
     */
    private boolean hasHls(String url) {
        boolean isHls = false;
        if (!TextUtils.isEmpty(url)) {
            isHls = "1".equals(Uri.parse(url).getQueryParameter("sm"));
        }
        return isHls;
    }

    /**
     * Does nothing without stream_ext. The DRM flags are set per stream and never cleared here, so
     * one DRM stream marks the whole video.
     */
    private void setDrmArray(Stream stream) {
        if (stream.stream_ext != null) {
            if (SELF_DRM.equals(stream.drm_type)) {
                Logger.d(DrmManager.TAG, "是自研drm视频");
                setSelfDrm(true);
                if (!TextUtils.isEmpty(stream.encryptR_server) && !TextUtils.isEmpty(stream.stream_ext.copyright_key)) {
                    String r1 = DrmManager.getR1();
                    Logger.d(DrmManager.TAG, "R1:" + r1 + ",encryptR_server:" + stream.encryptR_server + ",copyright_key:" + stream.stream_ext.copyright_key);
                    String drmKey = r1 + "," + stream.encryptR_server + "," + stream.stream_ext.copyright_key;
                    // getDrmKey and getDrmSkipCnt look entries up with the same getDrmMapKey.
                    mDrmKeyMap.put(getDrmMapKey(stream.stream_type, stream.audio_lang), drmKey);
                }
            } else if (BUSINESS_DRM.equals(stream.drm_type)) {
                Logger.d(DrmManager.TAG, "是商业drm视频");
                setBusinessfDrm(true);
                String chinaDrmExtInf = stream.stream_ext.chinaDrmExtInf;
                String key = getDrmMapKey(stream.stream_type, stream.audio_lang);
                mDrmKeyMap.put(key, "drm_key_irdeto:" + chinaDrmExtInf);
                mDrmSkipCntMap.put(key, stream.stream_ext.skipCnt);
            }
        }
    }

    /**
     * Returns -1 when there is no current stream or no skip count stored under its key. Only
     * business-DRM streams store one.
     */
    public int getDrmSkipCnt() {
        if (mCurrentBitStream != null) {
            String key = getDrmMapKey(mCurrentBitStream.getStreamType(), mCurrentBitStream.getAudioLang());
            if (mDrmSkipCntMap.get(key) != null) {
                return mDrmSkipCntMap.get(key);
            }
        }
        return -1;
    }

    /**
     * Direct-URL playback, and cached playback at the cached quality, use the key set through
     * setDirectUrlDrmKey. Otherwise the key comes from the current stream's type and language, and
     * is null when none was stored.
     */
    public String getDrmKey() {
        if (this.mDirectUrl != null || (isCached() && isPlayingCacheQuality())) {
            Logger.d(TAG, "缓存和Url直接播放需要外部设置DRMkey");
            return this.mDirectUrlDrmKey;
        }
        if (mCurrentBitStream != null) {
            return mDrmKeyMap.get(getDrmMapKey(mCurrentBitStream.getStreamType(), mCurrentBitStream.getAudioLang()));
        } else if (mDirectUrl != null) {
            return this.mDirectUrlDrmKey;
        }
        return null;
    }

    /** The DRM maps' key: the stream type with the audio language appended when it is present. */
    private static String getDrmMapKey(String streamType, String audioLang) {
        // For example, type "mp4hd2" with language "xx" gives "mp4hd2xx", and with no language
        // just "mp4hd2".
        String key = streamType;
        if (!TextUtils.isEmpty(audioLang)) {
            key = key + audioLang;
        }
        return key;
    }

    private String mDirectUrlDrmKey = null;

    public void setDirectUrlDrmKey(String key) {
        this.mDirectUrlDrmKey = key;
    }

    /**
     * True only when the show's video_pay is 1.
     */
    public boolean isVip() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getShow() != null && mUPSVideoInfo.getShow().video_pay == 1) {
            return true;
        }
        return false;
    }


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setIsPanorama(boolean isPanorama) {
        mIsPanorama = isPanorama;
    }

    public boolean isPanorama() {
        return this.mIsPanorama;
    }

    public void setSkipHeadTail(boolean isSkipHeadTail) {
        this.mIsSkipHeadTail = isSkipHeadTail;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public boolean isSendVVEnd() {
        return mIsSendVVEnd;
    }

    public void setSendVVEnd(boolean isSendVVEnd) {
        this.mIsSendVVEnd = isSendVVEnd;
    }

    public boolean isSendVV() {
        return mIsSendVV;
    }

    public void setSendVV(boolean isSendVV) {
        this.mIsSendVV = isSendVV;
    }

    public void setFirstLoaded(boolean isFirstLoaded) {
        mIsFirstLoaded = isFirstLoaded;
    }

    @Deprecated
    public boolean isFirstLoaded() {
        return mIsFirstLoaded;
    }

    public String getCCode() {
        return mCCode;
    }

    public void setCCode(String ccode) {
        this.mCCode = ccode;
    }

    public boolean isNotRequest265() {
        return notRequest265;
    }

    public void setNotRequest265(boolean notRequest265) {
        this.notRequest265 = notRequest265;
    }

    public int getRequestQuality() {
        return mRequestQuality;
    }

    public void setRequestQuality(int ratetype) {
        this.mRequestQuality = ratetype;
    }

    public SdkVideoInfo setRequestLanguageCode(String langCode) {
        this.mRequestLanguageCode = langCode;
        return this;
    }

    public String getRequestLanguageCode() {
        return this.mRequestLanguageCode;
    }

    public void setSrc(String src) {
        this.mSrc = src;
    }

    public String getSrc() {
        return this.mSrc;
    }

    public String getUpsRawData() {
        return mUpsRawData;
    }

    public void setUpsRawData(String upsRawData) {
        this.mUpsRawData = upsRawData;
    }

    public boolean isUsingHardwareDecode() {
        return mUsingHardwareDecode;
    }

    public void setUseHardwareDecode(boolean usingHardwareDecode) {
        this.mUsingHardwareDecode = usingHardwareDecode;
    }

    public int getVideoStage() {
        return mVideoStage;
    }

    public void setVideoStage(int VideoStage) {
        mVideoStage = VideoStage;
    }

    public int getShowVideoseq() {
        return mShowVideoSeq;
    }

    public void setShowVideoseq(int ShowVideoSeq) {
        mShowVideoSeq = ShowVideoSeq;
    }

    public Trial getTrial() {
        if (mUPSVideoInfo != null)
            return mUPSVideoInfo.getTrial();
        return null;
    }

    // 返回vrType的组装content
    public int getVRType() {
        // Non-panorama videos give 0 at once. The response's vrType is read only for non-HLS
        // playback.
        Logger.d(TAG, "getVRType: enter");
        if (!isPanorama()) {
            Logger.d(TAG, "getVRType: return after isPanorama");
            return 0;
        }
        String vrType = "";

        if (!isHLS() && mUPSVideoInfo != null && mUPSVideoInfo.getVideo() != null
                && !TextUtils.isEmpty(mUPSVideoInfo.getVideo().vrType)) {
            vrType = mUPSVideoInfo.getVideo().vrType;
            Logger.d(TAG, "getVRType ----> videoInfo :" + vrType);
        } else {
            Logger.d(TAG, "getVRType ----> is null");
        }
        int prefix = 0;
        // Maps the current stream's VR type to a tens digit: 0 stays 0, 1 becomes 2, 2 becomes 1,
        // and anything else is 0.
        if (mCurrentBitStream != null) {
            switch (mCurrentBitStream.getmVrType()) {
                case 0:
                    prefix = 0;
                    break;
                case 1:
                    prefix = 2;
                    break;
                case 2:
                    prefix = 1;
                    break;
            }
        }
        // Only "1" to "5" give a value. For example, stream VR type 1 with vrType "3" gives 2*10+3
        // = 23. Anything else, including an empty vrType, gives 0.
        if (!TextUtils.isEmpty(vrType)) {
            if (vrType.equals("1")) {
                return prefix * 10 + 1;
            } else if (vrType.equals("2")) {
                return prefix * 10 + 2;
            } else if (vrType.equals("3")) {
                return prefix * 10 + 3;
            } else if (vrType.equals("4")) {
                return prefix * 10 + 4;
            } else if (vrType.equals("5")) {
                return prefix * 10 + 5;
            }
        }
        return 0;
    }

    /**
     * Maps the current stream's VR type 0, 1 and 2 to 101, 103 and 102. Any other type, or no
     * stream, gives 1.
     */
    public int getVRMode() {
        if (mCurrentBitStream != null) {
            switch (mCurrentBitStream.getmVrType()) {
                case 0:
                    return 101;
                case 1:
                    return 103;
                case 2:
                    return 102;
            }
        }
        return 1;
    }

    /**
     * Checks the stream names the response advertises for the current language.
     * containHD3PlayStream instead checks the built list for quality 4, the HD3 code, so the two
     * can disagree after filtering.
     */
    public boolean hasHD3BitStream() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getVideo() != null) {
            String langCode = getCurrentLanguageCode();
            List<String> streamList = mUPSVideoInfo.getVideo().getStreamByLanguage(langCode);
            if (streamList != null) {
                for (String stream : streamList) {
                    if (stream != null && (stream.equals("mp4hd3") || stream.equals("mp5hd3")))
                        return true;
                }
            }
        }
        return false;
    }

    public boolean containHD3PlayStream() {
        if (!ListUtils.isEmpty(getBitStreamList())) {
            for (BitStream bitStream : getBitStreamList()) {
                if (bitStream.getQualityType() == 4) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setPlayType(String playType) {
        mPlayType = playType;
    }

    /**
     * A null play type reads as "net". isLocal tests the raw field, so null is not local.
     */
    public String getPlayType() {
        if (mPlayType == null) {
            return "net";
        }
        return mPlayType;
    }

    public String getPsid() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getUps() != null) {
            return mUPSVideoInfo.getUps().psid;
        }
        return "";
    }

    public String getUid() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getUser() != null) {
            return mUPSVideoInfo.getUser().uid;
        }
        return null;
    }

    public boolean isLocal() {
        return "local".equals(mPlayType);
    }

    /**
     * Needs both the cache flag and the current quality equal to the cache quality.
     */
    public boolean isCached() {
        return mIsCache && isPlayingCacheQuality();
    }

    public void setIsCache(boolean isCache) {
        this.mIsCache = isCache;
    }

    public boolean isDownloading() {
        return mIsDownloading;
    }

    public boolean isDRMVideo() {
        return isSelfDrm() || isBusinessfDrm();
    }

    public void setDownloading(boolean isDownloading) {
        this.mIsDownloading = isDownloading;
    }

    public boolean findVideoType(String type) {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getVideo() != null && mUPSVideoInfo.getVideo().type != null) {
            String[] tagArray = mUPSVideoInfo.getVideo().type;
            for (String tag : tagArray) {
                if (tag != null && tag.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getShowIcon() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getShow() != null) {
            return mUPSVideoInfo.getShow().show_icon;
        }
        return 0;
    }

    public String getShowCategory() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getShow() != null) {
            return mUPSVideoInfo.getShow().showcategory;
        }
        return "";
    }

    public String getShowVideoType() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getShow() != null) {
            return mUPSVideoInfo.getShow().show_videotype;
        }
        return "";
    }

    public void removePreVideo() {
        if (getVideoInfo() != null && getVideoInfo().getPreVideoStream() != null) {
            getVideoInfo().setPreVideoStream(null);
        }
    }

    public boolean containPlayStream(int quality) {
        if (!ListUtils.isEmpty(getBitStreamList())) {
            for (BitStream bitStream : getBitStreamList()) {
                if (bitStream.getQualityType() == quality) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * First takes the server's last point: a progress of -1 becomes 0, and otherwise a positive
     * last point replaces the progress. An unparsable last point stays 0 and changes nothing.
     */
    public void setPlayHistory() {
        if (getVideoInfo() != null && getVideoInfo().getPlaylog() != null) {
            int lastPoint = 0;
            try {
                if (getVideoInfo().getPlaylog().lastpoint != null) {
                    lastPoint = Integer.valueOf(getVideoInfo().getPlaylog().lastpoint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (-1 == getProgress()) {
                setProgress(0);
            } else if (lastPoint > 0) {
                setProgress(lastPoint);
            }


        }
        // Progress near the end restarts at 0, measured to the tail time when there is one and to
        // the duration otherwise. Over 10 minutes the window is 30 s; otherwise it is 10 s. For
        // example, a duration of 1200000 with a tail at 1170000 and progress 1150000 leaves 20000,
        // so progress resets. This check runs even without a play log.
        int mEndTime;
        if (hasTail()) {
            mEndTime = getTailTime();
        } else {
            mEndTime = getDuration();
        }
        if (getDuration() > 10 * 60 * 1000 && mEndTime - getProgress() < 30 * 1000) {
            //总时长超过10分钟，距结束不足30秒的情况下，播放进度重置到0
            setProgress(0);
        } else if (getDuration() <= 10 * 60 * 1000 && mEndTime - getProgress() < 10 * 1000) {
            //总时长不超过10分钟，距结束不足10秒的情况下，播放进度重置到0
            setProgress(0);
        }

    }

    /**
     * -1 means not yet computed. Once set to 0 or 1, the value is returned as is by every later
     * call on this instance.
     */
    private int isMultiCDN = -1;

    // 多CDN为1 不是多CDN为0
    public int isMultiCDN() {
        if (getCurrentBitStream() == null) {
            return 0;
        }
        if (isMultiCDN != -1) {
            return isMultiCDN;
        }
        try {
            List<StreamSegItem> streamSegList = getCurrentBitStream().getStreamSegList();

            for (StreamSegItem streamSeg : streamSegList) {
                String url = isRTMP() ? streamSeg.getRTMPUrl() : streamSeg.getCDNUrl();
                if (streamSeg != null && !TextUtils.isEmpty(url)) {
                    String[] backup = streamSeg.getBackupUrlList();
                    if (url.startsWith("http://vali.cp31.ott.cibntv.net")) {
                        if (backup != null && backup.length > 0 && !TextUtils.isEmpty(backup[0])) {
                            if (!backup[0].startsWith("http://vali.cp31.ott.cibntv.net")) {
                                isMultiCDN = 1;
                                return isMultiCDN;
                            }
                        }
                    } else {
                        if (backup != null && backup.length > 0) {
                            isMultiCDN = 1;
                            return isMultiCDN;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isMultiCDN = 0;
        return isMultiCDN;
    }


    // 后贴片
    public boolean hasAfterVideo() {
        return getAfterVideoInfo() != null;
    }

    public AfterVideoInfo getAfterVideoInfo() {
        if (mUPSVideoInfo != null)
            return mUPSVideoInfo.getAfterVideoStream();
        return null;
    }

    public void removeAfterVideo() {
        if (mUPSVideoInfo != null && mUPSVideoInfo.getAfterVideoStream() != null) {
            mUPSVideoInfo.setAfterVideoStream(null);
        }
    }

    /**
     * Returns the first segment of the first stream whose quality matches exactly. Otherwise the
     * fallback order is HD2 (held in ldQualityIndex), HD, SD and 3GPHD, each using the last stream
     * seen with that quality. The chosen stream's segs must be non-empty.
     */
    public PreVideoSegs getAfterVideoStreamSeg(int quality) {
        if (getAfterVideoInfo() != null) {
            if (getAfterVideoInfo().stream != null && getAfterVideoInfo().stream.length > 0) {
                int hdQualityIndex = -1;
                int shdQualityIndex = -1;
                int ldQualityIndex = -1;
                int gpQualityIndex = -1;

                for (int index = 0; index < getAfterVideoInfo().stream.length; index++) {
                    int transQuality = transQuality(getAfterVideoInfo().stream[index].stream_type);
                    if (quality == transQuality) {
                        return getAfterVideoInfo().stream[index].segs[0];
                    } else if (transQuality == VideoQuality.VIDEO_QUALITY_HD) {
                        hdQualityIndex = index;
                    } else if (transQuality == VideoQuality.VIDEO_QUALITY_SD) {
                        shdQualityIndex = index;
                    } else if (transQuality == VideoQuality.VIDEO_QUALITY_3GPHD) {
                        gpQualityIndex = index;
                    } else if (transQuality == VideoQuality.VIDEO_QUALITY_HD2) {
                        ldQualityIndex = index;
                    }
                }

                if (ldQualityIndex >= 0) {
                    return getAfterVideoInfo().stream[ldQualityIndex].segs[0];
                }
                if (hdQualityIndex >= 0) {
                    return getAfterVideoInfo().stream[hdQualityIndex].segs[0];
                }
                if (shdQualityIndex >= 0) {
                    return getAfterVideoInfo().stream[shdQualityIndex].segs[0];
                }
                if (gpQualityIndex >= 0) {
                    return getAfterVideoInfo().stream[gpQualityIndex].segs[0];
                }

            }
        }
        return null;
    }

    /**
     * Unknown stream types count as HD2. stream_type must be non-null, since a switch on a null
     * String throws NullPointerException.
     */
    private int transQuality(String stream_type) {
        int quality = VideoQuality.VIDEO_QUALITY_HD2;
        switch (stream_type) {
            case "3gphd":
                quality = VideoQuality.VIDEO_QUALITY_3GPHD;
                break;
            case "mp4hd":
            case "mp5hd2":
                quality = VideoQuality.VIDEO_QUALITY_HD;
                break;
            case "flvhd":
            case "mp5hd":
                quality = VideoQuality.VIDEO_QUALITY_SD;
                break;
            case "mp4hd2":
            case "mp5hd3":
            default:
                break;
        }
        return quality;
    }

    public String getImgUrl() {
        if (getVideoInfo() != null && getVideoInfo().getVideo() != null) {
            return getVideoInfo().getVideo().logo;
        }
        return "";
    }

    private Bundle mExtras = new Bundle();

    /**
     * Returns the request's bundle when there is one; the local bundle is used only for instances
     * without a request.
     */
    @Deprecated
    public Bundle getExtras() {
        if (mPlayVideoInfo != null) {
            return mPlayVideoInfo.getExtras();
        } else {
            return mExtras;
        }
    }

    public List<StreamSegItem> getStreamSegList() {
        return this.mStreamSegList;
    }

    public long getSegsTotalVideoMilliSeconds() {
        return this.mSegsTotalVideoMilliSeconds;
    }

    @Deprecated
    private int mStartTime = 0;


    public UpsProxyInfo getUpsProxyInfo() {
        return mUpsProxyInfo;
    }

    public void setUpsProxyInfo(UpsProxyInfo upsProxyInfo) {
        this.mUpsProxyInfo = upsProxyInfo;
    }

    public boolean isUseQxd() {
        return mIsUseQxd;
    }

    public void setUseQxd(boolean isUseQxd) {
        this.mIsUseQxd = isUseQxd;
    }

    public int getUpsInterfaceVersion() {
        return mUpsInterfaceVersion;
    }

    public void setUpsInterfaceVersion(int upsInterfaceVersion) {
        mUpsInterfaceVersion = upsInterfaceVersion;
    }

    public String getLastPsid() {
        return mLastPsid;
    }

    public void setLastPsid(String lastPsid) {
        mLastPsid = lastPsid;
    }

    /**
     * Reads the raw response streams, not the built list. It keeps only types
     * MediaMap.getMediaH264 recognizes, with audio_lang equal to the current language ignoring
     * case. A null current language matches nothing, so the result is "".
     */
    public String getM3U8UrlByQualityH264Only(int quality) {
        String m3u8url = "";
        if (getVideoInfo() != null && getVideoInfo().getStream() != null && getVideoInfo().getStream().length != 0) {
            int qualityGap = QUALITY_WEIGHT_MAX_GAP;
            String langCode = getCurrentLanguageCode();
            Logger.d("YoukuVideoInfo", "quality:" + quality);
            Logger.d("YoukuVideoInfo", "getCurrentLanguageCode:" + getCurrentLanguageCode());
            Stream[] streamArrays = getVideoInfo().getStream();

            for (Stream stream : streamArrays) {
                MediaMap.MediaFormat streamFormat = null;
                streamFormat = MediaMap.getMediaH264(stream.stream_type);
                if (streamFormat == null || !stream.audio_lang.equalsIgnoreCase(langCode))
                    continue;
                // An exact format returns at once. Otherwise the smallest weight gap wins with <,
                // so on equal distance the earlier stream is kept, unlike getBitStreamByQuality.
                if (streamFormat.format == quality)
                    return stream.m3u8_url;
                int qualityWeightBitStream = QualityWeight.getQualityWeight(streamFormat.format).weight;
                int qualityWeightRequest = QualityWeight.getQualityWeight(quality).weight;
                int gap = Math.abs(qualityWeightBitStream - qualityWeightRequest);
                if (gap < qualityGap) {
                    qualityGap = gap;
                    m3u8url = stream.m3u8_url;
                }

            }
            return m3u8url;
        }
        return m3u8url;
    }

    public void setDirectUrl(String url) {
        mDirectUrl = url;
    }

    private void setFirstSubtitleUrl(String firstSubtitleUrl) {
        this.mFirstSubtitleUrl = firstSubtitleUrl;
    }

    private void setSecondSubtitleUrl(String secondSubtitleUrl) {
        this.mSecondSubtitleUrl = secondSubtitleUrl;
    }

    public String getFirstSubtitleUrl() {
        return mFirstSubtitleUrl;
    }

    public String getSecondSubtitleUrl() {
        return mSecondSubtitleUrl;
    }

    private int mUpsInterfaceVersion = 1;

    /*是否优先使用QXD节点*/
    private boolean mIsUseQxd = false;


    private PlayTimeTrack mPlayTimeTrack;

    private String mPlayType;

    public int mCacheVideoQuality = -1;

    /**
     * Codes are identifiers, not a ranking; for example, HD2 is 0 and HD is 1. Relative quality
     * comes only from the QualityWeight table.
     */
    public interface VideoQuality {
        int VIDEO_QUALITY_UNKNOWN = -1;
        int VIDEO_QUALITY_3GPHD = 5;
        int VIDEO_QUALITY_SD = 2;
        /*标清*/
        int VIDEO_QUALITY_HD = 1;
        /*高清*/
        int VIDEO_QUALITY_HD2 = 0;
        /*超清*/
        int VIDEO_QUALITY_4K = 6;
        /*4K*/
        int VIDEO_QUALITY_HD3 = 4;
        /*1080p*/
        int VIDEO_QUALITY_AUTO = 3;
        /*自动*/
        int VIDEO_QUALITY_SOUND = 9;
        /*纯声音*/
        int VIDEO_QUALITY_DOLBY = 99;
        /*杜比*/

        int VIDEO_QUALITY_SD_HDR = 12;
        /*标清HDR*/
        int VIDEO_QUALITY_HD_HDR = 11;
        /*高清HDR*/
        int VIDEO_QUALITY_HD2_HDR = 10;
        /*超清HDR*/
        int VIDEO_QUALITY_HD3_HDR = 14;
        /*1080pHDR*/
        int VIDEO_QUALITY_4K_HDR = 16;
        /*4KHDR*/

        int VIDEO_QUALITY_HD2_HDR_HFR = 20;
        /*超清HDR60fps*/
        int VIDEO_QUALITY_HD3_HDR_HFR = 24;
        /*1080pHDR60fps*/
        int VIDEO_QUALITY_4K_HDR_HFR = 26;
        /*4KHDR60fps*/

    }

    /**
     * Maps quality codes to fixed weights whose distance drives nearest-stream selection. Codes
     * without a case, such as AUTO, SOUND and UNKNOWN, fall back to the SD weight 2.
     */
    @Deprecated
    public static class QualityWeight {
        public int quality;
        public int weight;//加权值

        public QualityWeight(int quality, int weight) {
            this.quality = quality;
            this.weight = weight;
        }

        public static QualityWeight getQualityWeight(int qualityType) {
            switch (qualityType) {
                case VideoQuality.VIDEO_QUALITY_SD:
                    return QUALITY_WEIGHT_SD;
                case VideoQuality.VIDEO_QUALITY_HD:
                    return QUALITY_WEIGHT_HD;
                case VideoQuality.VIDEO_QUALITY_HD2:
                    return QUALITY_WEIGHT_HD2;
                case VideoQuality.VIDEO_QUALITY_HD3:
                    return QUALITY_WEIGHT_HD3;
                case VideoQuality.VIDEO_QUALITY_4K:
                    return QUALITY_WEIGHT_4K;
                case VideoQuality.VIDEO_QUALITY_DOLBY:
                    return QUALITY_WEIGHT_DOLBY;
                case VideoQuality.VIDEO_QUALITY_SD_HDR:
                    return QUALITY_WEIGHT_SD_HDR;
                case VideoQuality.VIDEO_QUALITY_HD_HDR:
                    return QUALITY_WEIGHT_HD_HDR;
                case VideoQuality.VIDEO_QUALITY_HD2_HDR:
                    return QUALITY_WEIGHT_HD2_HDR;
                case VideoQuality.VIDEO_QUALITY_HD2_HDR_HFR:
                    return QUALITY_WEIGHT_HD2_HDR_HFR;
                case VideoQuality.VIDEO_QUALITY_HD3_HDR:
                    return QUALITY_WEIGHT_HD3_HDR;
                case VideoQuality.VIDEO_QUALITY_HD3_HDR_HFR:
                    return QUALITY_WEIGHT_HD3_HDR_HFR;
                case VideoQuality.VIDEO_QUALITY_4K_HDR:
                    return QUALITY_WEIGHT_4K_HDR;
                case VideoQuality.VIDEO_QUALITY_4K_HDR_HFR:
                    return QUALITY_WEIGHT_4K_HDR_HFR;
                case VideoQuality.VIDEO_QUALITY_3GPHD:
                    return QUALITY_WEIGHT_3GP;
                default:
                    return QUALITY_WEIGHT_SD;
            }
        }
    }

    /**
     * SDR weights run from 1 to 24 and HDR weights from 100 to 117, so any SDR-HDR pair is far
     * apart. For example, HD2 (8) to HD2_HDR (104) is a gap of 96. Each HFR variant sits one above
     * its HDR weight.
     */
    private static QualityWeight QUALITY_WEIGHT_3GP = new QualityWeight(VideoQuality.VIDEO_QUALITY_3GPHD, 1);
    private static QualityWeight QUALITY_WEIGHT_SD = new QualityWeight(VideoQuality.VIDEO_QUALITY_SD, 2);
    private static QualityWeight QUALITY_WEIGHT_HD = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD, 4);
    private static QualityWeight QUALITY_WEIGHT_HD2 = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD2, 8);

    private static QualityWeight QUALITY_WEIGHT_HD3 = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD3, 16);
    private static QualityWeight QUALITY_WEIGHT_4K = new QualityWeight(VideoQuality.VIDEO_QUALITY_4K, 24);
    private static QualityWeight QUALITY_WEIGHT_SD_HDR = new QualityWeight(VideoQuality.VIDEO_QUALITY_SD_HDR, 100);
    private static QualityWeight QUALITY_WEIGHT_HD_HDR = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD_HDR, 102);
    private static QualityWeight QUALITY_WEIGHT_HD2_HDR = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD2_HDR, 104);
    private static QualityWeight QUALITY_WEIGHT_HD2_HDR_HFR = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD2_HDR_HFR, 105);
    private static QualityWeight QUALITY_WEIGHT_HD3_HDR = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD3_HDR, 108);
    private static QualityWeight QUALITY_WEIGHT_HD3_HDR_HFR = new QualityWeight(VideoQuality.VIDEO_QUALITY_HD3_HDR_HFR, 109);
    private static QualityWeight QUALITY_WEIGHT_4K_HDR = new QualityWeight(VideoQuality.VIDEO_QUALITY_4K_HDR, 116);
    private static QualityWeight QUALITY_WEIGHT_4K_HDR_HFR = new QualityWeight(VideoQuality.VIDEO_QUALITY_4K_HDR_HFR, 117);

    private static QualityWeight QUALITY_WEIGHT_DOLBY = new QualityWeight(VideoQuality.VIDEO_QUALITY_DOLBY, 999);


    /**
     * Larger than the widest gap in the table, 999 - 1 = 998. Both selection loops therefore
     * accept their first candidate.
     */
    @Deprecated
    public static int QUALITY_WEIGHT_MAX_GAP = 1000;


    protected String mDirectUrl;
    private boolean mDirectUrlH265;

    /**
     * Used only in segment-list mode, set by the constructor from the request.
     */
    protected List<StreamSegItem> mStreamSegList;
    protected long mSegsTotalVideoMilliSeconds;

    private int mPlayVideoType;

    private String mPlicSource;

    private UpsProxyInfo mUpsProxyInfo;

    protected String mLastPsid;


    public boolean isUpsV2Compressed() {
        return mUpsV2Compressed;
    }

    public void setUpsV2Compressed(boolean upsV2Compressed) {
        mUpsV2Compressed = upsV2Compressed;
    }

    private String mFirstSubtitleUrl;
    private String mSecondSubtitleUrl;

    private boolean mIsHLS;
    private boolean mIsCache;

    protected boolean mIsDownloading;

    public boolean mUpsV2Compressed = false;

    private String mCopyRight;

    private String dolbyStreamType;
    private int mHeaderTime;
    private int mTailTime;
    private boolean isSelfDrm, isBusinessfDrm;
    /**
     * Holds the last value computed by getIsRtmpe.
     */
    private int isRtmpe = 0;
    /**
     * Keyed by getDrmMapKey. setDrmArray adds entries and this class never removes them, so a
     * rebuild adds to or overwrites earlier keys.
     */
    private Map<String, String> mDrmKeyMap = new HashMap<>();
    private Map<String, Integer> mDrmSkipCntMap = new HashMap<>();

    private boolean mHasHead;
    private boolean mHasTail;
    private String mPassword;
    private int mVideoType;
    private String mCCode;

    private boolean notRequest265;
    /**
     * Starts unknown, which getBitStreamByQuality handles like AUTO.
     */
    private int mRequestQuality = VideoQuality.VIDEO_QUALITY_UNKNOWN;
    /**
     * The empty default fails hasContainLangCode, so constructLangCode falls back to matching by
     * vid.
     */
    private String mRequestLanguageCode = "";

    private int mCurrentQuality = VideoQuality.VIDEO_QUALITY_UNKNOWN;//当前码率

    private int mStreamMode;//服务器端返回的建议码率

    private String mSrc;
    private String mUpsRawData;

    /**
     * The playable list that selection and the meta-info builders read. The H.264 list holds every
     * mapped H.264 stream from the last rebuild, including those left out of the playable list.
     */
    private List<BitStream> mBitStreamList = new ArrayList<>();
    private List<BitStream> mH264BitStreamList = new ArrayList<>();

    private boolean mIsFirstLoaded = false; //是否为第一次加载

    private boolean mUsingHardwareDecode;
    private boolean mIsSendVV = false;//视频统计是否已经发送过VV
    private boolean mIsSendVVEnd = false;//视频统计是否已经发送过VV End

    protected VideoInfo mUPSVideoInfo;

    private String mCDNIP = "";

    private int mVideoStage = 0;

    protected int mShowVideoSeq;//	剧集参数，vid参数对应视频所属剧的片数（第几集）

    private boolean mIsExclusive;// 优酷独播

    public int preVideoDuration = 0;//前贴广告时长
    public int afterVideoDuration = 0;//后贴广告时长

    public UtAntiTheaftBean antiTheaftBean = new UtAntiTheaftBean();

    /**
     * Default used only by instances not built from a request; the request constructor overwrites
     * it.
     */
    private int mDrmType = 7;

    public int getDrmType() {
        return mDrmType;
    }

    public void setDrmType(int mDrmType) {
        this.mDrmType = mDrmType;
    }

    @Deprecated
    public int getStreamMode() {
        return mStreamMode;
    }

    /**
     * is_phone_stream "1" sets the vertical flag, which is never cleared here. stream_mode is kept
     * for getStreamMode, while getAutoRealQualityFromServer reads the controller directly.
     */
    @Deprecated
    private void parseController(Controller controller) {
        if (controller != null) {
            if ("1".equals(controller.is_phone_stream)) {
                mIsVerticalVideo = true;
            }
            mStreamMode = controller.stream_mode;
        }
    }

    @Deprecated
    public int getStartTime() {
        return mStartTime;
    }

    @Deprecated
    public void setStartTime(int startTime) {
        this.mStartTime = startTime;
    }

    /**
     * Keeps one entry per quality type, with later streams overwriting earlier ones. If two
     * languages share a quality, only the last stream's language survives. Result order follows
     * the HashMap, not the list.
     */
    public List<StreamMetaInfo> createStreamMetaInfoList() {
        Map<Integer, StreamMetaInfo> streamMetaInfoMap = new HashMap<Integer, StreamMetaInfo>();
        if (mBitStreamList != null) {
            for (BitStream bitStream : mBitStreamList) {
                streamMetaInfoMap.put(bitStream.getQualityType(), new StreamMetaInfo(bitStream.getQualityType(), bitStream.isHdr(), bitStream.isHfr(), bitStream.getAudioLang()));
            }
        }
        return new ArrayList<>(streamMetaInfoMap.values());
    }

    /**
     * Built from the names the response advertises for the current language, so it can include
     * qualities that constructBitStreamList filtered out.
     */
    public List<StreamMetaInfo> createNominalStreamInfoList() {
        Map<Integer, StreamMetaInfo> streamMetaInfoMap = new HashMap<Integer, StreamMetaInfo>();
        if (mUPSVideoInfo != null && mUPSVideoInfo.getVideo() != null) {
            String langCode = getCurrentLanguageCode();
            // Like the stream-list version, one entry per format, with the last one winning.
            List<String> streamList = mUPSVideoInfo.getVideo().getStreamByLanguage(langCode);
            if (streamList != null) {
                MediaMap.MediaFormat bitStream = null;
                for (String stream : streamList) {
                    bitStream = MediaMap.getMedia(stream);
                    if (bitStream != null) {
                        streamMetaInfoMap.put(bitStream.format, new StreamMetaInfo(bitStream.format, bitStream.hdr, bitStream.hfr, langCode));
                    }
                }
            }
        }
        return new ArrayList<>(streamMetaInfoMap.values());
    }

    /**
     * Minimum screen heights used by the auto step-down: 648 for HD2, 486 for HD, 972 for HD3, and
     * 432 for anything else. The auto path only checks HD2 and HD.
     */
    private static int getMinVideoResolution(int qualityValue) {
        int videoResolution;

        switch (qualityValue) {
            case VideoQuality.VIDEO_QUALITY_HD2:
                videoResolution = 648;
                break;
            case VideoQuality.VIDEO_QUALITY_HD:
                videoResolution = 486;
                break;
            case VideoQuality.VIDEO_QUALITY_HD3:
                videoResolution = 972;
                break;
            default:
                videoResolution = 432;
                break;
        }
        return videoResolution;
    }

    /**
     * Identity mapping: a format code is used as the quality code unchanged.
     */
    private int getQualityByFormat(int format) {
        return format;
    }
}
