/*
 * Receives an ARTStatusInfo snapshot; there is no failure method.
 */
package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.ARTStatusInfo;

public interface ARTStatusInfoCallback {
    void onSucceed(ARTStatusInfo artStatusInfo);
}
