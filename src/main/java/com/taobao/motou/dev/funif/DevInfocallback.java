/*
 * Callback interface that hands a device's parsed system information to its caller.
 */
package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DevSystemInfo;

public interface DevInfocallback {
    void onGetSystemInfo(DevSystemInfo devSystemInfo);
}
