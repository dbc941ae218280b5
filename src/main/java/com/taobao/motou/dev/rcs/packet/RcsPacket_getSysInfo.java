/*
 * Outgoing getSysInfo request with no parameters. Its reply is decoded by the result class that
 * the factory maps to sysInfo.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * 请求获取设备的系统信息
 */
public class RcsPacket_getSysInfo extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_getSysInfo() {
        super("getSysInfo");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | type: getSysInfo";
    }
}
