/*
 * Sends a periodic heartbeat report about the current playback. Other player code pushes values in
 * through setPlayCoreParams, onNetWorkIncome, onNetWorkSpeed and setEnableAASC, and these are held
 * in fields until the next beat. OnCurrentPositionChangeListener limits beats to one per
 * reportInterval. sendHeartBeat reads the remaining data from the Player, logs the two maps and
 * commits them through VpmProxy.
 */
package com.youku.playerservice.statistics;

import android.util.Log;

import com.youku.player.util.Logger;
import com.youku.playerservice.Player;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.QualityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 心跳上报
 */
public class HeartBeatReporter {

    public static final String TAG = "HeartBeatReporter";
    private Player mPlayer;

    private double currentBufferInMs;
    private double currentBufferInBytes;
    private double currentBitrateInKbps;
    boolean isVip;
    boolean isLogin;

    long lastReportTime;
    /**
     * 60000 ms. lastReportTime starts at 0, so the first position callback sends a beat at once.
     */
    long reportInterval = 60 * 1000;
    private int mNetWorkIncome;
    private String mNetWorkSpeed;

    public HeartBeatReporter(Player player) {
        this.mPlayer = player;
    }

    public void setPlayCoreParams(String playCoreParams) {
        try {
            // Expects a semicolon-separated string, with fields 0, 3 and 7 holding buffer ms,
            // buffer bytes and bitrate kbps. A short or non-numeric string is caught and keeps
            // earlier values for fields not yet assigned; for example, a bad field 3 still updates
            // field 0.
            String[] params = playCoreParams.split(";");
            currentBufferInMs = Integer.parseInt(params[0]);
            currentBufferInBytes = Integer.parseInt(params[3]);
            currentBitrateInKbps = Integer.parseInt(params[7]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void sendHeartBeat(String videoCode) {
        // The cast and equalsIgnoreCase need the dynamic property to return a non-null String.
        // Only "1", in any case, counts as true.
        isVip = ((String) mPlayer.getPlayerConfig().getDynamicProperties().call("isVip")).equalsIgnoreCase("1");
        isLogin = ((String) mPlayer.getPlayerConfig().getDynamicProperties().call("isLogin")).equalsIgnoreCase("1");
        Log.d("HeartBeat", "beat!");
        Map<String, String> p = new HashMap<String, String>();
        String format = QualityUtil.getQualityText(mPlayer.getVideoInfo().getCurrentQuality());

        p.put("codeVersion", "1.0");
        p.put("vid", mPlayer.getVideoInfo().getVid());
        p.put("psid", mPlayer.getVideoInfo().getPsid());
        p.put("playWay", mPlayer.getVideoInfo().isCached() ? "local" : "net");
        p.put("mediaType", mPlayer.getPlayVideoInfo().isLivePlayBackOrPreview() ? "1" : "0");
        p.put("isRTMPE", mPlayer.getVideoInfo().isRTMP() + "");
        p.put("isPlayer", mPlayer.isPlaying() ? "1" : "0");
        p.put("isP2P", "false");

        p.put("memberType", isVip ? "vip" : "n/a");
        p.put("isLogin", isLogin + "");
        // When the quality has no text ("-1"), the raw quality number is sent instead.
        p.put("format", ("-1".equals(format) ? mPlayer.getVideoInfo().getCurrentQuality() + "" : format));
        p.put("videoType", mPlayer.getVideoInfo().getVideoCtype());
        p.put("netWorkIncome", mNetWorkIncome + "");
        p.put("AASC_Enabled", mEnableAASC + "");
        // Null until onNetWorkSpeed is first called.
        p.put("netWorkSpeed", mNetWorkSpeed);
        p.put("videoCode", videoCode);
        p.put("decodingType", TrackUtil.getDecodingType(mPlayer.getVideoInfo()));
        Map<String, Double> doubleArg = new HashMap<String, Double>();
        doubleArg.put("currentBufferInMs", currentBufferInMs);
        doubleArg.put("currentBufferInBytes", currentBufferInBytes);
        doubleArg.put("currentBitrateInKbps", currentBitrateInKbps);

        /**
         * 心跳信息上报
         */
        HeartBeatReporter.printlog("", p, doubleArg);
        VpmProxy.commitHeartBeatStatistics(p, doubleArg);
    }

    /**
     * Always returns true; the text is written through Logger at debug level.
     */
    public static boolean printlog(String info, Map<String, String> stringArg, Map<String, Double> doubleArg) {

        Logger.d(TAG, (new StringBuffer()).append(" \n").append("#################################HeartBeatReporter " + info + " #####################################").append("\n")
                .append(TrackUtil.map2String(stringArg)).append(TrackUtil.map2String(doubleArg)).append("##################################HeartBeatReporter " + info + " ####################################").toString());

        return true;
    }

    public void OnCurrentPositionChangeListener(int percentage, String videoCode) {
        // The time since the last beat decides. With the 60000 ms interval, a callback at 59999 ms
        // sends nothing, and the first one at or after 60000 ms sends a beat.
        if (System.currentTimeMillis() - lastReportTime >= reportInterval) {
            lastReportTime = System.currentTimeMillis();
            sendHeartBeat(videoCode);
        }
    }

    public void onNetWorkIncome(int netWorkIncome) {
        mNetWorkIncome = netWorkIncome;
    }

    public void onNetWorkSpeed(Object info) {
        mNetWorkSpeed = String.valueOf(info);
    }

    private int mEnableAASC;

    public int getEnableAASC() {
        return mEnableAASC;
    }

    public void setEnableAASC(int EnableAASC) {
        mEnableAASC = EnableAASC;
    }

}
