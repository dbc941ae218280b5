/*
 * Reports the feature's start and its close as control-click tracking events through the support
 * API, using the two event names defined below.
 */
package com.taobao.motou.common.occult;

import com.yunos.tvhelper.support.api.SupportApiBu;

/**
 * UT统计
 */
public class OccultUT {
    public static final String START_OCCULT = "start_occult";
    public static final String CLOSE_OCCULT = "close_occult";
    // 开启时统计
    public static void sendStartUT() {
        SupportApiBu.api().ut().ctrlClicked(START_OCCULT);
    }
    // 关闭时统计
    public static void sendCloseUT() {
        SupportApiBu.api().ut().ctrlClicked(CLOSE_OCCULT);
    }
}
