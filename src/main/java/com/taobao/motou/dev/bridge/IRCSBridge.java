/*
 * Declares a package-private contract for device commands that each return a boolean. It also
 * pairs register and unregister methods for system-info, rename and Miracast-status callbacks, and
 * holds three shared string constants.
 */
package com.taobao.motou.dev.bridge;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.funif.MiracastStatusCallback;

interface IRCSBridge {
    /**
     * Fields declared in an interface are implicitly public, static and final, so every
     * implementer sees these three values as fixed constants.
     */
    public String RC_PACKAGE_NAME = "com.yunos.tv.yingshi.boutique";
    public String SETTING_KEY_NAME = "com.ali.ott.dongle.setting";
    public String IMMERSIVE_CATEGORY_NAME = "immersive";

    boolean getSysInfo();

    boolean isDevOnLine();

    boolean adjustResolution(int resolution);

    boolean rename(String newDeviceName);

    boolean reboot();

    boolean factoryReset();

    boolean reconnect();

    boolean adjustSize(int size);

    boolean getMiracastStatus();

    boolean startMiracast();

    boolean stopMiracast();

    void registerSystemInfoCallback(DevInfocallback callback);

    void unregisterSystemInfoCallback(DevInfocallback callback);

    void registerRenameCallback(DevRenameCallback callback);

    void unregisterRenameCallback(DevRenameCallback callback);

    void registerMiracastStatusCallback(MiracastStatusCallback callback);

    void unregisterMiracastStatusCallback(MiracastStatusCallback callback);
}
