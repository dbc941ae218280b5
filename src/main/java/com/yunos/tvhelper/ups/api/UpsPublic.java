/*
 * Turns a PlayVideoInfo into an SdkVideoInfo, sends it through a new OnlineVideoRequest, and
 * passes success or failure back to the caller's callback through the superclass helpers. The
 * constructor also writes static Profile fields, which every instance shares. request records the
 * PlayVideoInfo so that getPlayVideoInfo returns the most recent one.
 */
package com.yunos.tvhelper.ups.api;

import android.content.Context;
import android.text.TextUtils;

import com.youku.httpcommunication.Profile;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.UpsVideoInfoRequest;
import com.youku.playerservice.VideoInfoRequest;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.OnVideoRequestListener;
import com.youku.playerservice.data.request.OnlineVideoRequest;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.upsplayer.data.ConnectStat;

import java.util.Map;

public class UpsPublic {
    public interface UpsRequestListener {
        void onVideoUrlInfo(SdkVideoInfo sdkVideoInfo);

        void onVideoInfoFail(VideoRequestError error);
    }

    /**
     * Each constant holds a display label, a definition key and a quality code. The codes do not
     * follow declaration order (HD3 is 4 and LC is 5, and none uses 3), so match on mQuality
     * rather than ordinal().
     */
    public enum Definition {
        HD2("超清", "hd2", 0),
        HD("高清", "mp4hd", 1),
        SD("标清", "flvhd", 2),
        LC("流畅", "3gphd", 5),
        HD3("1080p", "hd3", 4);

        public String mDefinition;
        public int mQuality;
        public String mDefinitionKey;

        private Definition(String definition, String definitionKey, int qulity) {
            mDefinition = definition;
            mQuality = qulity;
            mDefinitionKey = definitionKey;
        }
    }

    public static class VideoUrlInfoRequst extends UpsVideoInfoRequest {
        private Context mContext;
        private PlayerConfig mPlayerConfig;
        private PlayTimeTrack mTrack;
        private int mDrmType;

        private PlayVideoInfo mPlayVideoInfo;

        public VideoUrlInfoRequst(Context context, PlayerConfig config,
                PlayTimeTrack trak, int drmType) {
            super(context, config, trak);
            mContext = context;
            mTrack = trak;
            mPlayerConfig = config;
            mDrmType = drmType;

            // These are static, so each new instance overwrites the context and user agent seen by
            // everything else that reads Profile.
            Profile.mContext = context;
            Profile.User_Agent = "magic";
        }

        @Override
        public void request(final PlayVideoInfo playVideoInfo, final VideoInfoRequest.Callback callback) {
            // Each call replaces the stored value, so with overlapping requests it holds the
            // latest one.
            mPlayVideoInfo = playVideoInfo;
            OnlineVideoRequest request = new OnlineVideoRequest(mContext, mPlayerConfig, mTrack);
            SdkVideoInfo sdkVideoInfo = new SdkVideoInfo(mPlayVideoInfo);
            sdkVideoInfo.setPlayTimeTrack(mTrack);
            sdkVideoInfo.setSkipHeadTail(true);
            // A null or empty src is not copied, so SdkVideoInfo keeps whatever value it got from
            // the PlayVideoInfo constructor.
            if (!TextUtils.isEmpty(playVideoInfo.src)) {
                sdkVideoInfo.setSrc(playVideoInfo.src);
            }
            sdkVideoInfo.setPlayType("net");
            sdkVideoInfo.setCCode("01010301");
            sdkVideoInfo.setDrmType(mDrmType);
            Map<String, String> adMap = playVideoInfo.adMap;
            // When noAdv is true the ad map is not attached, even if adMap is set.
            if (!playVideoInfo.noAdv) {
                request.setAdMap(adMap);
            }
            // Both outcomes are forwarded with the original playVideoInfo and callback, and onStat
            // events are dropped.
            request.requestVideo(sdkVideoInfo, "normal_load", new OnVideoRequestListener() {

                @Override
                public void onSuccess(SdkVideoInfo sdkVideoInfo) {
                    onCallbackSuccess(sdkVideoInfo, playVideoInfo, callback);
                }

                @Override
                public void onStat(ConnectStat stat) {

                }

                @Override
                public void onFailed(VideoRequestError error) {
                    onCallbackFailed(error, playVideoInfo, callback);
                }

            });
        }

        @Override
        public PlayVideoInfo getPlayVideoInfo() {
            // Null until request has run.
            return mPlayVideoInfo;
        }

    }
}
