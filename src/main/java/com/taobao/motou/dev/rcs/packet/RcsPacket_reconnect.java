/*
 * Outgoing reconnect request with no parameters. Only the common keys are sent, and its
 * description adds a fixed label.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * 手机和设备重连
 */
public class RcsPacket_reconnect extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_reconnect() {
        super("reconnect");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | type: reconnect";
    }
}
