/*
 * The HTTP server closing an opened handle; onSuccess answers with an int.
 */
package com.youku.dlnadmc.callback;

public interface ServerCloseCallback {
    void onError(String handle, int errorCode);

    int onSuccess(String handle);
}
