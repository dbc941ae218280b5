/*
 * Callback contract a play-control screen implements. A controller drives it with device
 * connection state, video metadata, trial and payment info, definition, play state, progress and
 * source info. Only the signatures are defined here.
 */
package com.taobao.motou.common.play;

import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;

public interface IPlayControlView {

    /**
     * As an interface field it is implicitly public static final and shared by every implementer.
     */
    static final String UT_PLAY_SUCCEED = "motou_pair_play_succeed";

    public void onDeviceChanged();

    public void checkDevConnectState(boolean isPlaying);

    public void updateDeviceTitle();

    public void setDeviceTitleStateIcon(boolean connected, boolean switchVisible);

    public void refreshMiraCastStatus();

    public void resumeProjControlSuccess();

    public void resumeProjControlFail();
    /**
     * 设置播放源对应的清晰度
     */
    public void setDefinitionVideo(VideoInfo videoInfo);

    /**
     * 信息通用显示
     *
     * @param title  普通的主标题
     * @param picUrl 图片URL
     * @param vid    唯一视频id
     */
    public void showVideoData(String title, String picUrl, String desc, String vid);


    public void checkDefinitionClickable();

    /**
     * 更新视频信息
     *
     * @param videoInfo
     */
    public void showVideoInfo(VideoInfo videoInfo);

    /**
     * 更新试看界面
     *
     * @param trial 试看信息
     */
    public void showTrial(PayInfo trial);

    /**
     * 更新图像
     *
     * @param picUrl
     */
    public void showVideoPic(String picUrl);

    /**
     * 更新标题
     *
     * @param title
     */
    public void showVideoTitle(String title);

    /**
     * 更新进度
     *
     * @param time
     * @param progress
     */
    public void updateProgress(long time, long progress);


    /**
     * Takes the definition as a display string, whereas DefinitionMgr stores it as an int.
     */
    public void setDefinition(String definition);

    /**
     * Receives one of the DevPlayState values IDLE, PLAYING, PAUSE, COMPLETE or STOP.
     */
    public void setPlayState(DevPlayState devPlayState);

    public void onPlayReqResult(int actionType);

    public void showPlayNextView(boolean raw);

    public void showPlayLoading(boolean isShow);

    public void showCompleteUI();

    public void showUpsErrorInfo();

    /**
     * Receives the whole HurlRequest, leaving the implementer to pick the fields it shows.
     */
    public void updateCommonInfo(HurlRequest hurlRequest);

    public void updateSourceInfo(AppSourceMgr.ClientApp defaultApp);

    public void registerMiracastConnectivityListener();

    public void sendHurlUT(String eventId);

}
