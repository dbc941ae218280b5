/*
 * Frames one IB message as a 20-byte header of five big-endian ints (magic, body size, type,
 * reserve, checksum) followed by the body bytes. encode writes a whole frame in one call. decode
 * works in two steps: one call reads the header and moves to the body state, and a later call
 * takes the body. The helloId given to the sending constructor is used only in the checksum.
 */
package com.yunos.tvhelper.inputboost.biz.main.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class IbPacket extends BaseIbPacket {
    private Header header = new Header();
    private byte[] body = new byte[0];
    private ParseState state;

    private int helloId;

    /**
     * Five 4-byte ints, matching the five putInt calls in encode.
     */
    private final static int IB_PACKET_HEADER_LENGTH = 20;
    private final static int IB_PACKET_MAGIC_NUMBER = 0x11228899;

    public IbPacket() {
        this.state = ParseState.PARSE_HEADER;
    }

    public IbPacket(int type, int reserve, int helloId, byte[] body) {
        header.size = body.length;
        header.checkSum = 0;
        header.reserve = reserve;
        header.type = type;
        header.magicNum = IB_PACKET_MAGIC_NUMBER;
        this.body = body;
        this.helloId = helloId;
    }

    @Override
    public ByteBuffer encode() {
        ByteBuffer buffer = ByteBuffer.allocate(getHeaderLength() + body.length);
        buffer.putInt(getMaginNumber());
        buffer.putInt(header.size);
        buffer.putInt(header.type);
        buffer.putInt(header.reserve);
        // Java binds + tighter than ^, so this is (size + reserve) ^ helloId; for example size 4,
        // reserve 1 and helloId 3 give 5 ^ 3 = 6.
        header.checkSum = header.size + header.reserve ^ helloId;
        buffer.putInt(header.checkSum);
        buffer.put(body);
        // The position is left just after the body, so a reader has to flip or rewind the buffer
        // before reading it.
        return buffer;
    }

    @Override
    public ParseResult decode(ByteBuffer buffer) {
        // Each step needs its whole part already in the buffer; a buffer that is too short does
        // not wait for more data but drops to PARSE_ERROR below.
        if (state == ParseState.PARSE_HEADER && buffer.remaining() >= getHeaderLength()) {
            header.magicNum = buffer.getInt();
            if (header.magicNum != IB_PACKET_MAGIC_NUMBER) {
                LogEx.e(tag(), String.format("wrong magic number %s.", header.magicNum));
                return ParseResult.PARSE_ERROR;
            }
            header.size = buffer.getInt();
            header.type = buffer.getInt();
            header.reserve = buffer.getInt();
            header.checkSum = buffer.getInt();

            // Moved before the size check so that a later call goes to the body branch.
            state = ParseState.PARSE_BODY;
            // A zero or negative size ends the packet here, and body keeps its empty array.
            if (header.size <= 0) {
                return ParseResult.PARSE_DONE;
            }
            return ParseResult.PARSE_GO_ON;
        } else if (state == ParseState.PARSE_BODY && buffer.remaining() >= header.size) {
            this.body = Arrays.copyOf(buffer.array(), buffer.remaining());
            return ParseResult.PARSE_DONE;
        }
        LogEx.e(tag(), String.format("decode error."));
        return ParseResult.PARSE_ERROR;
    }

    @Override
    public int getHeaderLength() {
        return IB_PACKET_HEADER_LENGTH;
    }

    @Override
    public int getMaginNumber() {
        return IB_PACKET_MAGIC_NUMBER;
    }

    @Override
    public int getBodyLength() { return header.size; }

    @Override
    public int getType() { return header.type; }

    public byte[] getBody() {
        return body;
    }


    private String tag() {
        return LogEx.tag(this);
    }

    private class Header {
        int magicNum = IB_PACKET_MAGIC_NUMBER;
        int size;
        int type;
        int reserve;
        int checkSum;
    }
}
