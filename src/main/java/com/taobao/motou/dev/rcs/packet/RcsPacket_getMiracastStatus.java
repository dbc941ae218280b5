/*
 * Outgoing getMiracastStatus request that sends no keys beyond the common ones.
 */
package com.taobao.motou.dev.rcs.packet;

/**
 * 请求获取Miracast开关状态
 */

public class RcsPacket_getMiracastStatus extends BaseRcsPacket {
    public RcsPacket_getMiracastStatus() {
        super("getMiracastStatus");
    }
}
