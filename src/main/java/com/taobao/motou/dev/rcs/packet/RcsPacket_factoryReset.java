/*
 * Outgoing factoryReset request with no parameters. Only the common category, messageType and
 * requestId keys are sent, and its description adds a fixed label.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * 电视恢复出厂设置
 */

public class RcsPacket_factoryReset extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_factoryReset() {
        super("factoryReset");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | type: factoryReset";
    }
}
