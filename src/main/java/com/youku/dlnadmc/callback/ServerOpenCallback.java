package com.youku.dlnadmc.callback;

/**
 * The HTTP server opens the file behind a URL suffix; the returned handle is passed to read and
 * close, empty means not found.
 */
public interface ServerOpenCallback {
    void onError(String urlSuffix, int errorCode);

    String onSuccess(String urlSuffix);
}
