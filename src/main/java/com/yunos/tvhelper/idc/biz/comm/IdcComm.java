/*
 * Keeps one process-wide link to a single LAN device and walks it through connect, login and a
 * heartbeat loop. connect opens a TCP socket. On success it attaches a top-level listener, starts
 * receiving and sends a login request, and a login listener then handles the encryption and login
 * replies. The login reply swaps in a runtime listener, sends the first heartbeat and tells
 * registered listeners the link is established. Connect failure, socket errors, network loss, a
 * bad heartbeat and explicit disconnects all end in reset, which cancels pending runnables, closes
 * the connection and sends either a disconnected notice or an error notice.
 */
package com.yunos.tvhelper.idc.biz.comm;

import com.renretra.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.renretra.tv.lib.ali_tvidclib.conn.IdcConnection.IIdcConnectionListener;
import com.renretra.tv.lib.ali_tvidclib.conn.IdcConnection.IIdcOnConnect;
import com.renretra.tv.lib.ali_tvidclib.conn.IdcTcpSock;
import com.renretra.tv.lib.ali_tvidclib.helper.IdcEncryptionHelper;
import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_HeartBeat;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginEncryptionResp;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq.IdcLoginType;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginResp;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcRawPacket_DevInfoUpdate_DevName;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcComm;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListener;
import com.yunos.tvhelper.idc.api.IdcPublic.IIdcCommListenerEx;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcCommErr;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevInfo;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevType;
import com.yunos.tvhelper.idc.api.IdcPublic.IdcDevUpdatedItem;
import com.yunos.tvhelper.idc.biz.IdcUtils;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedList;

/**
 * Singleton: createInst must run before getInst, and freeInstIf tears it down; listeners must all
 * unregister before that teardown.
 */
public class IdcComm implements IIdcComm {

    private String tag() {

        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IdcComm();
    }

    /**
     * mInst is cleared before closeObj, so callbacks fired by the reset inside closeObj already
     * see haveInst() as false.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            IdcComm tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static IdcComm getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private IdcComm() {

        // For the instance's whole lifetime, losing all connectivity resets the link with
        // NO_NETWORK.
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);
    }

    private void closeObj() {

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);

        // A null error means an established link still gets onDisconnected, but an unfinished
        // attempt ends with no error notice.
        reset(null);

        // Leftover listeners are logged and cleared before the assertion fails, so none keep
        // receiving callbacks afterwards.
        if (!mListeners.isEmpty()) {
            String detail = "";

            for (final IIdcCommListener l : mListeners) {
                LogEx.e(tag(), "remain item: " + l);
                detail += l + ";";
            }

            mListeners.clear();
            AssertEx.logic("should unregister all comm listener: " + detail, false);
        }
    }

    @Override
    public void registerCommListener(IIdcCommListener l) {

        AssertEx.logic(null != l);
        AssertEx.logic("duplicated register", !mListeners.contains(l));

        mListeners.add(l);

        // A listener that registers after login gets onEstablished at once, so it cannot miss the
        // event.
        if (isEstablished()) {
            l.onEstablished();
        }
    }

    @Override
    public void unregisterCommListenerIf(IIdcCommListener l) {

        AssertEx.logic(null != l);

        // onDisconnected goes only to a listener that was actually removed while the link is up,
        // balancing the onEstablished it received.
        if (mListeners.remove(l) && isEstablished()) {
            l.onDisconnected();
        }
    }

    @Override
    public void connect(String devAddr, int devPort, IdcLoginType loginType, Object... args) {

        // Preconditions: a dotted IPv4 string, a port from 1 to 65534 and a non-null login type.
        AssertEx.logic(StrUtil.isIPv4Address(devAddr));
        AssertEx.logic(devPort > 0 && devPort < 65535);
        AssertEx.logic(null != loginType);

        LogEx.i(tag(), "dev addr: " + devAddr + "@" + devPort + ", login type: " + loginType);

        // Any earlier attempt or link is torn down first, and its listeners see onDisconnected
        // only if it was established.
        reset(null);
        AssertEx.logic(null == mDevInfo);

        mDevInfo = new IdcDevInfoInner(devAddr, devPort);
        mDevInfo.mLoginType = loginType;
        // The extra args are read later by loginToServer; QRCODE login needs an Integer in
        // args[0].
        mDevInfo.mArgs = args;

        IdcTcpSock sock;

        try {

            // Only LAN devices get a socket; any other type fails the assertion.
            if (IdcDevType.LAN == mDevInfo.mDevType) {
                sock = new IdcTcpSock(new InetSocketAddress(mDevInfo.mDevAddr, mDevInfo.mDevPort));
            } else {
                AssertEx.logic(false);
                sock = null;
            }

            AssertEx.logic(null == mIdcConn);
            mIdcConn = new IdcConnection(sock);

        } catch (IOException e) {
            LogEx.e(tag(), e.toString());

            // The failure is posted rather than reported inline, so connect returns before
            // listeners hear CONNECT_FAILED through mOnConnect and reset.
            LegoApp.handler().post(mConnErrRunnable);
            mIdcConn = null;
        }

        if (null != mIdcConn) {
            // Extended listeners learn the target address before the asynchronous connect starts.
            notifyToConnectDevInfo(mDevInfo.mDevAddr, mDevInfo.mDevType);
            mIdcConn.connect(mOnConnect);
        }

        LogEx.i(tag(), "end of connect: " + mDevInfo.mDevAddr);
    }

    @Override
    public void disconnectIf() {

        LogEx.i(tag(), "hit");
        reset(null);
    }

    @Override
    public boolean isEstablished() {

        return null != mDevInfo && mDevInfo.isEstablished();
    }

    @Override
    public IdcDevInfo getEstablishedDevInfo() {

        AssertEx.logic(isEstablished());
        return mDevInfo;
    }

    @Override
    public void sendPacket(BaseIdcPacket p) {

        AssertEx.logic(null != p);

        // Packets go out only on an established link; during reset they are dropped with a
        // warning, and otherwise the call is a logic error.
        if (isEstablished()) {
            mIdcConn.sendPacket(p);
        } else if (mInReset) {
            LogEx.w(tag(), "packet will be discard because comm is in reset");
        } else {
            AssertEx.logic("cannot send packet because comm is not established", false);
        }
    }

    private void reset(IdcCommErr err) {

        // This is read before mDevInfo is cleared, because isEstablished depends on mDevInfo.
        boolean isEst = isEstablished();
        LogEx.i(tag(), "hit, err: " + err + ", established: " + isEst);

        // Pending runnables are cancelled so a stale error or heartbeat cannot fire against a
        // later connection.
        LegoApp.handler().removeCallbacks(mConnErrRunnable);
        LegoApp.handler().removeCallbacks(mHeartbeatRunnable);

        mDevInfo = null;

        if (null != mIdcConn) {
            IdcConnection tmp = mIdcConn;
            // The field is cleared before the listeners are detached and the connection closed, so
            // re-entrant calls see no connection.
            mIdcConn = null;

            tmp.unregisterConnectionListenerIf(mLoginConnListener);
            tmp.unregisterConnectionListenerIf(mRuntimeListener);
            tmp.clearSupremeConnectionListenerIf();
            tmp.closeObj();
        }

        // Each new connection starts its heartbeat sequence at 0.
        mHeartbeatSeq = 0;

        if (isEst) {
            // mInReset is true only while listeners handle onDisconnected, so packets they send
            // then are dropped instead of failing the assertion in sendPacket.
            mInReset = true;
            notifyDisconnected();
            mInReset = false;
        } else if (null != err) {
            notifyConnectDevErr(err);
        }
    }

    private void loginToServer() {

        IdcPacket_LoginReq p = new IdcPacket_LoginReq();
        // The client seed is kept because an encrypted login reply pairs it with the server seed.
        mClientSeed = IdcUtils.setLoginReqCommonProp(p);
        p.mLoginType = mDevInfo.mLoginType;

        if (IdcLoginType.QRCODE == mDevInfo.mLoginType) {

            AssertEx.logic(null != mDevInfo.mArgs && mDevInfo.mArgs.length >= 1);
            // A QRCODE login with a non-Integer first arg throws ClassCastException here.
            p.mLoginMagicNumber = (Integer) mDevInfo.mArgs[0];

            LogEx.i(tag(), "qrcode login, magic number: " + p.mLoginMagicNumber);
        } else {
            LogEx.i(tag(), "login type: " + p.mLoginType);
        }

        mIdcConn.sendPacket(p);
        // The login listener handles the encryption and login replies to this request.
        mIdcConn.registerConnectionListener(mLoginConnListener);
    }

    private void sendHeartbeat() {

        LogEx.i(tag(), "hit, current seq: " + mHeartbeatSeq);

        IdcPacket_HeartBeat p = new IdcPacket_HeartBeat();
        // The reply must echo this sequence number, or the runtime listener forces a connection
        // error.
        p.mSeq = mHeartbeatSeq;
        mIdcConn.sendPacket(p);
    }

    private void notifyEstablished(IdcPacket_LoginResp p) {

        AssertEx.logic(null != p);
        AssertEx.logic(null != mDevInfo);
        mDevInfo.setLoginResp(p);

        mDevInfo.mIsEncrypted = mIdcConn.isEncrypted();

        LogEx.i(tag(), "established dev: " + mDevInfo.toString());

        // Listeners are copied to an array so one can register or unregister during the callback
        // without breaking the loop.
        final Object[] lists = mListeners.toArray();

        for (Object o : lists) {
            ((IIdcCommListener) o).onEstablished();
        }

        SupportApiBu.api().ut().commitEvt("succ_connect", null);

        LogEx.i(tag(), "done");
    }

    private void notifyDisconnected() {

        LogEx.i(tag(), "listener count: " + mListeners.size());

        final Object[] lists = mListeners.toArray();

        // Listeners hear about the disconnect in reverse order of registration, the opposite of
        // onEstablished.
        for (int i = lists.length - 1; i >= 0; i--) {
            ((IIdcCommListener) lists[i]).onDisconnected();
        }

        LogEx.i(tag(), "done");
    }

    private void notifyRawPacket(BaseIdcPacket p) {

        AssertEx.logic(null != p);

        final Object[] lists = mListeners.toArray();

        for (Object o : lists) {

            // Only extended listeners receive raw packets, device-info updates, connect targets
            // and errors; plain listeners get just established and disconnected.
            if (o instanceof IIdcCommListenerEx) {
                ((IIdcCommListenerEx) o).onRawPacket(p);
            }
        }
    }

    private void notifyDevInfoUpdate(IdcDevUpdatedItem item) {

        LogEx.i(tag(), "updated item: " + item);

        final Object[] lists = mListeners.toArray();

        for (Object obj : lists) {
            if (obj instanceof IIdcCommListenerEx) {
                ((IIdcCommListenerEx) obj).onDevInfoUpdate(item);
            }
        }
    }

    private void notifyToConnectDevInfo(String devIp, IdcDevType devType) {

        LogEx.i(tag(), "to connect dev addr: " + devIp + ", dev type: " + devType);

        final Object[] lists = mListeners.toArray();

        for (Object obj : lists) {

            if (obj instanceof IIdcCommListenerEx) {
                ((IIdcCommListenerEx) obj).onToConnectDevInfo(devIp, devType);
            }
        }
    }

    private void notifyConnectDevErr(IdcCommErr err) {

        LogEx.i(tag(), "err: " + err);

        final Object[] lists = mListeners.toArray();

        for (Object obj : lists) {

            if (obj instanceof IIdcCommListenerEx) {
                ((IIdcCommListenerEx) obj).onConnectDevErr(err);
            }
        }
    }

    /**
     * Delay in milliseconds between a heartbeat reply and the next heartbeat send.
     */
    private static final int CFG_HEARTBEAT_INTERVAL = 20000;

    private static IdcComm mInst;

    private int mHeartbeatSeq;
    private boolean mInReset;
    private int mClientSeed;
    private IdcDevInfoInner mDevInfo;
    private LinkedList<IIdcCommListener> mListeners = new LinkedList<>();
    private IdcConnection mIdcConn;
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityType type) {
            if (ConnectivityType.NONE == type) {
                reset(IdcCommErr.NO_NETWORK);
            }
        }
    };

    private Runnable mConnErrRunnable = new Runnable() {

        @Override
        public void run() {
            LogEx.i(tag(), "hit");
            // When the socket could not be created mIdcConn is already null here; the false result
            // leads to reset with CONNECT_FAILED.
            mOnConnect.onConnect(mIdcConn, false);
        }
    };

    private IIdcOnConnect mOnConnect = new IIdcOnConnect() {

        @Override
        public void onConnect(IdcConnection conn, boolean isOk) {

            LogEx.i(tag(), "connect result: " + isOk);

            if (isOk) {
                // The top-level listener is attached before receiving starts, so no packet or
                // error is missed.
                mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
                mIdcConn.startRecvPacket();
                loginToServer();
            } else {
                reset(IdcCommErr.CONNECT_FAILED);
            }
        }
    };

    private IIdcConnectionListener mSupremeConnListener = new IIdcConnectionListener() {

        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket p) {
            // Packets that arrive before login completes are not passed to listeners as raw
            // packets.
            if (isEstablished()) {
                notifyRawPacket(p);
            }
        }

        @Override
        public void onError(IdcConnection conn) {

            LogEx.e(tag(), "hit");

            // Every error reported on the connection, including forced ones, ends the link with
            // CONNECTION_ERR.
            reset(IdcCommErr.CONNECTION_ERR);
        }
    };

    private IIdcConnectionListener mLoginConnListener = new IIdcConnectionListener() {

        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket p) {

            final int packetId = p.getPacketID();

            // Packet 10090 is the encryption reply and 10100 is the login reply; all other packets
            // are ignored during login.
            if (10090 == packetId) {
                handlePacket_loginEncryptionResp((IdcPacket_LoginEncryptionResp) p);
            } else if (10100 == packetId) {
                handlePacket_loginResp((IdcPacket_LoginResp) p);
            }
        }

        @Override
        public void onError(IdcConnection conn) {

            // Only detaches itself; the top-level listener handles the reset for the same error.
            mIdcConn.unregisterConnectionListenerIf(this);
        }

        private void handlePacket_loginEncryptionResp(IdcPacket_LoginEncryptionResp p) {

            // Version 0 leaves the connection unencrypted and login goes on.
            if (0 == p.mEncryptionAlgorithmVer) {
                LogEx.i("", "no encryption");
            } else {
                int serverSeed = -1;

                if (1 == p.mEncryptionAlgorithmVer) {
                    LogEx.i("", "encryption 1");

                    String v = SupportApiBu.api().secguard().me().getStaticDataEncryptComp()
                            .staticSafeDecrypt(16, "idc_conn_key", p.mEncryptionAlgorithmDetail);

                    if (StrUtil.isValidStr(v)) {
                        serverSeed = IdcEncryptionHelper.parseSeedIf(v);
                        LogEx.i(tag(), "server seed: " + serverSeed);
                    } else {
                        LogEx.e(tag(), "decrypt failed");
                    }
                } else {
                    LogEx.e("", "unknown encryption: " + p.mEncryptionAlgorithmVer);
                }

                // A non-positive seed forces a connection error; this covers the -1 left after
                // failed decryption or an unknown version.
                if (serverSeed > 0) {
                    mIdcConn.assignSeed(mClientSeed, serverSeed);
                } else {
                    mIdcConn.triggerConnError();
                }
            }
        }

        private void handlePacket_loginResp(IdcPacket_LoginResp p) {

            // The login listener is swapped for the runtime listener before the first heartbeat,
            // so its reply reaches the heartbeat check.
            mIdcConn.unregisterConnectionListenerIf(this);
            mIdcConn.assignConnectionKey(p.mConnKey);
            mIdcConn.registerConnectionListener(mRuntimeListener);

            // The first heartbeat goes out before listeners hear of the link, and its reply starts
            // the timed loop.
            sendHeartbeat();
            notifyEstablished(p);
        }
    };

    private IIdcConnectionListener mRuntimeListener = new IIdcConnectionListener() {

        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket p) {

            final int packetId = p.getPacketID();

            if (10200 == packetId) {

                IdcPacket_HeartBeat resp = (IdcPacket_HeartBeat) p;
                // Example: heartbeat 0 is sent and the reply echoes 0, so the sequence becomes 1
                // and heartbeat 1 goes out 20 s later. A reply echoing anything else forces a
                // connection error.
                if (resp.mSeq == mHeartbeatSeq) {
                    ++mHeartbeatSeq;
                    LegoApp.handler().postDelayed(mHeartbeatRunnable, CFG_HEARTBEAT_INTERVAL);
                } else {
                    LogEx.e(tag(), "invalid heartbeat seq");
                    mIdcConn.triggerConnError();
                }

            } else if (11000 == packetId) {
                IdcRawPacket_DevInfoUpdate_DevName p2 = (IdcRawPacket_DevInfoUpdate_DevName) p;

                // Device-name updates arrive only through this listener, which is registered after
                // login, so the device must be established.
                AssertEx.logic(mDevInfo.isEstablished());

                mDevInfo.mDevName = p2.mDevName;
                notifyDevInfoUpdate(IdcDevUpdatedItem.DEV_NAME);
            }
        }

        @Override
        public void onError(IdcConnection conn) {

            // Only detaches; teardown happens in the top-level listener's reset.
            mIdcConn.unregisterConnectionListenerIf(this);
        }
    };

    /**
     * Sends only, with no rescheduling; the next send is scheduled when a matching reply arrives,
     * so a missing reply stops the heartbeat loop.
     */
    private Runnable mHeartbeatRunnable = new Runnable() {

        @Override
        public void run() {
            sendHeartbeat();
        }
    };
}
