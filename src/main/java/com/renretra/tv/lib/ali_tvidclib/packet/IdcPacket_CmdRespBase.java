/*
 * The request id is a 4-byte big-endian int. Subclasses call super first in encode and decode, so
 * the id stays at the front of the params.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import java.nio.ByteBuffer;

/**
 * A command response: its params start with the id of the request it answers.
 */
public abstract class IdcPacket_CmdRespBase extends BaseIdcPacket {
    public int mCmdReqID;

    protected IdcPacket_CmdRespBase(int packetID) {
        super(packetID);
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        return 4;
    }

    @Override
    public void param_encode(ByteBuffer buf) {
        buf.putInt(mCmdReqID);
    }

    /**
     * Always true. Too few bytes throw BufferUnderflowException, which BaseIdcPacket.decode turns
     * into false.
     */
    @Override
    public boolean param_decode(ByteBuffer buf) {
        mCmdReqID = buf.getInt();
        return true;
    }

    @Override
    public String param_toString() {
        return "cmd req id: " + mCmdReqID;
    }
}
