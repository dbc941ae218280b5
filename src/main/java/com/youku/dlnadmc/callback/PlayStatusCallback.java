/*
 * Answers getPlayStatus with one PlayStatus of the renderer, or an error.
 */
package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.PlayStatus;

public interface PlayStatusCallback {
    void onSucceed(String udn, PlayStatus playStatus);

    void onFail(String udn, int errorCode);
}
