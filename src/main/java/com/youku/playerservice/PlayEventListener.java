/*
 * Gathers playback callbacks into one type so that a single implementation can receive them all.
 * It inherits 27 listener interfaces: the platform MediaPlayer ones for prepare, size change,
 * completion, error, buffering and seek, plus player-library ones for ads, loading, position,
 * quality, network speed and errors, timeouts, slices, subtitles and heartbeats. It adds seven
 * lifecycle callbacks for start, replay, seek, language change, pause, release and destroy.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.uplayer.OnADCountListener;
import com.youku.uplayer.OnADPlayListener;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnCurrentPositionUpdateListener;
import com.youku.uplayer.OnLoadingStatusListener;
import com.youku.uplayer.OnMidADPlayListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnNetworkSpeedListener;
import com.youku.uplayer.OnPostADPlayListener;
import com.youku.uplayer.OnPreparingListener;
import com.youku.uplayer.OnQualityChangeListener;
import com.youku.uplayer.OnRealVideoCompletionListener;
import com.youku.uplayer.OnRealVideoStartListener;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.uplayer.OnSliceUpdateListener;
import com.youku.uplayer.OnSubtitleListener;
import com.youku.uplayer.OnTimeoutListener;

/**
 *  播放event合集，一般情况下实现该接口可用来定义、处理各个播放事件。
 */
public interface PlayEventListener
        extends MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener,
        OnRealVideoCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        OnLoadingStatusListener,
        OnRealVideoStartListener,
        OnCurrentPositionUpdateListener,
        OnScreenShotFinishListener,
        OnCombineVideoListener,
        OnADPlayListener,
        OnPostADPlayListener,
        OnMidADPlayListener,
        OnADCountListener,
        OnQualityChangeListener,
        OnNetworkSpeedListener,
        OnTimeoutListener,
        OnPreparingListener,
        OnPlayRequestEvent,
        BaseMediaPlayer.OnPlayHeartListener,
        OnNetworkErrorListener,
        OnNoTrackLoadingStatusListener,
        OnSliceUpdateListener,
        OnSubtitleListener,
        OnChangeVideoQualityListener {

    void onStart();

    void onRePlay();

    void onSeekTo();

    /**
     * Passes both the previous and the new audio value, so a listener can react to the switch
     * without remembering the old one itself.
     */
    void onChangeLanguage(String oldAudio, String newAudio);

    void onPause();

    void onRelease();

    void onPlayerDestroy();

 }
