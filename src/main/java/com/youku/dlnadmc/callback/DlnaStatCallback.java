package com.youku.dlnadmc.callback;

/**
 * Statistics of the DLNA core: the udn, the device version and "key=value" lines.
 */
public interface DlnaStatCallback {
    /**
     * msg holds several key=value lines; split it on line breaks to read it.
     */
    void onSucceed(String udn, String version, String msg);

    void onFail(String udn, int errorCode);
}
