/*
 * Answers getMute with the renderer's mute flag, or an error code.
 */
package com.youku.dlnadmc.callback;

public interface DlnaMuteCallback {
    void onSucceed(String udn, boolean mute);

    void onFail(String udn, int errorCode);
}
