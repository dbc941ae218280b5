/*
 * Outgoing reboot request with no parameters. Only the common keys are sent, and its description
 * adds a fixed label.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * 电视重启
 */
public class RcsPacket_reboot extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_reboot() {
        super("reboot");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | type: reboot";
    }
}
