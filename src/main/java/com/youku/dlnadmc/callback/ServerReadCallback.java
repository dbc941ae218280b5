package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.ServerDataBlock;

/**
 * The HTTP server reads at most maxLength bytes of an open handle; a block of length 0 ends the
 * file.
 */
public interface ServerReadCallback {
    void onError(String handle, int errorCode);

    /**
     * Return a length of at most maxLength; data may be longer than length.
     */
    ServerDataBlock onSuccess(String handle, long maxLength);
}
