/*
 * No-op implementation of every PlayEventListener callback, so a listener can extend it and
 * override only the events it cares about. Void callbacks do nothing, and every callback that
 * returns a boolean (both onError overloads aside, the ad start/end hooks and the three-argument
 * onError) returns false. Nothing is stored between calls, so one instance can be shared.
 */
package com.youku.playerservice;

import android.media.MediaPlayer;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.uplayer.AssSubtitle;

public class SimplePlayerEventListener implements PlayEventListener {
    /**
     * Returns false without inspecting the player or codes; the five-argument onError overload
     * further down returns nothing.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onNoTrackStartLoading() {

    }

    @Override
    public void onNoTrackEndLoading() {

    }

    @Override
    public void onNotifyChangeVideoQuality() {

    }

    @Override
    public void onPreparing() {

    }

    @Override
    public void onStartLoading() {

    }

    /**
     * onStartLoading and onEndLoading each come in a no-argument and an Object-argument form;
     * every one of them is empty here.
     */
    @Override
    public void onEndLoading(Object object) {

    }

    @Override
    public void onStartLoading(Object object) {

    }

    @Override
    public void onRePlay() {

    }

    @Override
    public void onError(MediaPlayer mp, int i, int i1, int i2, Object object) {

    }

    @Override
    public void onChangeVideoQuality(int oldQuality, int oldRealQuality, int newQuality) {

    }

    @Override
    public void onLoadingMidADStart() {

    }

    @Override
    public void onSpeedUpdate(int speed) {

    }

    /**
     * Each pre-, mid- and post-roll ad start and end hook in this class returns false and ignores
     * the position.
     */
    @Override
    public boolean onStartPlayAD(int position) {
        return false;
    }

    @Override
    public boolean onEndPlayAD(int position) {
        return false;
    }

    @Override
    public void onCurrentPositionUpdate(int oldProgress, int newProgress) {

    }

    @Override
    public boolean onStartPlayMidAD(int position) {
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int position) {
        return false;
    }

    @Override
    public boolean onStartPlayPostAD(int position) {
        return false;
    }

    @Override
    public boolean onEndPlayPostAD(int position) {
        return false;
    }

    @Override
    public void onSeekTo() {

    }

    @Override
    public void onCountUpdate(int into) {

    }

    @Override
    public void onTimeOut() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRealVideoStart() {

    }

    @Override
    public void onRealVideoCompletion() {

    }

    /**
     * Both video-info results, failure and success, are ignored unless a subclass overrides them.
     */
    @Override
    public void onGetVideoInfoFailed(VideoRequestError error) {

    }

    @Override
    public void onGetVideoInfoSuccess(SdkVideoInfo sdkVideoInfo) {

    }

    @Override
    public void onNewRequest(PlayVideoInfo playVideoInfo) {

    }

    @Override
    public void onQualitySmoothChangeFail() {

    }

    @Override
    public void onQualityChangeSuccess() {

    }

    @Override
    public void onChangeLanguage(String newSubLang, String newAudioLang) {

    }

    @Override
    public void onScreenShotProgress(int percent) {

    }

    @Override
    public void onScreenShotFinished() {

    }

    @Override
    public void onCombineProgress(int percent) {

    }

    @Override
    public void onCombineError(int errorCode) {

    }

    @Override
    public void onCombineVideoFinish() {

    }

    @Override
    public void onRelease() {

    }

    /**
     * The twenty- and sixty-interval heartbeat hooks are separate callbacks; both do nothing here.
     */
    @Override
    public void onPlayHeartTwentyInterval() {

    }

    @Override
    public void onPlayHeartSixtyInterval() {

    }

    @Override
    public void onPlayerDestroy() {

    }

    @Override
    public void onScreenShotError(int errorCode) {

    }

    @Override
    public void onPreviewChange(Object object) {

    }

    /**
     * Incoming subtitle objects are dropped unless a subclass overrides this.
     */
    @Override
    public void onSubtitleUpdate(AssSubtitle assJni) {

    }

    @Override
    public void onVideoSliceStart(int headSliceSeconds, int currentPosition) {

    }

    @Override
    public void onVideoSliceEnd(int tailSliceSeconds, int currentPosition) {

    }

    /**
     * Last no-op callback; overriding only this still leaves every other event ignored.
     */
    @Override
    public void onPreviewEnd() {

    }
}
