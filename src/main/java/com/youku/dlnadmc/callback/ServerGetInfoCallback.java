package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.ServerFileInfo;

/**
 * The HTTP server asks for the file behind a URL suffix of a virtual dir.
 */
public interface ServerGetInfoCallback {
    void onError(String urlSuffix, int errorCode);

    /**
     * urlSuffix is the path below a dir added with httpServerAddVirtualDir.
     */
    ServerFileInfo onSuccess(String urlSuffix);
}
