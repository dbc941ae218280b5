/*
 * Static helpers that report mirroring events through SupportApiBu's ut interface. Start and close
 * taps are sent as control clicks, the page exposure is sent with empty properties, and page
 * opening is sent as a click named by the caller.
 */
package com.taobao.motou.common.miracast;

import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

public class MiracastUT {

    public static final String OPEN_FROM_USER = "tool_miracast";
    public static final String OPEN_FROM_MORE = "more_miracast";
    public static final String CLOSE_MIRACAST = "close_miracast";
    public static final String MIRACAST_PAGE = "miracast_page";
    public static final String START_MIRACAST = "start_miracast";


    public static void sendStartUT() {
        SupportApiBu.api().ut().ctrlClicked(START_MIRACAST);
    }

    public static void sendCloseUT() {
        SupportApiBu.api().ut().ctrlClicked(CLOSE_MIRACAST);
    }

    public static void sendExposureUT() {
        SupportApiBu.api().ut().commitExposureEvt(MIRACAST_PAGE, new Properties());
    }

    /**
     * from becomes the control name; OPEN_FROM_USER and OPEN_FROM_MORE are the constants defined
     * for it.
     */
    public static void sentOpenPageUT(String from) {
        SupportApiBu.api().ut().ctrlClicked(from);
    }
}
