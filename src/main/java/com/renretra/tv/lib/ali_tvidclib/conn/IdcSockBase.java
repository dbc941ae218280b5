package com.renretra.tv.lib.ali_tvidclib.conn;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.nio.ByteBuffer;

/**
 * The transport under an IdcConnection. Every operation completes through the listener, on the
 * thread that created the socket.
 */
public abstract class IdcSockBase {

    public interface IIdcSockListener {
        void onConnect(IdcSockBase sock, boolean success);

        void onSend(IdcSockBase sock, boolean bySuc, ByteBuffer buf);

        /**
         * buf is the caller's buffer, filled; with recvAll it is full.
         */
        void onRecv(IdcSockBase sock, boolean bySuc, ByteBuffer buf);

        void onClose(IdcSockBase sock);
    }

    protected IIdcSockListener mListener;

    /**
     * Set before connect, send or recv, since their results go only to this listener, and
     * IdcTcpSock calls it without a null check.
     */
    public void setIdcSockListener(IIdcSockListener listener) {
        AssertEx.logic(null != listener);
        mListener = listener;
    }

    /**
     * True for a socket that a server accepted, which is connected from the start.
     */
    public abstract boolean isAccepted();

    public abstract void setTimeout(int seconds);

    public abstract void connect();

    public abstract void closeObj();

    public abstract void send(ByteBuffer buf);

    /**
     * With recvAll the buffer is reported only once it is full.
     */
    public abstract void recv(ByteBuffer buf, boolean recvAll);
}
