package com.taobao.motou.dev.funif;

/**
 * Reports the current hidden status as a string.
 */
public interface OccultStatusCallback {

    /**
     * 得到当前的隐身状态
     *
     * @param currrent 当前状态
     */
    void onStatus(String currrent);
}
