/*
 * A lazily created, process-wide singleton that chooses which host/port strategy serves tnet
 * traffic, based on the SampleSipListener switches. It then forwards business responses to the
 * strategy chosen most recently. Responses are dropped until getTnetHostPortStrategy has picked a
 * strategy, and whenever both switches are off. Each strategy instance is built once and reused on
 * later selections.
 */
package com.alibaba.analytics.core.sip;

import com.alibaba.analytics.core.sync.BizResponse;
import com.alibaba.analytics.core.sync.ITnetHostPortStrategy;

public class TnetSipManager {

    private static TnetSipManager instance;
    private TnetDefaultSipHostPortStrategy sipStrategy;
    private TnetAmdcSipHostPortStrategy amdcSipStrategy;
    private ITnetHostPortStrategy tnetHostPortStrategy;
    /**
     * Set on every getTnetHostPortStrategy call so that it matches the strategy just selected.
     */
    private int sipSampleType = 0; // 0:tnet 1:sip 2:amdc sip
    /**
     * Stays -1 until setSipCount is called from inside this package.
     */
    private int sipCount = -1;

    // 静态的使用采样的 tnet 域名和端口
    public static final String TAG_STATIC_TNET_HOST_PORT = "utanalytics_static_tnet_host_port";

    public synchronized static TnetSipManager getInstance() {
        if (instance == null) {
            instance = new TnetSipManager();
        }
        return instance;
    }

    public void init() {
        SampleSipListener.getInstance().init();
    }

    /**
     * 将响应交给当前使用的策略处理
     */
    public void response(BizResponse bizResponse) {
        if (bizResponse == null) {
            return;
        }
        if (tnetHostPortStrategy != null) {
            tnetHostPortStrategy.response(bizResponse);
        }
    }

    /**
     * 根据采样开关选择策略，都未开启时返回 null
     */
    public ITnetHostPortStrategy getTnetHostPortStrategy() {
        // The AMDC switch is checked first, so AMDC wins when both switches are on.
        if (SampleSipListener.getInstance().isAmdcSipEnable()) {
            if (amdcSipStrategy == null) {
                amdcSipStrategy = new TnetAmdcSipHostPortStrategy();
            }
            sipSampleType = 2;
            tnetHostPortStrategy = amdcSipStrategy;
            return amdcSipStrategy;
        } else if (SampleSipListener.getInstance().isSipEnable()) {
            if (sipStrategy == null) {
                sipStrategy = new TnetDefaultSipHostPortStrategy();
            }
            sipSampleType = 1;
            tnetHostPortStrategy = sipStrategy;
            return sipStrategy;
        }
        // Clearing the current strategy turns later response calls into no-ops until a switch is
        // turned on.
        sipSampleType = 0;
        tnetHostPortStrategy = null;
        return null;
    }

    public int getSipSampleType() {
        return sipSampleType;
    }

    public int getSipCount() {
        return sipCount;
    }

    void setSipCount(int sipCount) {
        this.sipCount = sipCount;
    }

    /**
     * Returns 0 only until the AMDC strategy is first selected. After that it keeps reading that
     * instance, even if a later selection falls back.
     */
    public int getAmdcSipNumber() {
        if (amdcSipStrategy != null) {
            return amdcSipStrategy.getAmdcSipNumber();
        }
        return 0;
    }
}
