package com.youku.dlnadmc.callback;

/**
 * Result of a DLNA action on the renderer with this udn.
 */
public interface DlnaActionCallback {
    void onSucceed(String udn);

    /**
     * udn names the renderer the failed action was sent to.
     */
    void onFail(String udn, int errorCode);
}
