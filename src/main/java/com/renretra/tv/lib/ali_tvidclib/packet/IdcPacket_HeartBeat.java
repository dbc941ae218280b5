/*
 * Heartbeat packet whose only payload is a 4-byte sequence number, with no base fields written
 * before it.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import java.nio.ByteBuffer;

/**
 * 用于心跳检测
 */
public class IdcPacket_HeartBeat extends BaseIdcPacket {
    public int mSeq;

    //////////////////////////////////////////////////////

    public IdcPacket_HeartBeat() {
        super(10200);
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        // Exactly the one int written by param_encode.
        return 4;
    }

    @Override
    public void param_encode(ByteBuffer rBuf) {
        // Written in the buffer's current byte order, so both ends must use the same order to read
        // the same number.
        rBuf.putInt(mSeq);
    }

    //////////////////////////////////////////////////////

    @Override
    public boolean param_decode(ByteBuffer rBuf) {
        // Throws BufferUnderflowException when fewer than 4 bytes remain; otherwise it always
        // reports success.
        mSeq = rBuf.getInt();
        return true;
    }

    @Override
    public String param_toString() {
        return "seq: " + mSeq;
    }
}
