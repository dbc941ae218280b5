/*
 * Fetches playback info for a video from the UPS service through GetUps and hands the result to an
 * OnVideoRequestListener. The constructor builds one GetUps with retry timeouts read from remote
 * config. Each getVideoUrl call then fills in an anti-theft-chain parameter, host, request IP and
 * UPS type before starting the request. The asynchronous result goes through checkResult, which
 * sorts it into one failure case or success. Every listener callback is posted through
 * MainThreadExecutor.
 */
package com.youku.playerservice.data.request.service;

import android.content.Context;
import android.text.TextUtils;

import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.OnVideoRequestListener;
import com.youku.playerservice.data.request.UpsProxyInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.proxy.UtProxy;
import com.youku.playerservice.util.MainThreadExecutor;
import com.youku.playerservice.util.OrangeUtil;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.SessionUnitil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.upsplayer.GetUps;
import com.youku.upsplayer.IVideoInfoCallBack;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.AntiTheftChainUtLogType;
import com.youku.upsplayer.module.PlayError;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;
import com.youku.upsplayer.util.AntiTheftChainUtUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UpsService {
	
	private static final String TAG = "UpsService";
	/**
	 * One GetUps instance is shared by every request from this service, so the host, type and
	 * anti-theft parameter set in getVideoUrl override those of the previous call.
	 */
	private GetUps mUps;
	private PlayTimeTrack mPlayTimeTrack;
	private String mLang;
	private PlayerConfig mPlayerConfig;
    private Context mContext;

	boolean mUseH265 = false;
    boolean mDisableCache = true;
	
    /**
     * 通过这个方法传入特定的PlayerConfig
     * @param context
     * @param playerConfig
     * @param playTimeTrack
     */
	public UpsService(Context context, PlayerConfig playerConfig, PlayTimeTrack playTimeTrack, UpsProxyInfo upsProxyInfo) {
		this.mContext = context;
		
		// The timeouts come from getTimeOut, which may return null when the remote config value is
		// missing or malformed.
		mUps = new GetUps(mContext, new NewHttpTask(mContext, getTimeOut(), upsProxyInfo));
		// The anti-theft parameter starts out null and is only filled in per request by
		// getVideoUrl.
		mUps.setAntiTheftChainParam(null);
		this.mPlayTimeTrack = playTimeTrack;
		this.mPlayerConfig = playerConfig;
	}
	
	/**
	 * Same as the main constructor, but with a default PlayerConfig, so host, request IP and UPS
	 * type fall back to its defaults.
	 */
	@Deprecated
	public UpsService(Context context, PlayTimeTrack playTimeTrack, UpsProxyInfo upsProxyInfo) {
		this.mContext = context;
		
		mUps = new GetUps(mContext, new NewHttpTask(mContext, getTimeOut(), upsProxyInfo));
		mUps.setAntiTheftChainParam(null);
		this.mPlayTimeTrack = playTimeTrack;
		this.mPlayerConfig = new PlayerConfig();
	}

	/**
	 * These flags are only stored here; getVideoUrl and checkResult do not read them.
	 */
	public void setParam(boolean useH265, boolean disableCache) {
		mUseH265 = useH265;
		mDisableCache = disableCache;
	}
    
    /**
     * Parses the comma-separated "ups_retry" config into one int per entry, for example the
     * default "5000,30000" gives {5000, 30000}.
     */
    private int[] getTimeOut() {
        String upsRetry = 
                OrangeConfigProxy.getInstance().getConfig("player_network_ups", 
                        "ups_retry", "5000,30000");

        // An empty config value falls through to return null rather than an empty array.
        if(!TextUtils.isEmpty(upsRetry)){
            Logger.d(TAG, "getTimeOut "+upsRetry);
            String[] strTimeOut=upsRetry.split(",");
            
            if(strTimeOut.length>0){
                int[] timeOut=new int[strTimeOut.length];
                
                for (int i=0;i<strTimeOut.length;i++){
                    // Any entry that is missing or not a number makes the whole result null, for
                    // example "5000,,30000" fails on the empty middle entry.
                    if(strTimeOut[i]==null){
                        return null;
                    }
                    try{
                        Integer d= Integer.valueOf(strTimeOut[i]);
                        timeOut[i]=d;
                    }catch(Exception e){
                        Logger.e(TAG, e.toString());
                        return null;
                    }
                    
                }

                return timeOut;
            }
        }
        return null;
    }
    
    /**
     * Returns at once with no callback when sdkVideoInfo is null, so the listener is never told in
     * that case.
     */
    public void getVideoUrl(PlayVideoInfo videoInfo, Map<String, String> oauthMap, NetworkParameter param, final SdkVideoInfo sdkVideoInfo, final OnVideoRequestListener callBack, String preloadType) {
    	Logger.d(TAG, "getVideoUrl");
        if(sdkVideoInfo==null){
        	Logger.e(TAG, "empty sdkvideoinfo");
            return;
        }
    	
    	// The request language is remembered in mLang for this service.
    	mLang=videoInfo.language;
        
        // The anti-theft parameter receives the raw utid. Only after that is videoInfo.utid
        // URL-encoded for the request itself, so this order keeps the parameter un-encoded.
        AntiTheftChainParam antiTheftChainParam = new AntiTheftChainParam();
        antiTheftChainParam.setVid(videoInfo.vid);
        antiTheftChainParam.setServerEnv(0);//0:ol;1:pre;2:test;
        antiTheftChainParam.setContext(mContext);
        antiTheftChainParam.setClientTs(videoInfo.client_ts);
		antiTheftChainParam.setAntiTheftChainClientType(AntiTheftChainClientType.Internal);
		antiTheftChainParam.setCcode(videoInfo.ccode);
		antiTheftChainParam.setClientIP(videoInfo.client_ip);
		antiTheftChainParam.setUtid(videoInfo.utid);
		videoInfo.utid = PlayerUtil.urlEncoder(videoInfo.utid); 
        
        // The domain from getDomain prefers the remote config value over PlayerConfig.
        mUps.setHost(getDomain());
        mUps.setReqHost(mPlayerConfig.getUpsReqHost());
        mUps.setReqIp(mPlayerConfig.getUpsReqIP());
        int upsType = mPlayerConfig.getUpsType();
        // 强制使用新ups
        if (videoInfo.upsInterfaceVersion == 2) {
			// A request asking for interface version 2 overrides the UPS type from PlayerConfig.
			upsType = 2;
		}
        mUps.setUpsType(upsType);
        mUps.setAntiTheftChainParam(antiTheftChainParam);
        TLogUtil.playLog("ups getVideoUrl");
		
        Map<String, String> requestMap = new HashMap<String, String>();
        
    	// The master playlist flags are sent only when OrangeUtil enables TS; otherwise the extra
    	// request map stays empty.
    	if(OrangeUtil.enableTs()){
    		requestMap.put("master_m3u8", "1");//m3u8
    		requestMap.put("extag", URLEncoder.encode("EXT-X-PRIVINF"));//m3u8
    	}
    	
        // The callback runs checkResult with the caller's SdkVideoInfo and preload type captured
        // from this call.
        mUps.getUrlInfo(videoInfo,requestMap, oauthMap, param, new IVideoInfoCallBack() {
			
			@Override
			public void onGetVideoInfoResult(VideoInfo videoInfo, ConnectStat connectStat) {
				checkResult(sdkVideoInfo, videoInfo, connectStat, callBack, preloadType);
			}
		});
    }
    
    /**
     * Classifies a UPS response and reports exactly one onFailed or onSuccess. The checks run in
     * order: no ConnectStat, connection failure, null VideoInfo, server error, missing stream,
     * then success.
     */
    private void checkResult(final SdkVideoInfo sdkVideoInfo, final VideoInfo videoInfo, final ConnectStat stat, final OnVideoRequestListener callBack, String preloadType) {

    	//统计使用
    	if (stat != null) {
    		// The anti-theft stats are copied before anything else, so antiTheftChainLog below can
    		// include them.
    		sdkVideoInfo.antiTheaftBean = stat.utMsg;
    	}
    	
   	 	// Only "history_preload" and "lianbo_preload" requests are logged here, and this happens
   	 	// before any error check.
   	 	if ( "history_preload".equals(preloadType) ||  "lianbo_preload".equals(preloadType)) {
   	 		antiTheftChainLog(sdkVideoInfo, "upsGetVideoInfo", preloadType);
   	 	}
    	
    	
    	Logger.d(TAG, "checkResult");
        VideoRequestError error = null;
        // Request timing ends on every response, including the failures reported below.
        if (mPlayTimeTrack != null) {
            mPlayTimeTrack.onEndReqUps();
        }
        
        // A missing ConnectStat is reported with HTTP status 101 and no connect stat attached.
        if (stat == null) {
            
            error = new VideoRequestError(sdkVideoInfo);
            error.setHttpStatus(101);
            reportError(callBack, error);
            return;
        }
        if (!stat.connect_success) {
            
            error = new VideoRequestError(sdkVideoInfo);
            error.setHttpStatus(stat.response_code);
            error.setErrorCode(stat.response_code);
            error.setErrorMsg(stat.errMsg);
            error.setConnectStat(stat);
            reportError(callBack, error);
            return;
        }
        // If videoInfo is null after a successful connection, it is reported as a failure below.
        if (videoInfo != null) {
        	// The raw UPS data is kept only when a VideoInfo was parsed.
        	sdkVideoInfo.setUpsRawData(stat.rawUpsData);
        }
        
        /** 统计反盗链数据，取值 **/
        if(stat.utMsg != null && stat.utMsg.isCkeyError == true){
        	/** ups反馈ckeyerror时，上报log **/
        	AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.CKEYERROR, stat.utMsg);
        }
        
        if (videoInfo == null) {
            error = new VideoRequestError(sdkVideoInfo);
            error.setHttpStatus(stat.response_code);
            error.setConnectStat(stat);
            reportError(callBack, error);
            return;
        }
        
        
        // Code -2004 is not treated as an error here and goes on to the stream check.
        if (videoInfo.getError() != null && videoInfo.getError().code != 	-2004) {
            PlayError playError = videoInfo.getError();
            sdkVideoInfo.setErrorDesc(playError.note);
            error = new VideoRequestError(sdkVideoInfo);
            error.setHttpStatus(stat.response_code);
            error.setErrorCode(playError.code);
            error.setErrorInfo(playError.note);
            error.setConnectStat(stat);
            // Even on a server error, the VideoInfo is applied to sdkVideoInfo before the failure
            // is posted.
            sdkVideoInfo.setUPSVideoInfo(mContext, videoInfo);
            Logger.d(TAG, "server err: " + playError.code);
            Logger.d(TAG, "note " + playError.note);
            reportError(callBack, error);
            return;
        }
        
        // A response without a stream fails with error code 28001.
        if (videoInfo !=null && videoInfo.getStream() == null) {
            error = new VideoRequestError(sdkVideoInfo);
            error.setHttpStatus(stat.response_code);
            error.setErrorCode(28001);
            error.setErrorMsg("UPS\u8fd4\u56de\u4fe1\u606f\u8282\u70b9\u5f02\u5e38\u5bfc\u81f4\u89e3\u6790\u4e0d\u5230\u64ad\u653e\u5730\u5740");
            error.setConnectStat(stat);
            reportError(callBack, error);
            return;
        }

     // update in main thread.
        new MainThreadExecutor().executeAtOnce(new Runnable() {
			
			@Override
			public void run() {
				// The VideoInfo is applied to sdkVideoInfo inside the posted task, so it is only
				// updated when a listener exists.
				if (callBack != null) {
		            Logger.d(TAG, "ups to main thread");
		            sdkVideoInfo.setUPSVideoInfo(mContext, videoInfo);
		            callBack.onSuccess(sdkVideoInfo);
		        }
			}
		});
		
		//upadate ups stat
		new MainThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				// onStat is delivered only on this success path; the failure paths carry the stat
				// through setConnectStat on the error instead.
				if (callBack != null) {
					callBack.onStat(stat);
		        }
			}
		});

    }
    
    /**
     * Posts the failure through MainThreadExecutor.execute, the same method used for the stat
     * update, and logs the error code even when there is no listener.
     */
    private void reportError(final OnVideoRequestListener callBack, final VideoRequestError error) {
		// update in main thread.
		new MainThreadExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				TLogUtil.playLog("report ups err: " + error.getErrorCode());
				if (callBack != null) {
			            callBack.onFailed(error);
			        }
				
			}
		});
		
    }
    
    /**
     * Uses the "ups_domain" config when it is non-empty and otherwise falls back to PlayerConfig's
     * UPS domain host.
     */
    protected String getDomain() {
    	String domain = OrangeConfigProxy.getInstance().getConfig("player_network_ups", "ups_domain", null);
	    if(TextUtils.isEmpty(domain)){
	    	return mPlayerConfig.getUpsDomainHost();
	    }
	    return domain;
    }
    
    
    /**
     * 反盗链上报
     * @param args1 使用时机
     */
    private void antiTheftChainLog(SdkVideoInfo sdkVideoInfo, String args1, String preloadType) {
    	// args1 becomes the event name of the custom stats event sent below.
    	Logger.d(TAG, "antiTheftChainLog--->arg1:" + args1 + ",preloadType:" + preloadType);
    	if (sdkVideoInfo != null) {
        	
        	Map<String, String> maps = new HashMap<String, String>();
        	maps.put("preloadType", preloadType);
            // When antiTheaftBean is null, formMap adds nothing and the event carries only
            // preloadType.
            formMap(maps,sdkVideoInfo.antiTheaftBean, sdkVideoInfo.getVid());
            UtProxy.getInstance().sendCustomEvent(null, "", args1, SessionUnitil.playEvent_session, 0L, maps);

            AntiTheftChainUtUtil.utlog(AntiTheftChainClientType.Internal, AntiTheftChainUtLogType.VODSTART,sdkVideoInfo.antiTheaftBean); //上报log
        }
    	
    }
    
    
    /**
     * Values are built as "" + field, so null fields show up as the text "null", and client_id is
     * set to "null" explicitly.
     */
    private static void formMap(Map<String, String> maps, UtAntiTheaftBean utBean, String vid){
    	if(utBean != null){
    		maps.put("utdid", "" + utBean.utid);
    		maps.put("psid", "" + utBean.psid);
    		maps.put("ups_client_netip", "" + utBean.upsClientNetip);
    		maps.put("ckey", "" + utBean.ckey);
    		maps.put("vid", "" + vid);
    		maps.put("title", "" + utBean.title);
    		maps.put("log_type","3"); // 3播放
    		maps.put("ccode", "" + utBean.ccode);
    		maps.put("uid", "" + utBean.uid);
    		maps.put("vip", "" + utBean.vip);
    		// error_msg is added only for a ckey error that has a message.
    		if(utBean.isCkeyError && utBean.ckeyErrorMsg != null){
    			maps.put("error_msg", utBean.ckeyErrorMsg);
    		}
    		if(utBean.clientid != null) {
    			maps.put("client_id", "" + utBean.clientid);
    		}else{
    			maps.put("client_id", "null");
    		}
    	}
    }
}
