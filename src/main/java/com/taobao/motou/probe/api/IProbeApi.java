package com.taobao.motou.probe.api;

import java.util.List;

/**
 * Contract of the probe bundle; callers reach it through ProbeApiBu.api(), which resolves the
 * bundle by class name.
 */
public interface IProbeApi {
    /**
     * 启动探测线程
     * @param devName 要搜索的设备
     * @return
     */
    boolean startDetect(String devName, int timeout, int interval, boolean doDeviceFound, ProbePublic.IProbeResultListener callback);

    /**
     * 停止探测工作
     * @return
     */
    boolean stopDetect();

    /**
     * 发送单播数据
     * @param devIp
     * @param msg 需要发送的数据, 如果数据有空格，请对数据进行url encode
     * @return
     */
    boolean sendSingleMsg(String devIp, String msg);

    /**
     * 获取探测到的设备列表
     * @return 设备列表
     */
    List<ProbePublic.Device> getDetectedDevices();

    /**
     * 检查是否需要弹出portal页面
     * @return
     */
    boolean checkWhetherNeedDoPortal();
}
