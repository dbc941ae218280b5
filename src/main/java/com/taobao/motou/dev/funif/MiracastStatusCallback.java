package com.taobao.motou.dev.funif;

/**
 * Miracast status of a device, reported together with a key.
 */
public interface MiracastStatusCallback {

    /**
     * 得到设备三屏互动状态
     *
     * @param currrent 当前状态
     */
    void onStatus(String currrent,String key);
}
