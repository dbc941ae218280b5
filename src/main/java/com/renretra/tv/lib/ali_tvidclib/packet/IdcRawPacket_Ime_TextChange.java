/*
 * Carries an edited text and its cursor position as packet type 10800; param_encode writes the
 * string first and then the cursor int, and param_decode reads them back in that order.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;

import java.nio.ByteBuffer;

/**
 * notify text change
 */
public class IdcRawPacket_Ime_TextChange extends BaseIdcPacket {
    public String mText;
    public int mCursorPos;

    public IdcRawPacket_Ime_TextChange() {
        super(10800);
    }

    @Override
    public int param_length() {
        // One 4-byte int for the cursor plus the encoded size of the string.
        return (Integer.BYTES * 1) + ByteBufPacketUtil.getStringEncodeSize(mText);
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public void param_encode(ByteBuffer pRawBuf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mText, pRawBuf);
        pRawBuf.putInt(mCursorPos);
    }

    @Override
    public boolean param_decode(ByteBuffer pRawBuf) {
        mText = ByteBufPacketUtil.decodeStringFromByteBuffer(pRawBuf);
        mCursorPos = pRawBuf.getInt();
        return true;
    }

    @Override
    public String param_toString() {
        return "cursor pos: " + mCursorPos;
    }
}
