/*
 * Carries a key code and a click, down or up operation as packet type 10500, taking 8 bytes on the
 * wire.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_Key extends BaseIdcPacket {
    public enum KeyCmdOp {
        keyClick,
        keyDown,
        keyUp
    }

    public int keyCode;
    public KeyCmdOp op;
    private String tag() { return LogEx.tag(this); }

    public IdcRawPacket_OpCmd_Key() { super(10500); }
    @Override public void param_preEncode() {}
    @Override public int param_length() { return (Integer.BYTES * 2); }

    @Override
    public void param_encode(ByteBuffer pRawBuf) {
        pRawBuf.putInt(keyCode);
        // The enum's position is sent, so reordering KeyCmdOp changes the wire values (keyClick 0,
        // keyDown 1, keyUp 2).
        pRawBuf.putInt(op.ordinal());
    }

    @Override
    public boolean param_decode(ByteBuffer pRawBuf) {
        boolean ret = true;

        keyCode = pRawBuf.getInt();
        int opVal = pRawBuf.getInt();
        // A value outside 0..2 returns false and leaves op as it was.
        if((opVal >= 0) && (opVal < KeyCmdOp.values().length)) {
            op = KeyCmdOp.values()[opVal];
        } else {
            ret = false;
            LogEx.e(tag(), "invalid op val: " + opVal);
        }

        return ret;
    }

    @Override
    public String param_toString() {
        return " key code: " + keyCode + ", op: " + op;
    }
}
