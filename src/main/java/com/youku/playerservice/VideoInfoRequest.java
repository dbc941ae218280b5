/*
 * Contract for a one-shot video info request: a Factory makes one per video, request starts it,
 * and the Callback receives a result, a failure or connection stats.
 */
package com.youku.playerservice;

import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.upsplayer.data.ConnectStat;

public interface VideoInfoRequest {
    public interface Factory {
        VideoInfoRequest createVideoInfoRequest(PlayVideoInfo videoInfo);
    }

    public interface Callback {
        void onSuccess(SdkVideoInfo video);

        void onFailure(VideoRequestError error);

        void onStat(ConnectStat stat);
    }

    void setSupportSubtitle(boolean supportSubtitle);

    void request(PlayVideoInfo mPlayVideoInfo, Callback callback);

    PlayVideoInfo getPlayVideoInfo();

    void cancel();
}
