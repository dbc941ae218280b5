package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.PlayStatus;

/**
 * Play status of the tracked renderer, delivered on the main thread.
 */
public interface TrackPlayStatusCallback {
    /**
     * Runs on the main thread, so it must not block.
     */
    void onTrackPlayStatus(String udn, PlayStatus playStatus);

    void onTrackError(String udn, int errorCode);
}
