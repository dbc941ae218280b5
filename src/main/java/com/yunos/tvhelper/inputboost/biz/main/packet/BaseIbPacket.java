package com.yunos.tvhelper.inputboost.biz.main.packet;

import java.nio.ByteBuffer;

/**
 * An input-boost packet: a fixed-size header, then a body; decoded in two steps as the header and
 * then the body arrive.
 */
public abstract class BaseIbPacket {

    public enum ParseResult {
        PARSE_ERROR,
        PARSE_DONE,
        /**
         * The header is in; decode again once the body has arrived.
         */
        PARSE_GO_ON,
    }

    public enum ParseState {
        PARSE_HEADER,
        PARSE_BODY,
    }

    /**
     * The whole packet.
     */
    public abstract ByteBuffer encode();

    public abstract ParseResult decode(ByteBuffer buffer);

    public abstract int getHeaderLength();

    public abstract int getMaginNumber();

    /**
     * The body bytes after the header; header length plus body length is the whole packet.
     */
    public abstract int getBodyLength();

    public abstract int getType();
}
