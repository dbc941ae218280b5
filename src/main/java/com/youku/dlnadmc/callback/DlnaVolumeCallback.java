/*
 * Answers getVolume with the renderer's volume, or an error code.
 */
package com.youku.dlnadmc.callback;

public interface DlnaVolumeCallback {
    void onSucceed(String udn, int volume);

    void onFail(String udn, int errorCode);
}
