package com.renretra.tv.lib.ali_tvidclib.packet;

import java.nio.ByteBuffer;

/**
 * The 16-byte header in front of every packet: four big-endian ints, the total packet length
 * (header included), the packet id, the connection key and a reserved 0.
 */
public class IdcPacketHeader {
    public static final int HEADER_LEN = 16;

    private int mTotalLen;
    private int mPacketID;
    private int mKey;

    /**
     * Returns the total packet length, or -1 when fewer than 16 bytes are given.
     */
    public int decodeHeader(ByteBuffer buf) {
        // Nothing is read when under 16 bytes remain; the position stays unchanged.
        if (buf.remaining() < HEADER_LEN) {
            return -1;
        }
        mTotalLen = buf.getInt();
        mPacketID = buf.getInt();
        mKey = buf.getInt();
        // Read and dropped; encodeHeader always writes 0 here.
        buf.getInt(); // reserved
        return mTotalLen;
    }

    /**
     * Writes 16 bytes at the current position, which buf must have room for.
     */
    static void encodeHeader(ByteBuffer buf, int totalLen, int packetID, int key) {
        buf.putInt(totalLen);
        buf.putInt(packetID);
        buf.putInt(key);
        buf.putInt(0);
    }

    public int getKey() {
        return mKey;
    }

    public int getPacketID() {
        return mPacketID;
    }
}
