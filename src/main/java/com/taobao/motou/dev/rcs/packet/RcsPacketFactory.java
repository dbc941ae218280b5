/*
 * Maps the message type of a received packet to an empty result packet, ready for decode.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class RcsPacketFactory {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * 创建收的包
     */
    static public BaseRcsPacket createRecvPacket(String msgType) {
        BaseRcsPacket ret = null;

        // msgType must be a non-empty string. Names are compared without regard to case, so
        // "SYSINFO" also matches.
        AssertEx.logic(StrUtil.isValidStr(msgType));

        // Each branch pairs one response type with its result class. An unknown type leaves ret
        // null, so callers must check for null before decoding.
        if (msgType.equalsIgnoreCase("sysInfo")) {
            ret = new RcsPacket_getSysInfoResult();
        } else if (msgType.equalsIgnoreCase("reName_resp")) {
            ret = new RcsPacket_renameResult();
        } else if (msgType.equalsIgnoreCase("getMiracastStatus_resp")) {
            ret = new RcsPacket_getMiracastStatusResult();
        }

        return ret;
    }
}
