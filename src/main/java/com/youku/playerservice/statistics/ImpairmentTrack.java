/*
 * Detects playback stalls after the real video start, times each one in milliseconds from a
 * monotonic clock, and reports stalls that reach a remotely configured limit to VPM monitoring.
 * onPlayLoadingStart opens an Impairment record and sets isloading; onPlayLoadingEnd closes it,
 * drops implausible records, adds accepted ones to the running totals and calls
 * trackVpmCommitImpairmentStatistic. A start must come before its matching end, because the end
 * reads the record the start created. init clears only the current record, so the totals keep
 * growing across calls.
 */
package com.youku.playerservice.statistics;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.data.Impairment;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.MappingTable;
import com.youku.uplayer.PlayerLoadingEndMsg;
import com.youku.uplayer.PlayerLoadingMsg;

import java.util.HashMap;

public class ImpairmentTrack {

	public static final String TAG = "BreakTrack";

	/**
	 * Running totals of accepted stalls: the summed durations and the count, which also serves as
	 * each report's 1-based order.
	 */
	public double impairmentDuration = 0;
	public int impairmentFrequency = 0;

	/**
	 * Upper bound for one stall's duration; a longer stall is discarded instead of being counted.
	 */
	private static final long MAX_LOADINGTIME = 180000;

	/**
	 * Grows by one per callback whatever totalDroppedFrames holds, so it counts calls, not frames.
	 */
	protected int mDropCount;
	private Player mPlayer;
	/**
	 * True only between an accepted start and its end, so an end with no start returns early
	 * instead of touching a missing record.
	 */
	private boolean isloading;
	private Track mTrack;
	private Impairment mImpairment;

	public ImpairmentTrack(Track track) {
		mPlayer = track.getPlayer();
		mTrack = track;
	}

	public void onDropVideoFrames(int totalDroppedFrames) {
		mDropCount++;
	}

	public void init() {
		mImpairment = null;
	}

	/**
	 * Buffering before the real video start and buffering during a seek are not treated as stalls.
	 */
	public void onPlayLoadingStart() {
		if (mTrack.isRealVideoStarted == false) {
			return;
		}

		if (mPlayer.isSeeking()) {
			return;
		}

		Impairment imp = new Impairment();
		// nanoTime is divided by 1,000,000 to give milliseconds, and wall-clock changes cannot
		// skew it.
		imp.playLoadingStartTime = System.nanoTime() / 1000000L;
		imp.loadingPosition = mPlayer.getCurrentPosition();
		// Gap since the previous stall ended, set only after at least one stall was counted; e.g.
		// previous end 10000 and this start 25000 give an interval of 15000.
		if (impairmentFrequency > 0 && mImpairment != null) {
			imp.impairmentInterval = imp.playLoadingStartTime - mImpairment.playLoadingEndTime;
		}
		mImpairment = imp;
		isloading = true;
	}

	public void onPlayLoadingEnd(SdkVideoInfo video) {
		if (isloading == false) {
			return;
		}

		// Cleared before any check, so a repeated end callback returns early and cannot count the
		// stall twice.
		isloading = false;
		mImpairment.playLoadingEndTime = System.nanoTime() / 1000000L;
		double duration = mImpairment.getImpairmentDuration();
		// Non-positive durations, durations over MAX_LOADINGTIME and stalls at position zero or
		// earlier are reset and neither counted nor reported.
		if (duration <= 0 || duration > MAX_LOADINGTIME || mImpairment.loadingPosition <= 0) {
			mImpairment.reset();
			return;
		}

		// The limit comes from remote config with "40" as the default; a value that cannot be
		// parsed falls back to 40.
		String s = OrangeConfigProxy.getInstance().getConfig("autoQualitySwitch", "impairmentTimeLimit", "40");
		double limit;
		try {
			limit = Double.parseDouble(s);
		} catch (NumberFormatException e) {
			limit = 40;
		}
		// E.g. with the default limit of 40, a duration of 35 is dropped silently, while 55 is
		// added to the totals. The count goes up before the report, so the first reported stall
		// has order 1.
		if (duration >= limit) {
			impairmentDuration += duration;
			impairmentFrequency++;
			trackVpmCommitImpairmentStatistic(video, mImpairment);
		}

	}

	/**
	 * Returns without reporting unless both the video and its play info are present. It fills one
	 * map with context strings and another with stall metrics, then commits both to VPM and logs
	 * them.
	 */
	public void trackVpmCommitImpairmentStatistic(SdkVideoInfo video, Impairment impairment) {
		if (video == null || video.getPlayVideoInfo() == null) {
			return;
		}

		PlayVideoInfo playVideo = video.getPlayVideoInfo();

		MotuMediaInfo mediaInfo = new MotuMediaInfo();
		if (video != null) {
			mediaInfo.videoFormat = MappingTable.getQualityText(video);
		}
		mediaInfo.mediaType = MotuMediaType.VOD;
		mediaInfo.playerCore = "12";
		mediaInfo.extInfoData = new HashMap<String, String>();

		// Playback counts as local when the video is cached and as net otherwise.
		String playWay = "net";
		if (video != null) {
			if (video.isCached()) {
				playWay = "local";
			} else {
				playWay = "net";
			}
		}
		mediaInfo.extInfoData.put("playWay", playWay);// 是否本地播放
		mediaInfo.extInfoData.put("vvId", mTrack.getVVId()); // 播放链路VV唯一id
		mediaInfo.extInfoData.put("codeVersion", "1.0"); // 代码版本

		// These are the latest loading messages kept by the error track. Either may be null and is
		// then replaced by an empty instance, so the getters below still run.
		PlayerLoadingMsg playerLoadingMsg = mTrack.mErrorTrack.loadingMsg;
		PlayerLoadingEndMsg playerLoadingEndMsg = mTrack.mErrorTrack.loadingEndMsg;
		if (playerLoadingMsg == null) {
			playerLoadingMsg = new PlayerLoadingMsg();
		}
		mediaInfo.extInfoData.put("VPMIndex", String.valueOf(mTrack.getVPMIndex()));// 点播 vpm play序号

		mediaInfo.extInfoData.put("videoType", video != null ? video.getVideoCtype() : null); // 视频格式
		mediaInfo.extInfoData.put("isRtmpe", "0");
		if (video != null) {
			mediaInfo.extInfoData.put("isRtmpe", String.valueOf(video.getIsRtmpe()));
		}
		mediaInfo.extInfoData.put("isAuto", TrackUtil.isAuto(playVideo) ? "1" : "0"); // 网络自适应与非网络自适应
		mediaInfo.extInfoData.put("userId", mTrack.getUserId()); // 用户id

		mediaInfo.extInfoData.put("vid", video != null ? video.getVid() : null); // 视频标识
		mediaInfo.extInfoData.put("loadingState", playerLoadingMsg.loadingState);// loading状态
		mediaInfo.extInfoData.put("playUrl", playerLoadingMsg.playUrl); // uplayer底层接口返回
		mediaInfo.extInfoData.put("cdnIP", playerLoadingMsg.getCdnIP()); // 基础数据
		// The file id is taken from the loading message's play URL.
		mediaInfo.extInfoData.put("fileId", PlayerLoadingMsg.getFileId(playerLoadingMsg.playUrl)); // ups中的fileid
		mediaInfo.extInfoData.put("vvSource", playVideo.getExtras().getString("vvSource")); // extras
		mediaInfo.extInfoData.put("decodingType", TrackUtil.getDecodingType(video)); // 解码类型
		mediaInfo.extInfoData.put("psid", video != null ? video.getPsid() : null);
		mediaInfo.extInfoData.put("videoCode", video != null ? video.getPlayVideoInfo().getExtras()
				.getString("videoCodec") : "0"); // 视频编码
		mediaInfo.extInfoData.put("multiCDN", video != null ? String.valueOf(video.isMultiCDN()) : null); // 多CDN
		mediaInfo.extInfoData.put("shiftCDN", mTrack.isCdnSwitch(playVideo)); // 是否发生CDN切换
		mediaInfo.extInfoData.put("sourceIdentity", "优酷"); // 资源标识
		mediaInfo.extInfoData.put("isCDN", mTrack.isCDN(playVideo)); // 是否自建cdn

		ImpairmentStatisticsInfo ImpairmentStatisticsInfo = new ImpairmentStatisticsInfo();
		// Duration and interval come from the record closed in onPlayLoadingEnd.
		ImpairmentStatisticsInfo.impairmentDuration = impairment.getImpairmentDuration(); // 卡顿持续时间
		ImpairmentStatisticsInfo.impairmentInterval = impairment.impairmentInterval; // 卡顿间隔时间

		if (playerLoadingEndMsg == null) {
			playerLoadingEndMsg = new PlayerLoadingEndMsg();
		}

		ImpairmentStatisticsInfo.extStatisticsData = new HashMap<String, Object>();
		ImpairmentStatisticsInfo.extStatisticsData.put("netSpeed", playerLoadingMsg.getNetSpped());
		ImpairmentStatisticsInfo.extStatisticsData.put("avgNetSpeed", playerLoadingMsg.getAvgNetSpeed());
		ImpairmentStatisticsInfo.extStatisticsData.put("avgBitRate", playerLoadingMsg.getAvgBitRate());
		ImpairmentStatisticsInfo.extStatisticsData.put("rangeDuration", playerLoadingMsg.getRangeDuration());
		ImpairmentStatisticsInfo.extStatisticsData.put("impairmentPoint", playerLoadingMsg.getImpairmentPoint());
		// The current progress is read from the video at report time, not from the position saved
		// at the start of the stall.
		ImpairmentStatisticsInfo.extStatisticsData.put("impairmentVideoPosition", video != null ? Double.valueOf(video.getProgress()) : 0);
		// This holds the updated count, so it equals the number of stalls accepted so far,
		// including this one.
		ImpairmentStatisticsInfo.extStatisticsData.put("impairmentOrder", (double) impairmentFrequency);
		ImpairmentStatisticsInfo.extStatisticsData.put("cpuTakeUP", playerLoadingEndMsg.getCpuTakeUP());
		ImpairmentStatisticsInfo.extStatisticsData.put("networkBPS", playerLoadingEndMsg.getNetworkBPS());
		ImpairmentStatisticsInfo.extStatisticsData.put("storageAvailability", playerLoadingEndMsg.getStorageAvailability());
		ImpairmentStatisticsInfo.extStatisticsData.put("speedX", mPlayer.getPlaySpeed());

		// The metrics are committed first, and then the same two maps are logged under TAG.
		VpmProxy.commitImpairmentStatistic(mediaInfo, ImpairmentStatisticsInfo);
		TrackUtil.printlog(TAG, "impairment", mediaInfo.toMap(), ImpairmentStatisticsInfo.toMap());
	}

}
