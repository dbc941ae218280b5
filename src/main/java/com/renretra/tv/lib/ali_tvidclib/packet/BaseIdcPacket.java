package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvidclib.helper.IdcEncryptionHelper;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A packet is the 16-byte IdcPacketHeader followed by its params. Subclasses write the params:
 * param_preEncode, then param_length, then param_encode, in that order. With a secret key the
 * params go AES-encrypted (IdcEncryptionHelper); the header never is.
 */
public abstract class BaseIdcPacket {

    private final int mPacketID;
    /**
     * Goes into the header unencrypted: set by setKey before encode, or taken from the header by
     * decode.
     */
    private int mKey;

    protected BaseIdcPacket(int packetID) {
        mPacketID = packetID;
    }

    public int getPacketID() {
        return mPacketID;
    }

    public void setKey(int key) {
        mKey = key;
    }

    public abstract void param_preEncode();

    public abstract int param_length();

    public abstract void param_encode(ByteBuffer buf);

    public abstract boolean param_decode(ByteBuffer buf);

    public abstract String param_toString();

    /**
     * The whole packet, position 0; null if the params could not be encrypted.
     */
    public ByteBuffer encode(byte[] secretKey) {
        // Runs first because param_length may depend on what it prepares; IdcPacket_Cmd_LaunchSth
        // builds its JSON here.
        param_preEncode();
        // param_length must equal exactly what param_encode writes. array() takes the whole
        // backing array, so a short write leaves trailing zeros.
        ByteBuffer params = ByteBuffer.allocate(param_length());
        param_encode(params);
        byte[] body = params.array();
        if (null != secretKey) {
            body = IdcEncryptionHelper.encrypt(secretKey, body);
            if (null == body) {
                return null;
            }
        }
        // The length counts the header plus the body as sent, e.g. 4 param bytes encrypted to 16
        // give 32.
        ByteBuffer buf = ByteBuffer.allocate(IdcPacketHeader.HEADER_LEN + body.length);
        IdcPacketHeader.encodeHeader(buf, buf.capacity(), mPacketID, mKey);
        buf.put(body);
        // The puts left the position at the end; rewinding lets the buffer be sent from 0.
        buf.rewind();
        return buf;
    }

    /**
     * Decodes a whole packet (header and params) as received.
     */
    public boolean decode(ByteBuffer buf, byte[] secretKey) {
        buf.rewind();
        IdcPacketHeader header = new IdcPacketHeader();
        // The header length must equal the limit, so buf holds exactly one whole packet. A buffer
        // under 16 bytes yields -1 and fails here too.
        if (header.decodeHeader(buf) != buf.limit() || header.getPacketID() != mPacketID) {
            LogEx.e(LogEx.tag(this), "invalid header, packet id: " + header.getPacketID());
            return false;
        }
        mKey = header.getKey();
        // Without a key the params are read from buf itself, whose position is now just past the
        // header.
        ByteBuffer params = buf;
        if (null != secretKey) {
            byte[] plain = IdcEncryptionHelper.decrypt(secretKey,
                    Arrays.copyOfRange(buf.array(), IdcPacketHeader.HEADER_LEN, buf.limit()));
            if (null == plain) {
                return false;
            }
            params = ByteBuffer.wrap(plain);
        }
        // A body shorter than the params need throws BufferUnderflowException, which is reported
        // as false.
        try {
            return param_decode(params);
        } catch (BufferUnderflowException e) {
            LogEx.e(LogEx.tag(this), "params too short, packet id: " + mPacketID);
            return false;
        }
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + ", id: " + mPacketID + ", key: " + mKey + "] " + param_toString();
    }
}
