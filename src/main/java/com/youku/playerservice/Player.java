/*
 * Declares the contract of a video player: int state codes, loading and swapping video info,
 * playback control, ads, quality and render modes, screenshot and video-combine jobs, panoramic
 * and gyroscope input, and hooks through interceptors and listeners. It holds no code or state of
 * its own; every member is a constant or an abstract method. Interceptors are typed by what they
 * receive: Integer for seeking and data-source switching, ErrorParam for errors, PlayVideoInfo for
 * requests, and Void for start, pending start, loading and completion. Several setters pair with
 * getters, such as the request factory, data source processor, feeds mode, play speed and tags.
 */
package com.youku.playerservice;

import android.content.res.AssetManager;
import android.view.SurfaceView;
import android.view.TextureView;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.ITrack;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnScreenShotFinishListener;

import java.util.List;

/**
 * Members need no modifiers here: interface fields are implicitly public static final and methods
 * implicitly public abstract, so the explicit public keywords change nothing.
 */
public interface Player {

    /**
     * The state codes run from 0 to 11 with no gaps or repeats, so each value names one state;
     * getCurrentState and getReleaseState return plain ints rather than an enum.
     */
    public static final int STATE_IDLE = 0;//待命
    public static final int STATE_VIDEO_INFO_GETTING = 1;//获取视频信息
    public static final int STATE_VIDEO_INFO_SUCCESS = 2;//获取视频信息成功
    public static final int STATE_VIDEO_INFO_FAILED = 3;//获取视频信息失败
    public static final int STATE_PREPARING = 4;//准备中
    public static final int STATE_PRE_AD = 5;//正在播贴片广告
    public static final int STATE_PLAYING = 6;//播放中
    public static final int STATE_MID_AD = 7;//中插广告
    public static final int STATE_LOADING = 8;//缓冲中
    /**
     * Paused is 9, after loading and before released and stopped, and is the only state code
     * without a note.
     */
    public static final int STATE_PAUSED = 9;

    public static final int STATE_RELEASED = 10;//播放器已释放
    public static final int STATE_STOPPED = 11;//已停止

    /**
     * Desc: 获取SDK生成的专用VideoInfo
     */
    public SdkVideoInfo getVideoInfo();

    /**
     * 生成VideoInfo成功后，使用该接口侧入VideoInfo信息
     * @param videoInfo
     */
    public void changeVideoInfo(SdkVideoInfo videoInfo);

    /**
     * 按照传入的播放信息，进行播放
     * @param playVideoInfo
     */
    public void playVideo(PlayVideoInfo playVideoInfo);

    /**
     * 播放广告
     * @param vid
     * @param start
     */
    public void playBackupAD(String vid, int start);

    /**
     * 播放接口
     */
    public void start();
    /**
     * 暂停接口
     */
    public void pause();

    /**
     * 停止接口
     */
    public void stop();

    /**
     * 释放接口
     */
    public void release();

    /**
     * 设置播放方案
     * @param quality 标清、超清……1P
     * @param showVip
     */
    public void changeVideoQuality(int quality, boolean showVip);

    /**
     * 设置光效播放模式
     * @param mode 普通、2D转3D、3D、全景、画中画……
     */
    public void switchPlayerMode(int mode, int cast);

    /**
     * 设置是否为信息流模式
     * @param isFeedsMode 是否为信息流模式
     */
    public void setIsFeedsMode(boolean isFeedsMode);

    /**
     * Desc: 播放后贴片广告
     */
    public void playPostAd();

    /**
     * Desc: 播放前准备处理
     */
    public void setDataSourceProcessor(IDataSourceProcessor dataSourceProcessor);

    /**
     * Desc: 设置视频信息请求工厂
     */
    public void setRequestFactory(VideoInfoRequest.Factory getVideoInfoBuilderFactory);

    /**
     * Desc: 设置播放超时时间
     */
    public void setPlayTimeout(int timeout);

    /**
     * Desc: 设置是否渲染视频
     */
    public void setRenderVideo(boolean isSoftware);

    /**
     * Desc: 播放进度
     * @return timestamp
     */
    public int getCurrentPosition();

    /**
     * Desc: 获取在线下载速度
     */
    public int getDownloadSpeed(int[] withN);

    /**
     * Desc: 视频时长
     * @return duration
     */
    public int getDuration();

    /**
     * Desc: 视频Code
     */
    public int getVideoCode();

    /**
     * Desc: 设置视频显示大小
     * @param configWidth 视频显示宽度
     * @param configHeight 视频显示高度
     */
    public void changeVideoSize(int configWidth, int configHeight);

    /**
     * 帧率
     */
    public double getVideoFrameRate();

    /**
     * KeyFrameSize
     */
    public double getAvgKeyFrameSize();


    /**
     * AVGVideoBitrate
     */
    public double getAvgVideoBitrate();

    /**
     * 获取音量控制状态
     */
    @Deprecated
    public int getVoiceStatus();

    /**
     * Desc: 音量控制
     */
    public void enableVoice(int status);


    /**
     * Desc:  查询已释放的状态
     */
    public int getReleaseState();

    /**
     * 检查开始播放成功了没有
     */
    public boolean realStarted();

    /**
     * 播放现场直播流协议
     */
    public void setLaifengTSMode(int mLaiFengTSModel);

    /**
     * isPlaying gives a boolean view, while getCurrentState gives the full int code; the two are
     * declared independently.
     */
    public boolean isPlaying();
    /**
     * The surface methods take a SurfaceView; a TextureView goes through setSurfaceTextureListener
     * instead.
     */
    public void changeSurface(SurfaceView surface);
    public void addSurfaceCallback(SurfaceView surface);
    public void removeSurfaceCallback(SurfaceView surface);
    public void onAdInteract();
    /**
     * There are two skip calls: one for all ads and one for only the current pre-roll ad.
     */
    public void skipAllAd();
    public void skipCurPreAd();
    /**
     * Pairs with getPlayTimeTrack, which returns the same PlayTimeTrack type.
     */
    public void setPlayTimeTrack(PlayTimeTrack playTimeTrack);

    /**
     * One of five deprecated members, with getVoiceStatus, setProperty, getTrack and setTrack.
     */
    @Deprecated
    List<String> getDefinition();//获得清晰度列表

    /**
     * Desc: 设置中插广告地址
     */
    public void setMidADDataSource(String vid);

    /**
     * Desc: 准备中插
     */
    public void prepareMidAD();
    /**
     * Takes a pause time and an error status as ints; it is declared after setMidADDataSource and
     * prepareMidAD, but the interface itself enforces no call order.
     */
    public void playMidADConfirm(int pauseTime, int errStatus);
    public void setOnScreenShotFinishListener(OnScreenShotFinishListener listener);
    /**
     * Returns an int result; finished screenshots are reported through the
     * OnScreenShotFinishListener set just above, the only screenshot callback type declared.
     */
    public int screenShotOneFrame(AssetManager assetManager, String videoUrl,int time,int videoWidth, int videoHeight, String outPicName, int qulity, int sharpen, int bitrate, int isCut);
    /**
     * The two Begin overloads differ: this one writes frames named by outPicNameFormat with
     * quality and sharpen, while the next adds an AssetManager, font type, size, color and border
     * width plus a video start offset.
     */
    public int screenShotMultiFramesBegin(String videoUrl,int numFrames, int delay, String outPicNameFormat, int qulity, int sharpen, int cpuFreq);
    public int screenShotMultiFramesBegin(AssetManager assetManager, String ttf_type, int fontSize, int fontColor, int mTextBorderWidth, String videoUrl,int numFrames, int delay, int cpuFreq, int videoStart);
    /**
     * End also has two overloads: this one takes a source crop, output size, end time and subtitle
     * text, position and colors, and the no-argument one takes none.
     */
    public int screenShotMultiFramesEnd(int srcx, int srcy, int srcWidth, int srcHeight, int outWidth, int outHeight, int endTimeMs, int cpuFreq, String subtitleString, int subtitleX, int subtitleY, int subtileFontColor, int subtitleBackColor);
    public int screenShotMultiFramesEnd();
    public int generateCacheFile(String inVideoUrl, String outSubtitleString);
    public void setBinocularMode(boolean type);
    /**
     * Video combining is split into separate Begin and End calls that return ints, with callbacks
     * going to the OnCombineVideoListener set below.
     */
    public int combineVideoBegin(String originalVideoUrl, int waitForTime, int combineMode, String coverString, String outputUrl, int audioStream, int outAudioRate, int audioChannel, int outResolution, int freqType, int audioType, int noAudioMargin, int noCoverMargin);
    public int combineVideoEnd();
    public void setOnCombineVideoListener(OnCombineVideoListener bl);
    /**
     * Desc: 预加载播放器并添加数据源
     */
    public void preloadPlayerAndAddDataSource(String videoItems);

    /**
     * Desc: 设置 TextureView 的 SurfaceTexture 监听
     */
    public void setSurfaceTextureListener(TextureView textureView);

    /**
     * Desc: 预加载数据源
     */
    public void preloadDataSource(String pluginAndAdapterPkgName, int maxSize);

    /**
     * Desc: 获取当前状态
     */
    public int getCurrentState();

    /**
     * Takes a VideoRequestError, so a failed info request can be reported through a Player
     * reference.
     */
    public void notifyGetVideoInfoFailed(VideoRequestError error);

    /**
     * video重旋转
     */
    public void setVideoOrientation(int orientation);

    /**
     * 设置水印信息
     */
    public int setWaterMarkInfo(int oldTaskId, String displayVideoPath,
                                int waterMarkType, int setTime, float f, float textSize, float scaleBitmap);

    /**
     * 设置属性
     * @param type
     * @param property
     */
    @Deprecated
    public void setProperty(int type, String property);

    /**
     * 设置画面增强模式
     * @param isOn
     */
    public void setEnhanceMode(boolean isOn, float x, float y);

    /**
     * pinchForZoom手势回调
     * @param mAction
     * @param x
     */
    public void pinchForZoom(int mAction, float x);

    /**
     * 复位全景手势
     */
    public void resetPanoramic();

    /**
     * 全景手势
     * @param off_x1
     * @param off_y1
     * @param v
     */
    public void panGuesture(int off_x1, float off_y1,float v);

    /**
     * 调整日夜间模式
     */
    public void setNightMode(int night_mode);

    /**
     * 设置陀螺仪
     * @param w
     * @param x
     */
    public void setGyroscope(float x, float y, float z, float w);

    /**
     * 是否使用陀螺仪
     * @param useGyroscope
     */
    public void setGyroscopeActive(boolean useGyroscope);

    /**
     * Takes no argument; interceptors added through addSwitchDataSourceInterceptor receive an
     * Integer.
     */
    void switchDataSource();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * 获取播放信息
     */
    PlayVideoInfo getPlayVideoInfo();


    PlayTimeTrack getPlayTimeTrack();

    /**
     * Speed is a double, so fractional rates such as 1.5 can be passed to setPlaySpeed.
     */
    double getPlaySpeed();

    void setPlaySpeed(double playSpeed);

    /**
     * 切换数据源拦截器
     */
    void addSwitchDataSourceInterceptor(Interceptor<Integer> switchDataSourceInterceptor);


    /**
     * 添加网络中断错误拦截器
     * @param listener
     */
    void addNetworkErrorInterceptor(Interceptor<ErrorParam> listener);



    /**
     * 播放进度拉动拦截器
     * @param listener
     */
    void addSeekInterceptor(Interceptor<Integer> listener);

    /**
     * 起播拦截器
     * @param listener
     */
    void addStartInterceptor(Interceptor<Void> listener);

    /**
     * 在播放 pending 时需要拦截
     * @param listener
     */
    void addPendingStartInterceptor(Interceptor<Void> listener);

    /**
     * 正在请求时需要拦截，比如登陆中
     * @param listener
     */
    void addRequestInterceptor(Interceptor<PlayVideoInfo> listener);

    /**
     * 开始 loading 拦截器
     * @param listener
     */
    void addStartLoadingInterceptor(Interceptor<Void> listener);

    /**
     * 错误拦截器
     * @param listener
     */
    void addErrorInterceptor(Interceptor<ErrorParam> listener);

    /**
     * Completion interceptors take Void and so receive no payload, unlike error interceptors,
     * which get an ErrorParam.
     */
    void addCompleteInterceptor(Interceptor<Void> listener);

    /**
     * 第一个start事件回调
     * @param listener
     */
    void addFirstPlayEventListener(PlayEventListener listener);

    /**
     * Takes an int parameter id with a String value; setLiveBufferProperty and addProperty also
     * carry their values as strings.
     */
    void setPlaybackParam(int param, String value);

    /**
     * 按 key 获取播放器信息
     */
    String getPlayerInfoByKey(int key);

    /**
     * Playback listeners are added rather than set, so several may be registered; no method to
     * remove them is declared.
     */
    void addPlayEventListener(PlayEventListener l);

    void addPlayStatisticListener(PlayStatisticListener playStatisticListener);

    /**
     * 设置播放进度回调频率
     * @param freq
     */
    void setPositionFrequency(int freq);

    void setLiveBufferProperty(String key, String value);

    void setMidAdUrl(String url);

    void addProperty(Integer integer, String value);

    /**
     * Deprecated getter, paired with the deprecated setTrack below.
     */
    @Deprecated
    ITrack getTrack();

    boolean isFeedsMode();

    void setAudioEnhance(boolean audioEnhance);

    void replay();

    @Deprecated
    void setTrack(ITrack track);

    /**
     * Returns the current request object, while getRequestFactory returns the factory type that
     * setRequestFactory accepts.
     */
    VideoInfoRequest getVideoInfoRequest();

    VideoInfoRequest.Factory getRequestFactory();

    void setRotationMatrix(int rotateDegree, float[] rotateMatrix);

    /**
     * No setter for PlayerConfig is declared here.
     */
    PlayerConfig getPlayerConfig();

    /**
     * Getter counterpart to setDataSourceProcessor.
     */
    IDataSourceProcessor getDataSourceProcessor();

    void setSubtitleFontPath(String path);

    void setScreenOnWhilePlaying(boolean onWhilePlaying);

    /**
     * Takes a position named msec; isSeeking reports whether a seek drag is in progress, and seek
     * interceptors receive an Integer.
     */
    void seekTo(int msec);

    void setInterfaceOrientation(int o);

    void switchSubtitle(boolean isCheck);

    void changeLanguage(String slangCode,String ctype);

    /**
     * onError and onComplete are declared on the interface, so error and completion can be driven
     * through a Player reference; onError takes two int error arguments and onComplete takes none.
     */
    void onError(int errorArg1, int errorArg2);

    void onComplete();

    /**
     * Takes an int mode named lastPlayMode, separate from switchPlayerMode, which also takes a
     * cast argument.
     */
    void setPlayerMode(int lastPlayMode);

    /**
     * 设置追帧视频类型
     * @param mode
     */
    void setPursueVideoFrameType(int mode);

    /**
     * 设置请求超时时间
     * @param timeoutSec
     */
    void setRequestTimeout(int timeoutSec);

    /**
     * 设置默认字体文件路径
     */
    public void setDefaultFontFilePath(String path);

    void addAfterVideoUrl(int value);

    /**
     * destroy is declared apart from release and stop, and the interface defines no order between
     * them.
     */
    void destroy();

    /**
     * 是否正在拖动进度
     */
    boolean isSeeking();

    /**
     * Tags map String keys to Object values, so callers must cast the result of getTag.
     */
    Object getTag(String key);

    void setTag(String key, Object value);

    /**
     * 设置视频渲染裁剪模式
     */
    void setVideoRendCutMode(int mode, float x, float y);
}
