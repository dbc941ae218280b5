/*
 * Wraps one asynchronous TCP socket that carries IbPacket frames, tracks the link state and sends
 * one packet at a time. connect() starts the socket and reports the outcome once to an
 * IIbOnConnect. Once connected, reads alternate between a header-sized and a body-sized buffer
 * decoded into the current packet, and each complete packet goes to every registered
 * IIbConnListener. Outgoing packets wait in a queue, with the next one sent from the socket's send
 * callback. A send, receive or decode failure moves the link to error, calls onError on all
 * listeners and clears them.
 */
package com.yunos.tvhelper.inputboost.biz.main.comm;

import com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock.AsynSockPublic;
import com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock.AsynTcpSock;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.inputboost.biz.main.packet.BaseIbPacket;
import com.yunos.tvhelper.inputboost.biz.main.packet.IbPacket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IbConn {

    private String tag() {
        return LogEx.tag(this);
    }

    public IbConn() throws IOException {
    }

    /** close the object, release all the resources. */
    public void closeObj() {
        LogEx.i(tag(), "close IbConn");

        if (mSock != null) {
            mSock.closeObj();
            mSock = null;
        }

        mConnStat = IbConnStat.idle;

        mConnListeners.clear();

        mOnConnectListener = null;
    }

    private IbConnStat mConnStat = IbConnStat.idle;
    private LinkedList<IIbConnListener> mConnListeners = new LinkedList<IIbConnListener>();

    /**
     * A duplicate fails the assertion and is also skipped, so a listener is never in the list
     * twice.
     */
    public void registerConnListener(IIbConnListener listener) {
        AssertEx.logic(null != listener);

        AssertEx.logic("duplicated registered", !mConnListeners.contains(listener));

        if (!mConnListeners.contains(listener)) {
            mConnListeners.addLast(listener);
        }
    }

    public boolean unregisterConnectionListenerIf(IIbConnListener listener) {
        AssertEx.logic(null != listener);

        return mConnListeners.remove(listener);
    }

    private String mSrvIp;

    private int mSrvPort;

    private IIbOnConnect mOnConnectListener;

    /**
     * Proceeds from any state except connected, reusing the same socket. The timeout is 6 while
     * connecting and raised to 40 once connected, in AsynTcpSock's units.
     */
    public void connect(String srvIp, int srvPort, IIbOnConnect listener) {
        AssertEx.logic(StrUtil.isValidStr(srvIp));
        AssertEx.logic(null != listener);

        if (mConnStat == IbConnStat.connected) {
            LogEx.w(tag(), "connection is connected. call connect is useless.");
            return;
        }

        mOnConnectListener = listener;

        mSrvIp = srvIp;
        mSrvPort = srvPort;

        mSock.setTimeout(6);
        mSock.connect(new InetSocketAddress(srvIp, srvPort));

        LogEx.i(tag(), String.format("connecting to %s:%d...", mSrvIp, mSrvPort));
        mConnStat = IbConnStat.connecting;
    }

    public boolean isConnected() {
        return IbConnStat.connected == mConnStat;
    }

    private Queue<BaseIbPacket> packetQueue = new ConcurrentLinkedQueue<BaseIbPacket>();
    /**
     * Keyed by the encoded byte array; arrays hash by identity, so a lookup only matches the exact
     * array the socket hands back in onSend.
     */
    private Map<byte[], IbPacket> bufferIbPacketMap = new ConcurrentHashMap<byte[], IbPacket>();

    /**
     * Only a connected link accepts packets. A queue size of 1 after adding means nothing is in
     * flight, so sending starts now; otherwise onSend sends this packet once the earlier ones
     * finish.
     */
    public void sendPacket(BaseIbPacket pak) {
        if (mConnStat != IbConnStat.connected) {
            LogEx.e(tag(), "connection is not connected.");
            return;
        }

        if (null == pak) {
            LogEx.e(tag(), "packet is null.");
            return;
        }

        packetQueue.add(pak);

        if (packetQueue.size() <= 1) {
            doSend();
        }

    }

    private void doSend() {
        if (packetQueue.size() <= 0) {
            return;
        }

        // peek, not poll: the packet stays at the head until onSend confirms it, which holds later
        // packets back.
        BaseIbPacket pak = packetQueue.peek();

        ByteBuffer buffer = pak.encode();

        // reset the position to zero, prevent from sending error
        ((Buffer) buffer).rewind();

        mSock.send(buffer);

        // array() requires an array-backed buffer from encode; the cast expects every queued
        // packet to be an IbPacket.
        bufferIbPacketMap.put(buffer.array(), (IbPacket) pak);
    }

    private void notifyRecvPacket(BaseIbPacket pak) {
        AssertEx.logic(null != pak);

        Object[] listeners = mConnListeners.toArray();
        for (Object obj : listeners) {
            ((IIbConnListener) obj).onRecvPacket(pak);
        }
    }

    /**
     * Allowed only from the connected state. Listeners are copied before onError because IB's
     * handler unregisters itself and closes this object inside the loop.
     */
    private void notifyConnErr() {
        AssertEx.logic(IbConnStat.connected == mConnStat);

        LogEx.i(tag(), "notify connection error.");

        mConnStat = IbConnStat.error;

        IIbConnListener[] listeners = mConnListeners.toArray(new IIbConnListener[mConnListeners
                .size()]);
        for (IIbConnListener lsn : listeners) {
            lsn.onError();
        }

        // Clearing ensures this link makes no further listener callbacks.
        mConnListeners.clear();

        AssertEx.logic("all connection listener should be removed when error occurred",
                mConnListeners.isEmpty());
    }

    public interface IIbConnListener {
        void onError();

        void onRecvPacket(BaseIbPacket packet);
    }

    public interface IIbOnConnect {
        void onConnect(boolean bSucOrFail);
    }

    /**
     * Built by the instance initializer at the end of the class, once mTcpSockListener exists.
     */
    private AsynTcpSock mSock;

    private AsynSockPublic.ITcpSockListener mTcpSockListener = new AsynSockPublic.ITcpSockListener() {

        // Packet being filled now; replaced after each complete packet, so the one handed to
        // listeners is not overwritten by the next read.
        private IbPacket packet;

        @Override
        public void onConnect(AsynTcpSock self, boolean bSucOrFail) {
            // Reading starts before IIbOnConnect is told, so the hello sent from that callback
            // already has a pending read for its reply.
            if (bSucOrFail) {
                mConnStat = IbConnStat.connected;
                mSock.setTimeout(40);
                LogEx.i(tag(), String.format("connected to %s:%d", mSrvIp, mSrvPort));

                packet = new IbPacket();

                // here, read header only
                mSock.recv(ByteBuffer.allocate(packet.getHeaderLength()), true);
            } else {
                mConnStat = IbConnStat.error;
                LogEx.e(tag(), String.format("connect to %s:%d error", mSrvIp, mSrvPort));
            }

            // Called on both outcomes; on failure the state becomes error and the socket is not
            // closed here.
            mOnConnectListener.onConnect(bSucOrFail);
        }

        @Override
        public void onSend(AsynTcpSock self, boolean bSucOrFail, ByteBuffer data) {
            AssertEx.logic(IbConnStat.connected == mConnStat);

            if (bSucOrFail) {
                // Completes the head packet, then starts the next queued one, if any.
                packetQueue.poll();
                BaseIbPacket pak = bufferIbPacketMap.remove(data.array());
                doSend();

                if (pak == null) {
                    LogEx.e(tag(), "send packet success, but we can not found the packet.");
                }
            } else {
                LogEx.e(tag(), "send packet failed");
                notifyConnErr();
            }
        }

        @Override
        public void onRecv(AsynTcpSock self, boolean success, ByteBuffer data) {
            ((Buffer) data).rewind();

            if (false == success) {
                LogEx.e(tag(), String.format("connection to %s:%d is closed.", mSrvIp, mSrvPort));
                notifyConnErr();
                return;
            }

            // After a header read, PARSE_GO_ON makes the next read exactly getBodyLength() bytes,
            // e.g. 20 bytes for a header announcing 20. PARSE_DONE delivers the packet and
            // restarts with a header-sized read.
            BaseIbPacket.ParseResult ret = packet.decode(data);
            if (ret == BaseIbPacket.ParseResult.PARSE_ERROR) {
                LogEx.e(tag(), "onRecv decode error.");
                notifyConnErr();
            } else if (ret == BaseIbPacket.ParseResult.PARSE_DONE) {
                notifyRecvPacket(packet);
                // recv next packet header
                packet = new IbPacket();
                mSock.recv(ByteBuffer.allocate(packet.getHeaderLength()), true);
            } else if (ret == BaseIbPacket.ParseResult.PARSE_GO_ON) {
                // recv body
                mSock.recv(ByteBuffer.allocate(packet.getBodyLength()), true);
            } else {
                LogEx.e(tag(), "unknown parse result.");
                notifyConnErr();
            }

        }
    };

    private static enum IbConnStat {
        idle, connecting, connected, error
    }

    {
        // Instance initializers run in textual order with field initializers, so placing this last
        // ensures mTcpSockListener is already set when the socket is built.
        mSock = new AsynTcpSock(mTcpSockListener);
    }
}
