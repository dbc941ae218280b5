/*
 * Wraps an IdcSockBase in a packet-level connection. It tracks the connect state, queues outgoing
 * packets and sends them one at a time, and runs a receive loop that reads a fixed-length header,
 * checks its key, then reads and decodes the rest of the packet. Every socket result arrives
 * through the private socket listener, which routes it to handleConnect, handleSend or handleRecv.
 * Decoded packets and errors go to the registered listeners first and then to the single supreme
 * listener. After assignSeed, the derived secret is passed to each encode and decode, and the key
 * from assignConnectionKey is stamped on outgoing packets and checked on incoming headers.
 */
package com.renretra.tv.lib.ali_tvidclib.conn;

import android.support.annotation.NonNull;

import com.renretra.tv.lib.ali_tvidclib.helper.IdcEncryptionHelper;
import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacketFactory;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacketHeader;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.LinkedList;

public class IdcConnection {

    /**
     * The shorter timeout applies only while connecting. The socket is switched to the longer one
     * once the connection is established, either in the constructor or in handleConnect.
     */
    private static final int TIMEOUT_FOR_CONNECT = 10;
    private static final int TIMEOUT_FOR_SENDRECV = 40;

    //////////////////////////////////////////////////////////////////

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * An accepted socket counts as connected at once, so connect() must not be called on it. Any
     * other socket starts IDLE and needs connect() before it can send or receive.
     */
    public IdcConnection(IdcSockBase sock) {
        AssertEx.logic(sock != null);
        mSock = sock;
        mSock.setIdcSockListener(mIdcSockListener);
        if (mSock.isAccepted()) {
            mConnStat = IdcConnectionStat.CONNECTED;
            mSock.setTimeout(TIMEOUT_FOR_SENDRECV);
        } else {
            mConnStat = IdcConnectionStat.IDLE;
        }
    }

    //强制关闭连接
    public void closeObj() {
        // Setting ERROR first means the onClose callback raised by closing the socket matches
        // neither CONNECTING nor CONNECTED, so it reports nothing. All listeners, the supreme one
        // included, must be removed before this call.
        mConnStat = IdcConnectionStat.ERROR;
        mOnConnectListener = null;
        AssertEx.checkEmptyArr(mConnListeners.toArray(),
                "should clear all conn listener");
        AssertEx.logic(null == mSupremeConnListener);
        mSendList.clear();
        mRecvStat = RecvStat.IDLE;
        if (mSock != null) {
            // mSock is cleared before the socket is closed, so handleRecv, when it checks after a
            // listener callback, sees the connection as gone.
            IdcSockBase tmpSock = mSock;
            mSock = null;
            tmpSock.closeObj();
        }
    }

    //////////////////////////////////////////////////////////////////

    //建立连接，异步，因此需要传入连接的回调函数
    private IIdcOnConnect mOnConnectListener;

    public interface IIdcOnConnect {
        void onConnect(IdcConnection conn, boolean success);
    }

    /**
     * Valid only from IDLE and only once, because the connect listener is cleared only by
     * closeObj. The result comes back asynchronously through onConnect, or through onClose while
     * still CONNECTING, and both paths end in handleConnect.
     */
    public void connect(IIdcOnConnect listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic(IdcConnectionStat.IDLE == mConnStat);
        AssertEx.logic(null == mOnConnectListener);
        mOnConnectListener = listener;
        mSock.setTimeout(TIMEOUT_FOR_CONNECT);
        mSock.connect();
        mConnStat = IdcConnectionStat.CONNECTING;
    }

    /**
     * The state moves to CONNECTED or ERROR before the listener runs, so on success the listener
     * can call startRecvPacket or sendPacket straight away.
     */
    private void handleConnect(boolean success) {
        AssertEx.logic(IdcConnectionStat.CONNECTING == mConnStat);
        if (success) {
            //连接成功
            mConnStat = IdcConnectionStat.CONNECTED;
            mSock.setTimeout(TIMEOUT_FOR_SENDRECV);
        } else {
            //连接失败
            mConnStat = IdcConnectionStat.ERROR;
        }
        //通知连接结果
        mOnConnectListener.onConnect(this, success);
    }

    //////////////////////////////////////////////////////////////////

    public interface IIdcConnectionListener {
        void onRecvPacket(IdcConnection conn, BaseIdcPacket packet);
        void onError(IdcConnection conn);
    }

    /**
     * This is a set, so registering the same listener twice fails the assertion in
     * registerConnectionListener.
     */
    private HashSet<IIdcConnectionListener> mConnListeners = new HashSet<>();
    public void registerConnectionListener(IIdcConnectionListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic(mConnListeners.add(listener));
    }
    /**
     * Returns whether the listener was registered. Removing an absent listener is allowed and
     * returns false.
     */
    public boolean unregisterConnectionListenerIf(IIdcConnectionListener listener) {
        AssertEx.logic(listener != null);
        return mConnListeners.remove(listener);
    }

    //////////////////////////////////////////////////////////////////

    //无论链接注册了多少监听者，都最后再逐一汇报到至高监听者，因此至高监听者只能注册一个
    private IIdcConnectionListener mSupremeConnListener;
    /**
     * Only one supreme listener may be set at a time. It must be cleared with
     * clearSupremeConnectionListenerIf before another is set, and before closeObj.
     */
    public void setSupremeConnectionListener(IIdcConnectionListener listener) {
        AssertEx.logic(listener != null);
        AssertEx.logic(null == mSupremeConnListener);
        mSupremeConnListener = listener;
    }
    public void clearSupremeConnectionListenerIf() {
        mSupremeConnListener = null;
    }

    //////////////////////////////////////////////////////////////////

    //开启接收包逻辑
    public void startRecvPacket() {
        // Starts the loop recvPacketHeader, handleRecv, processRecvHeader, processRecvBody, which
        // re-arms itself after each packet. Call it once, after the connection reaches CONNECTED.
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        recvPacketHeader();
    }

    //////////////////////////////////////////////////////////////////

    private static final int VAL_CONNKEY_INIT = -130324;//未分配密钥时的初始值
    /**
     * This sentinel means no key has been assigned. While it holds, processRecvHeader accepts only
     * three packet ids, and outgoing packets are stamped with this value.
     */
    private int mConnKey = VAL_CONNKEY_INIT;
    public void assignConnectionKey(int id) {
        AssertEx.logic(id != VAL_CONNKEY_INIT);
        // The key can be assigned only once, and never to the sentinel itself.
        AssertEx.logic(VAL_CONNKEY_INIT == mConnKey);
        LogEx.i(tag(), "assigned key: " + id);
        mConnKey = id;
    }

    //////////////////////////////////////////////////////////////////

    private byte[] mSecretKey;

    public void assignSeed(int seedOfClient, int seedOfServer) {
        LogEx.i(tag(), "client seed: " + seedOfClient + ", server seed: " + seedOfServer);
        AssertEx.logic(seedOfClient > 0 && seedOfServer > 0);
        AssertEx.logic(mSecretKey == null);
        // Both seeds must be positive, and this may run only once. Afterwards the secret goes to
        // every packet encode and decode, and isEncrypted reports true if the derived array is
        // non-empty.
        mSecretKey = IdcEncryptionHelper.getAesSecret(seedOfClient, seedOfServer);
        LogEx.i(tag(), "hit");
    }

    //////////////////////////////////////////////////////////////////

    public @NonNull IdcSockBase getIdcSock() {
        return mSock;
    }

    //////////////////////////////////////////////////////////////////

    //触发连接发生错误，出错后通过回调方式向连接监听者汇报
    public void triggerConnError() {
        LogEx.i(tag(), "hit");
        // Uses the same error path as a failed send or receive, so the connection must still be
        // CONNECTED when this is called.
        notifyConnErr();
    }

    //////////////////////////////////////////////////////////////////

    public boolean isEncrypted() {
        return mSecretKey != null && mSecretKey.length > 0;
    }

    //////////////////////////////////////////////////////////////////

    private LinkedList<BaseIdcPacket> mSendList = new LinkedList<>();

    public void sendPacket(BaseIdcPacket packet) {
        AssertEx.logic(packet != null);
        // The queue is first-in first-out: new packets go to the front, and doSend and handleSend
        // work on the back. A send starts only if the queue was empty. For example, with A in
        // flight and B queued, sendPacket(C) only enqueues, leaving C, B, A.
        boolean needSend = mSendList.isEmpty();
        // The key is stamped when the packet is queued, so a packet queued before
        // assignConnectionKey carries the sentinel.
        packet.setKey(mConnKey);
        mSendList.addFirst(packet);
        //如果原来未发送包，则立即发送
        if (needSend) {
            doSend();
        }
    }
    private void doSend() {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(!mSendList.isEmpty());
        boolean handled = false;
        // The packet stays queued while the socket sends it, and handleSend removes it when the
        // result arrives.
        BaseIdcPacket packet = mSendList.getLast();
        LogEx.v(tag(), "send packet: " + packet);
        ByteBuffer buf = packet.encode(mSecretKey);
        if (null == buf) {
            LogEx.e(tag(), "encode packet failed");
        } else {
            // The encoded buffer must start at position 0 so the socket sends it from its
            // beginning.
            handled = (0 == buf.position());
            AssertEx.logic(handled);
            mSock.send(buf);
            handled = true;
        }
        // If encoding fails, the packet stays at the back of the queue and the connection moves to
        // ERROR through triggerConnError.
        if (!handled) {
            triggerConnError();
        }
    }
    private void handleSend(boolean bySuc, ByteBuffer buf) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(!mSendList.isEmpty());
        // The removed packet is the one doSend handed to the socket, since only one send is in
        // flight at a time.
        mSendList.removeLast();//将上次发送的包去掉
        if (bySuc) {
            if (!mSendList.isEmpty()) {
                doSend();
            }
        } else {
            LogEx.e(tag(), "send packet failed");
            // A failed send drops every queued packet before the error is reported.
            mSendList.clear();
            notifyConnErr();
        }
    }

    //////////////////////////////////////////////////////////////////

    private enum RecvStat {
        /**
         * IDLE is the phase between packets, RECV_HEADER waits for a header, and RECV_BODY waits
         * for the rest of a packet. processRecvBody returns the phase to IDLE.
         */
        IDLE,
        RECV_HEADER,
        RECV_BODY,
    }

    private RecvStat mRecvStat = RecvStat.IDLE;
    private IdcPacketHeader mRecvedHeader = new IdcPacketHeader();
    private void recvPacketHeader() {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(RecvStat.IDLE == mRecvStat);
        // The buffer is exactly HEADER_LEN bytes, so the first receive result holds only the
        // header.
        ByteBuffer buf = ByteBuffer.allocate(IdcPacketHeader.HEADER_LEN);
        mSock.recv(buf, true);
        mRecvStat = RecvStat.RECV_HEADER;
    }
    private boolean processRecvHeader(ByteBuffer header) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        boolean handled = false;
        // The returned value is used as the whole packet length, header included. A value shorter
        // than a header counts as a bad header, and returning false makes handleRecv report a
        // connection error.
        int decoded = mRecvedHeader.decodeHeader(header);
        if (decoded < IdcPacketHeader.HEADER_LEN) {
            LogEx.e(tag(), "decode header failed");
        } else {
            header.rewind();
            int keyId = mRecvedHeader.getKey();
            int packetId = mRecvedHeader.getPacketID();
            // Before a key is assigned, only the three listed ids pass, whatever key their header
            // carries. After that, the header key must equal mConnKey. Either rejection returns
            // false and becomes a connection error.
            if (VAL_CONNKEY_INIT == mConnKey) {
                //密钥未分配时，仅允许某些初始包通过
                if (   10000 == packetId
                    || 10090 == packetId
                    || 10100 == packetId) {
                    LogEx.i(tag(), "unassigned key, allow pass, packet id: " + packetId);
                } else {
                    LogEx.e(tag(), "unassigned key, not allow, packet id: " + packetId);
                    return handled;
                }
            } else {
                //在已分配的情况下，检查密钥
                if (keyId != mConnKey) {
                    LogEx.e(tag(), "invalid key " + keyId + ", expected is " + mConnKey
                            + ", packetID: " + packetId);
                    return handled;
                }
            }
            // The buffer holds the whole packet. Copying the header in first leaves the position
            // at HEADER_LEN, so the receive fills only the remainder. For example, a length of
            // HEADER_LEN + 20 leaves 20 bytes for the socket to fill.
            ByteBuffer body = ByteBuffer.allocate(decoded);
            body.put(header);
            mRecvStat = RecvStat.RECV_BODY;
            if (decoded > IdcPacketHeader.HEADER_LEN) {
                mSock.recv(body, true);
            } else {
                AssertEx.logic(IdcPacketHeader.HEADER_LEN == decoded);
                // A header-only packet has nothing more to read, so it goes straight back through
                // handleRecv in the RECV_BODY phase. There it is rewound and decoded, and the next
                // header receive starts before this method returns.
                handleRecv(true, header);
            }
            handled = true;
        }
        return handled;
    }

    private boolean processRecvBody(ByteBuffer body) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        boolean handled = true;
        int packetId = mRecvedHeader.getPacketID();
        // An unknown id is skipped but still counts as handled, so the loop continues. Only a
        // decode failure ends it with a connection error.
        if (!IdcPacketFactory.isRecognizedPacketID(packetId)) {
            LogEx.w(tag(), "unrecognized packet id " + packetId + ", discard");
        } else {
            BaseIdcPacket body_pkt = IdcPacketFactory.createPacket(packetId);
            if (!body_pkt.decode(body, mSecretKey)) {
                LogEx.e(tag(), "decode packet failed, id: " + packetId);
                handled = false;
            } else {
                AssertEx.logic(mRecvedHeader.getPacketID() == body_pkt.getPacketID());
                notifyRecvPacket(body_pkt);
            }
        }
        if (handled) {
            // The phase must be IDLE before recvPacketHeader runs, because that method asserts it.
            mRecvStat = RecvStat.IDLE;
        }
        return handled;
    }

    private void handleRecv(boolean bySuc, ByteBuffer recved) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        boolean handled = true;
        if (!bySuc) {
            LogEx.e(tag(), "recv failed");
            handled = false;
        } else {
            // Rewinding lets the processors read from the start, wherever the socket or a put left
            // the position.
            recved.rewind();
            if (RecvStat.RECV_HEADER == mRecvStat) {
                if (!processRecvHeader(recved)) {
                    LogEx.e(tag(), "recv header failed");
                    handled = false;
                }
            } else if (RecvStat.RECV_BODY == mRecvStat) {
                if (!processRecvBody(recved)) {
                    LogEx.e(tag(), "recv body failed");
                    handled = false;
                } else {
                    //开始下一轮接包
                    //如果接包处理逻辑已经把连接断开，那么就不要再继续收包了
                    if (null != mSock) {
                        recvPacketHeader();
                    } else {
                        LogEx.w(tag(), "the connection is closed on callback");
                    }
                }
            } else {
                //不可能走到这步
                AssertEx.logic(false);
            }
        }
        if (!handled) {
            notifyConnErr();
        }
    }

    private IdcSockBase.IIdcSockListener mIdcSockListener = new IdcSockBase.IIdcSockListener() {
        @Override
        public void onConnect(IdcSockBase sock, boolean success) {
            handleConnect(success);
        }

        @Override
        public void onSend(@NonNull IdcSockBase sock, boolean bySuc, ByteBuffer buf) {
            handleSend(bySuc, buf);
        }

        @Override
        public void onRecv(@NonNull IdcSockBase sock, boolean bySuc, ByteBuffer buf) {
            handleRecv(bySuc, buf);
        }

        @Override
        public void onClose(@NonNull IdcSockBase sock) {
            // A close while connecting counts as a failed connect, and a close while connected is
            // reported as an error. In IDLE or ERROR the close is ignored, which is how closeObj
            // avoids a second report.
            if (IdcConnectionStat.CONNECTING == mConnStat) {
                handleConnect(false);
            } else if (IdcConnectionStat.CONNECTED == mConnStat) {
                notifyConnErr();
            }
        }
    };

    private void notifyRecvPacket(BaseIdcPacket pkt) {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        AssertEx.logic(pkt != null);
        int i, length;
        LogEx.v(tag(), "receive packet: " + pkt);
        length = mConnListeners.size();
        if (length > 0) {
            // Listeners are copied to an array first, so one may unregister itself inside its
            // callback without disturbing the loop. The supreme listener is called last.
            Object[] arr = mConnListeners.toArray();
            for (i = 0; i < length; i++) {
                ((IIdcConnectionListener)arr[i]).onRecvPacket(this, pkt);
            }
        }
        if (mSupremeConnListener != null) {
            mSupremeConnListener.onRecvPacket(this, pkt);
        }
    }

    private void notifyConnErr() {
        AssertEx.logic(IdcConnectionStat.CONNECTED == mConnStat);
        int i, length;
        LogEx.i(tag(), "hit");
        // The state is ERROR before any callback runs, so closing the connection from a callback
        // raises no further report through onClose.
        mConnStat = IdcConnectionStat.ERROR;
        length = mConnListeners.size();
        if (length > 0) {
            Object[] arr = mConnListeners.toArray();
            for (i = 0; i < length; i++) {
                ((IIdcConnectionListener)arr[i]).onError(this);
            }
            // Each ordinary listener must unregister itself inside onError. The supreme listener
            // need not, but it has to be cleared before closeObj.
            AssertEx.logic("all connection listener should be removed when error occurred, "
                    + "this is not the duty of supreme listener",
                    mConnListeners.isEmpty());
        }
        if (mSupremeConnListener != null) {
            LogEx.i(tag(), "notify error to supreme listener");
            mSupremeConnListener.onError(this);
        }
    }

    //////////////////////////////////////////////////////////////////

    public enum IdcConnectionStat {
        IDLE,
        CONNECTING,
        CONNECTED,
        ERROR,
    }
    /**
     * The lifecycle runs IDLE, CONNECTING, CONNECTED. ERROR is reached from a failed connect, a
     * reported error or closeObj, and nothing moves the state out of ERROR.
     */
    private IdcConnectionStat mConnStat;
    private IdcSockBase mSock;
}
