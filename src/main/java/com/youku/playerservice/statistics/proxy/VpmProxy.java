/*
 * Reports video player statistics (ad errors, request errors, play errors, impairment, fluency,
 * smooth switching, single plays, change logs and heartbeats) under the module "vpm". Most commit
 * methods drop null input with a debug log and hand off to MotuVideoPlayerMonitor when AppMonitor
 * is present. Otherwise they declare the monitor point's dimensions and measures through
 * UtProxy.register on the first call, then send values through UtProxy.commit. The change-log and
 * heartbeat methods skip that hand-off and always go through UtProxy, which makes the same choice
 * itself. Static flags shared by all callers record which points are declared, and the last two
 * helpers route sampling checks and failure alarms.
 */
package com.youku.playerservice.statistics.proxy;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.MotuVideoPlayerMonitor;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuAdPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuAdPlayErrorInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuRequestErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuRequestErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.fluentStatistics.FluentInfo;
import com.alibaba.motu.videoplayermonitor.fluentStatistics.FluentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.smoothSwitchStatistics.SmoothSwitchStatisticsInfo;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.youku.player.util.Logger;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class VpmProxy {

	/**
	 * One flag per monitor point, set after the first registration so that later calls only
	 * commit; the flags are never reset. A flag is set even when UtProxy has no sender and the
	 * registration reached nobody, so UtProxy.init must run before the first commit of each kind.
	 */
	private static Boolean isRegistVIPError = false;
	private static Boolean isRegistRequestError = false;
	private static Boolean isRegistBeforePlayError = false;
	private static Boolean isRegistPlayingError = false;
	private static Boolean isRegistImpairmentError = false;
	private static Boolean isRegistFluentError = false;
	private static Boolean isRegistSmoothSwitchError = false;
	private static Boolean isRegistOnePlayError = false;
	private static Boolean isRegistAdPlayError = false;
	private static Boolean isRegistOneChange = false;
	private static Boolean isRegistHeartBeat = false;


	/**
	 * 广告播放错误统计数据
	 *
	 * @param adErrInfo   错误信息
	 * @param statisticsData 统计数据
	 */
	public static void commitAdPlayErrinfoStatistics(MotuAdPlayErrorInfo adErrInfo, MotuAdPlayErrStatisticsInfo statisticsData) {
		// Both arguments are required; a null is logged and the report is dropped.
		if (null == adErrInfo || null == statisticsData) {
			Logger.d("VPM", "adErrInfo is null");
			return;
		}
		// The hand-off replaces the whole path below, so no registration flag changes while
		// AppMonitor is present.
		if (UtProxy.isIsUseAppMonitor()) {
			MotuVideoPlayerMonitor.commitAdPlayErrinfoStatistics(adErrInfo,statisticsData);
			return;
		}
		// The registered names are the fixed dimensions plus the keys of adErrInfo.extInfoData,
		// and the fixed measures plus the keys of extStatisticsData, all taken from this first
		// call only; ext keys that first appear in later calls are never declared. LinkedHashSet
		// keeps the names in insertion order.
		if (!isRegistAdPlayError) {
			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			// 基本维度值
			dimensions.add("mediaType");// 是在线还是离线播放
			dimensions.add("videoFormat");// 播放的格式
			dimensions.add("sourceIdentity");// 视频地址来源
			dimensions.add("playerCore");// 播放核心
			// 特定维度
			dimensions.add("adErrorType");// 广告错误类型
			dimensions.add("adErrorCode");// 广告错误码
			dimensions.add("adType");// 广告类型
			// 业务维度

			dimensions.add("adPhase");// 广告发生的渲染阶段
			dimensions.add("isOnline");// 表示视频是否是在线视频
			dimensions.add("isVip");// 表示是否是VIP视频
			dimensions.add("isReqAd");// 表示是否请求广告

			// 扩展维度
			if (null != adErrInfo.extInfoData && adErrInfo.extInfoData.size() > 0) {
				dimensions.addAll(adErrInfo.extInfoData.keySet());
			}
			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			measures.add("adFailExposure");
			measures.add("adCount");
			measures.add("adFailCount");
			// 扩展指标
			if (null != statisticsData.extStatisticsData && statisticsData.extStatisticsData.size() > 0) {
				measures.addAll(statisticsData.extStatisticsData.keySet());
			}
			// 注册报警信息
			UtProxy.getInstance().register("vpm", "adPlay", measures,dimensions);
			isRegistAdPlayError = true;
		}
		// The toMap results go straight to UtProxy.commit, which in its fallback path writes its
		// ten fixed keys into the dimension map returned here.
		UtProxy.getInstance().commit("vpm", "adPlay",adErrInfo.toMap(),statisticsData.toMap());


	}


	/**
	 * 请求阶段错误的拨测数据
	 *
	 * @param requestErrInfo 视频请求错误信息类
	 * @param statisticsData 视频请求监控数据类
	 */
	public static void commitRequestErrInfoStatistics(MotuRequestErrInfo requestErrInfo, MotuRequestErrStatisticsInfo statisticsData) {
		if (null == requestErrInfo || null == statisticsData) {
			Logger.d("VPM", "requestErrInfo is null");
			return;
		}
		if (UtProxy.isIsUseAppMonitor()) {
			MotuVideoPlayerMonitor.commitRequestErrInfoStatistics(requestErrInfo,statisticsData);
			return;
		}
		// Unlike ad play, this point has no fixed measures: its measures come only from the
		// extStatisticsData keys of the first call, so it may be registered with an empty measure
		// set.
		if (!isRegistRequestError) {
			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			// 基本维度值
			dimensions.add("mediaType");// 是在线还是离线播放
			dimensions.add("videoFormat");// 播放的格式
			dimensions.add("sourceIdentity");// 视频地址来源
			dimensions.add("playerCore");// 播放核心
			// 特定维度
			dimensions.add("isSuccess");// 标识错误是否属于拨测成功
			dimensions.add("requestErrorCode");// 错误码
			dimensions.add("requestErrorMsg");// 错误信息
			// 业务维度
			dimensions.add("videoPlayType");// 播放类型
			dimensions.add("cdnIP");// cdnip
			dimensions.add("playWay");
			// 私有维度
			if (null != requestErrInfo.extInfoData && requestErrInfo.extInfoData.size() > 0) {
				dimensions.addAll(requestErrInfo.extInfoData.keySet());
			}

			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			// 扩展指标
			if (null != statisticsData.extStatisticsData && statisticsData.extStatisticsData.size() > 0) {
				measures.addAll(statisticsData.extStatisticsData.keySet());
			}
			// 注册报警信息
			UtProxy.getInstance().register("vpm", "requestService",measures,dimensions);
			isRegistRequestError = true;
		}
		UtProxy.getInstance().commit("vpm", "requestService",requestErrInfo.toMap(),statisticsData.toMap());
	}


	/**
	 * 播放错误的拨测数据
	 *
	 * @param playErrInfo    视频播放错误的信息
	 * @param statisticsData 播放错误的统计数据
	 * @param isPlaying      是否是在播放时发生的错误，这两个处理不同，如果是在播放中发生的错误需要注册playing
	 */
	public static void commitPlayErrInfoStatistics(MotuVideoPlayErrInfo playErrInfo, MotuVideoPlayErrStatisticsInfo statisticsData, Boolean isPlaying) {
		if (null == playErrInfo || null == isPlaying || null == statisticsData) {
			Logger.d("VPM", "VideoPlayErrInfo is null");
			return;
		}
		if (UtProxy.isIsUseAppMonitor()) {
			MotuVideoPlayerMonitor.commitPlayErrInfoStatistics(playErrInfo,statisticsData,isPlaying);
			return;
		}
		String monitorPoint;// 拨测点
		// && binds tighter than ||, so this reads: (playing and "playing" not yet registered) or
		// (not playing and "beforePlay" not yet registered). The two points share one dimension
		// list but keep separate flags, so each is registered on its own first call. isPlaying is
		// unboxed here; a null was already rejected above.
		if (isPlaying && !isRegistPlayingError || !isPlaying && !isRegistBeforePlayError) {// 在没有注册过的情况

			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			// 基本维度值
			dimensions.add("mediaType");// 是在线还是离线播放
			dimensions.add("videoFormat");// 播放的格式
			dimensions.add("sourceIdentity");// 视频地址来源
			dimensions.add("playerCore");// 播放核心
			// 特定维度
			dimensions.add("isSuccess");// 标识错误是否属于拨测成功
			dimensions.add("videoErrorCode");// 视频错误码
			dimensions.add("videoErrorMsg");// 视频错误时的文字描述
			// 业务维度
			dimensions.add("bussinessType");// 业务维度
			dimensions.add("playWay");// 播放方式
			dimensions.add("videoPlayType");// 播放类型
			dimensions.add("cdnIP");// cdnip
			dimensions.add("ccode");// ccode
			// 扩展维度
			if (null != playErrInfo.extInfoData && playErrInfo.extInfoData.size() > 0) {
				dimensions.addAll(playErrInfo.extInfoData.keySet());
			}
			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			// 扩展指标
			if (null != statisticsData.extStatisticsData && statisticsData.extStatisticsData.size() > 0) {
				measures.addAll(statisticsData.extStatisticsData.keySet());
			}
			// The monitor point name follows isPlaying, and only the flag for that point is set.
			if (isPlaying) {
				monitorPoint = "playing";
				if (!isRegistPlayingError) {
					UtProxy.getInstance().register("vpm", "playing",measures,dimensions);
					isRegistPlayingError = true;
				}
			} else {
				monitorPoint = "beforePlay";

				if (!isRegistBeforePlayError) {
					UtProxy.getInstance().register("vpm", "beforePlay",measures,dimensions);
					isRegistBeforePlayError = true;
				}
			}

		} else {
			// Both points may already be registered, in which case only the name of the point is
			// needed for the commit.
			if(isPlaying){
				monitorPoint = "playing";
			}else{
				monitorPoint = "beforePlay";
			}
		}
		UtProxy.getInstance().commit("vpm", monitorPoint, playErrInfo.toMap(),statisticsData.toMap());

	}


	/**
	 * 视频画面丢帧卡顿的统计数据
	 *
	 * @param baseInfo       公共统计信息
	 * @param statisticsData 统计数据内容
	 */
	public static void commitImpairmentStatistic(MotuMediaBase baseInfo, ImpairmentStatisticsInfo statisticsData) {

		if (null == baseInfo || null == statisticsData) {
			Logger.d("VPM", "commitImpairmentStatistic baseInfo or statisticsInfo is null");
			return;
		}
		if (UtProxy.isIsUseAppMonitor()) {
			MotuVideoPlayerMonitor.commitImpairmentStatistic(baseInfo, statisticsData);
			return;
		}
		// Dimensions come from baseInfo and measures from the two impairment fields, each extended
		// by the ext keys of the first call only.
		if (!isRegistImpairmentError) {
			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			// 基本维度值
			dimensions.add("videoFormat");// 播放的格式
			dimensions.add("mediaType");// 是在线还是离线播放
			dimensions.add("sourceIdentity");// 视频地址来源
			dimensions.add("playerCore");// 播放核心

			// 业务维度
			dimensions.add("ccode");
			// 扩展维度
			if (null != baseInfo.extInfoData && baseInfo.extInfoData.size() > 0) {
				dimensions.addAll(baseInfo.extInfoData.keySet());
			}

			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			// 特定指标
			measures.add("impairmentDuration");
			measures.add("impairmentInterval");
			// 扩展指标
			if (null != statisticsData.extStatisticsData && statisticsData.extStatisticsData.size() > 0) {
				measures.addAll(statisticsData.extStatisticsData.keySet());
			}
			// 注册卡顿信息
			UtProxy.getInstance().register("vpm", "impairment",measures,dimensions);

			isRegistImpairmentError = true;
		}
		// Dimension values come from baseInfo.toBaseMap, taken from the same object whose
		// extInfoData keys were registered above.
		UtProxy.getInstance().commit("vpm", "impairment",baseInfo.toBaseMap(),statisticsData.toMap());

	}

	/**
	 * 播放流畅度的统计数据
	 *
	 * @param fluentInfo     卡顿基本信息
	 * @param statisticsData 统计数据
	 */
	public static void commitFluentStatistic(FluentInfo fluentInfo, FluentStatisticsInfo statisticsData) {

		if (null == fluentInfo || null == statisticsData) {
			Logger.d("VPM", "commitFluentStatistic fluentInfo or statisticsInfo is null");
			return;
		}
		if (UtProxy.isIsUseAppMonitor()) {
			MotuVideoPlayerMonitor.commitFluentStatistic(fluentInfo, statisticsData);
			return;
		}
		// Registers the four base dimensions plus "playType" and the first call's ext keys, with
		// the two slice counts as fixed measures.
		if (!isRegistFluentError) {
			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			// 基本维度值
			dimensions.add("videoFormat");// 播放的格式
			dimensions.add("mediaType");// 是在线还是离线播放
			dimensions.add("sourceIdentity");// 视频地址来源
			dimensions.add("playerCore");// 播放核心

			// 业务维度
			dimensions.add("playType");
			// 扩展维度
			if (null != fluentInfo.extInfoData && fluentInfo.extInfoData.size() > 0) {
				dimensions.addAll(fluentInfo.extInfoData.keySet());
			}

			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			// 特定指标
			measures.add("playFluentSlices");
			measures.add("playSlices");
			// 扩展指标
			if (null != statisticsData.extStatisticsData && statisticsData.extStatisticsData.size() > 0) {
				measures.addAll(statisticsData.extStatisticsData.keySet());
			}
			// 注册卡顿信息
			UtProxy.getInstance().register("vpm", "fluent",measures,dimensions);

			isRegistFluentError = true;
		}
		UtProxy.getInstance().commit("vpm", "fluent",fluentInfo.toMap(),statisticsData.toMap());

	}


	/**
	 * 平滑切换的统计数据
	 *
	 * @param baseInfo       公共统计信息
	 * @param statisticsData 统计数据内容
	 */
	public static void commitSmoothSwitchStatistics(MotuMediaBase baseInfo, SmoothSwitchStatisticsInfo statisticsData) {

		if (null == baseInfo || null == statisticsData) {
			Logger.d("VPM", "commitSmoothSwitchStatistics baseInfo or statisticsInfo is null");
			return;
		}
		if (UtProxy.isIsUseAppMonitor()) {
			MotuVideoPlayerMonitor.commitSmoothSwitchStatistics(baseInfo, statisticsData);
			return;
		}
		// This point has no business dimension: only the four base dimensions plus the first
		// call's ext keys.
		if (!isRegistSmoothSwitchError) {
			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			// 基本维度值
			dimensions.add("videoFormat");// 播放的格式
			dimensions.add("mediaType");// 是在线还是离线播放
			dimensions.add("sourceIdentity");// 视频地址来源
			dimensions.add("playerCore");// 播放核心


			// 扩展维度
			if (null != baseInfo.extInfoData && baseInfo.extInfoData.size() > 0) {
				dimensions.addAll(baseInfo.extInfoData.keySet());
			}

			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			// 特定指标
			measures.add("smoothSwitchSuccess");
			measures.add("smoothSwitchCounts");
			// 扩展指标
			if (null != statisticsData.extStatisticsData && statisticsData.extStatisticsData.size() > 0) {
				measures.addAll(statisticsData.extStatisticsData.keySet());
			}
			// 注册平滑切换监控点
			UtProxy.getInstance().register("vpm", "smoothSwitch",measures,dimensions);
			isRegistSmoothSwitchError = true;
		}

		UtProxy.getInstance().commit("vpm", "smoothSwitch",baseInfo.toBaseMap(),statisticsData.toMap());

	}

	/**
	 * 一次视频播放的统计数据
	 *
	 * @param baseInfo          公共统计信息
	 * @param statisticsInfoMap 统计数据内容
	 */
	public static void commitPlayKeyStatistics(MotuMediaInfo baseInfo, MotuStatisticsInfo statisticsInfoMap) {
		if (null == baseInfo || null == statisticsInfoMap) {
			Logger.d("VPM", "commitPlayKeyStatistics baseInfo or statisticsInfo is null");
			return;
		}
		if (UtProxy.isIsUseAppMonitor()) {
			MotuVideoPlayerMonitor.commitPlayKeyStatistics(baseInfo, statisticsInfoMap);
			return;
		}
		// The largest declaration: 13 fixed dimensions and 19 fixed measures, plus the ext keys of
		// the first call.
		if (!isRegistOnePlayError) {
			// 值类型维度

			Set<String> dimensions = new LinkedHashSet<String>();
			// 基本信息
			dimensions.add("mediaType");// 在线还是离线
			dimensions.add("videoWidth");// 视频宽度
			dimensions.add("videoHeight");// 视频高度
			dimensions.add("videoCode");
			dimensions.add("screenSize");
			dimensions.add("videoFormat");
			dimensions.add("beforeDurationAdtype");// 片头广告类型
			dimensions.add("playType");// 播放类型
			dimensions.add("playWay");// 播放方式
			dimensions.add("videoProtocol");// 视频协议
			dimensions.add("sourceIdentity");

			dimensions.add("playerCore");
			dimensions.add("ccode");
			// 扩展维度
			if (null != baseInfo.extInfoData && baseInfo.extInfoData.size() > 0) {
				dimensions.addAll(baseInfo.extInfoData.keySet());
			}

			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			// 特定指标
			measures.add("adPlayDuration");// 一次视频播放过程中广告播放时长
			measures.add("videoPlayDuration");// 视频播放时长
			measures.add("bufferLatency");


			measures.add("videoFirstFrameDuration");// 视频第一帧显示时长
			measures.add("videoFrameRate");// 播放帧率
			measures.add("avgVideoBitrate");// 平均视频码率
			measures.add("avgKeyFrameSize");// 平均视频关键帧大小

			measures.add("impairmentFrequency");// 画面卡顿次数
			measures.add("impairmentDuration");// 画面卡顿时长
			measures.add("impairmentDegree");// 画面卡顿程度
			measures.add("duration");                // 视频时长
			measures.add("adUrlReqTime"); // 广告视频url请求到返回的时间间隔
			measures.add("adPlayerPrepare"); // 广告视频播放器prepare的时长
			measures.add("videoUrlReqTime");// 视频url请求到返回的时间间隔
			measures.add("videoPlayerPrepare");// 正常视频播放器prepare的时长
			measures.add("seekDuration");// 拖动的总耗时
			measures.add("cdnUrlReqDuration");// cdn url请求到返回的时间间隔
			measures.add("seekCount");// 拖动次数

			measures.add("videoLocalCacheSize");      // 本地视频缓存大小

			// 扩展指标
			if (null != statisticsInfoMap.extStatisticsData && statisticsInfoMap.extStatisticsData.size() > 0) {
				measures.addAll(statisticsInfoMap.extStatisticsData.keySet());
			}
			// 注册单次播放监控点
			UtProxy.getInstance().register("vpm", "onePlay",measures,dimensions);

			isRegistOnePlayError = true;
		}
		// baseInfo.toMap is used here, while impairment and smooth switch use toBaseMap.
		UtProxy.getInstance().commit("vpm", "onePlay",baseInfo.toMap(),statisticsInfoMap.toMap());
	}


	/**
	 * 日志上报
	 * @param data
	 */
	public static void commitOneChangeStatistics(Map<String, String> data /* 维度 */,  Map<String, Double> data2 /* 度量 */){
		// There is no Motu hand-off here; both maps go to UtProxy, which picks AppMonitor or the
		// fallback itself, so the flag below is set in both cases.
		if(data == null || data2 == null) {
			Logger.d("VPM", "commitOneChangeStatistics --> param is null.");
			return;
		}
		// The point is declared from the keys of the first call's maps; for example, a first call
		// with dimension keys {a, b} declares only those, and a later call that adds c is
		// committed without c ever being declared.
		if(!isRegistOneChange) {
			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			if (null != data && data.size() > 0) {
				dimensions.addAll(data.keySet());
			}

			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			if (null != data2 && data2.size() > 0) {
				measures.addAll(data2.keySet());
			}
			// 注册监控点
			UtProxy.getInstance().register("vpm", "oneChange",measures,dimensions);

			isRegistOneChange = true;
		}
		// data is the caller's own map; in the fallback path UtProxy.commit writes its ten fixed
		// keys into it.
		UtProxy.getInstance().commit("vpm", "oneChange",data,data2);
	}

	/**
	 * 心跳上报
	 * @param data
	 */
	public static void commitHeartBeatStatistics(Map<String, String> data /* 维度 */,  Map<String, Double> data2 /* 度量 */){
		if(data == null || data2 == null) {
			Logger.d("VPM", "commitHeartBeatStatistics --> param is null.");
			return;
		}
		// Same pattern as the change log, under "playHeartbeat": the point is declared once, from
		// the key sets of the first call.
		if(!isRegistHeartBeat) {
			// 值类型维度
			Set<String> dimensions = new LinkedHashSet<String>();
			if (null != data && data.size() > 0) {
				dimensions.addAll(data.keySet());
			}

			// 计数类型指标
			Set<String> measures = new LinkedHashSet<String>();
			if (null != data2 && data2.size() > 0) {
				measures.addAll(data2.keySet());
			}
			// 注册心跳监控点
			UtProxy.getInstance().register("vpm", "playHeartbeat",measures,dimensions);

			isRegistHeartBeat = true;
		}
		UtProxy.getInstance().commit("vpm", "playHeartbeat",data,data2);
	}

	/**
	 * Without AppMonitor every report counts as sampled, so callers that gate on this check send
	 * everything.
	 */
	public static boolean statCheckSampled(String module, String monitorPoint) {
		if (UtProxy.isIsUseAppMonitor()) {
			return AppMonitor.Stat.checkSampled(module, monitorPoint);
		} else {
			return true; // 无AppMonitor时不做采样
		}
	}

	/**
	 * Fallback: the error code and message become the dimensions "error_code" and "error_msg" with
	 * an empty measure map, and are committed through UtProxy under the given module and point,
	 * which adds its fixed keys as usual.
	 */
	public static void alarmCommitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
		if (UtProxy.isIsUseAppMonitor()) {
			AppMonitor.Alarm.commitFail(module, monitorPoint, errorCode, errorMsg);
		} else {
			Map<String, String> dimensions = new HashMap<String, String>();
			dimensions.put("error_code", errorCode);
			dimensions.put("error_msg", errorMsg);
			HashMap<String, Double>measures  = new HashMap<String, Double>();
			UtProxy.getInstance().commit(module, monitorPoint, dimensions, measures);
		}

	}
}
