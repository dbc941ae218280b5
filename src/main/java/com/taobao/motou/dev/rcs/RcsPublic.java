/*
 * Declares the remote-settings contract that RcsSetting implements, along with its callback
 * interfaces. Results arrive later through the callbacks, and in RcsSetting each boolean return
 * only reports whether the request packet could be sent.
 */
package com.taobao.motou.dev.rcs;

import com.taobao.motou.dev.model.DevSystemInfo;

public class RcsPublic {

    public interface RenameCallback {
        void onRename(String newName);
    }

    public interface MiracastStatusCallback{
        void onStatus(String status ,String ssid);
    }

    public interface SystemInfoCallback {
        void onGetSystemInfo(DevSystemInfo info);
    }

    public interface ISetting {
        static String RC_PACKAGE_NAME = "com.yunos.tv.yingshi.boutique";
        static String IMMERSIVE_CATEGORY_NAME = "immersive";

        /**
         * Interface fields are implicitly public static final; RcsSetting builds its IDC module
         * key from this name.
         */
        static String SETTING_KEY_NAME = "com.ali.ott.dongle.setting";

        //调节大小
        boolean adjustSize(int setting);
        //调节分辨率
        boolean adjustResolution(int setting);

        //改名
        boolean rename(String newName, RenameCallback callback);

        //重启
        boolean reboot();

        //重连
        boolean reconnect();

        //恢复出厂设置
        boolean factoryReset();

        //获取系统信息
        boolean getSysInfo(SystemInfoCallback callback);

        //网络自动检测
        boolean netDiagnosis();

        //启动miracast
        boolean startMiracast();

        //停止miracast
        boolean stopMiracast();

        //获取miracast状态
        boolean getMirastatus(MiracastStatusCallback callback);

        boolean isDevOnLine();
    }
}
