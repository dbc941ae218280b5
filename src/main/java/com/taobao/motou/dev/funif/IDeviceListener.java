/*
 * Listener for device-list changes, single additions and removals, search start, and simulated
 * search stop.
 */
package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DeviceClient;

public interface IDeviceListener {
  public void onDevsChanged();
  public void onDevAdded(DeviceClient client);
  public void onDevRemoved(DeviceClient client);
  public void onDevSearchStart();
  public void onSimulatedDevSearchStop();
}
