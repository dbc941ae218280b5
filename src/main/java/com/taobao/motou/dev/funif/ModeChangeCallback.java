package com.taobao.motou.dev.funif;

/**
 * Reports whether switching the elderly mode took effect.
 */
public interface ModeChangeCallback {

    /**
     * 设置老年模式是否成功
     *
     * @param isChange 结果消息
     */
    void onChange(boolean isChange);
}
