package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.DmrDevice;

/**
 * Renderers found, changed or gone; onError when a renderer that answered cannot be described.
 */
public interface DeviceObserver {
    void onAdded(DmrDevice device);

    void onUpdate(DmrDevice device);

    void onRemove(DmrDevice device);

    /**
     * Gives only the udn, since no DmrDevice could be built.
     */
    void onError(String udn, int errorCode);
}
