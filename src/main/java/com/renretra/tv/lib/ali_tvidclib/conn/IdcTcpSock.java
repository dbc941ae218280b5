/*
 * Adapts an AsynTcpSock to IdcSockBase. connect, send, recv and setTimeout pass straight down, and
 * each completion comes back up through the IIdcSockListener with this object in place of the
 * inner socket. Callbacks go to mListener, so setIdcSockListener has to run before connect or any
 * transfer.
 */
package com.renretra.tv.lib.ali_tvidclib.conn;

import com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockPublic;
import com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock.AsynTcpSock;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * IDC socket over TCP to a device address, on the async socket layer.
 */
public class IdcTcpSock extends IdcSockBase implements AsynSockPublic.ITcpSockListener {

    private final InetSocketAddress mAddr;
    private AsynTcpSock mSock;

    public IdcTcpSock(InetSocketAddress addr) throws IOException {
        AssertEx.logic(null != addr);
        mAddr = addr;
        // AsynTcpSock wraps a failure to build its device in a RuntimeException. An IOException
        // cause is unwrapped here, so callers see the checked exception that the signature
        // declares; any other RuntimeException passes on unchanged.
        try {
            mSock = new AsynTcpSock(this);
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }

    @Override
    public boolean isAccepted() {
        return false;
    }

    @Override
    public void setTimeout(int seconds) {
        mSock.setTimeout(seconds);
    }

    @Override
    public void connect() {
        mSock.connect(mAddr);
    }

    /**
     * The field is cleared before the inner socket closes, so a second call does nothing.
     */
    @Override
    public void closeObj() {
        if (null != mSock) {
            AsynTcpSock tmp = mSock;
            mSock = null;
            tmp.closeObj();
        }
    }

    @Override
    public void send(ByteBuffer buf) {
        mSock.send(buf);
    }

    @Override
    public void recv(ByteBuffer buf, boolean recvAll) {
        mSock.recv(buf, recvAll);
    }

    @Override
    public void onConnect(AsynTcpSock self, boolean bSucOrFail) {
        mListener.onConnect(this, bSucOrFail);
    }

    @Override
    public void onSend(AsynTcpSock self, boolean bSucOrFail, ByteBuffer data) {
        mListener.onSend(this, bSucOrFail, data);
    }

    @Override
    public void onRecv(AsynTcpSock self, boolean bSucOrFail, ByteBuffer data) {
        mListener.onRecv(this, bSucOrFail, data);
    }
}
