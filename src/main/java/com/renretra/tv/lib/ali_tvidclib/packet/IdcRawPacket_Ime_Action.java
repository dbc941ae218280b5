/*
 * Carries a single action id as one 4-byte int, with no JSON, so param_preEncode has nothing to
 * prepare.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_Action extends BaseIdcPacket {
    /**
     * -1 is what gets encoded unless a decode has filled in a value.
     */
    private int mActionId = -1;

    public IdcRawPacket_Ime_Action() {
        super(10900);
    }

    @Override
    public void param_preEncode() {

    }

    @Override
    public int param_length() {
        return 4; //1 int 4bytes
    }

    @Override
    public void param_encode(ByteBuffer bb) {
        bb.putInt(mActionId);
    }

    @Override
    public boolean param_decode(ByteBuffer bb) {
        // Reads exactly 4 bytes. getInt throws BufferUnderflowException when fewer remain, and any
        // value it reads is accepted.
        mActionId = bb.getInt();
        return true;
    }

    @Override
    public String param_toString() {
        return "action id: "+mActionId;
    }
}
