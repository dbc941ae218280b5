/*
 * Listener for a device player's status and position updates, keyed by device UUID.
 */
package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.PlayerStatus;

public interface IDevicePlayerListener {
    void onStatusUpdate(String devuuid, PlayerStatus status);
    void onPositionUpdate(String devuuid, int position, int duration);
}
