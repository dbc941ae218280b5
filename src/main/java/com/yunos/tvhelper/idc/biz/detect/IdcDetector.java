/*
 * Probes one IPv4 address and port by opening an IDC TCP connection and sending a login request of
 * DETECT type, then reports the filled device info, or null on failure, to the listener. Control
 * runs detect() → IdcConnection.connect → mOnConnect, which installs mSupremeConnListener, starts
 * receiving and sends the login. The server's encryption reply either assigns the seed or fails
 * the connection, and the login reply completes the probe. Results go through handleDetectResult,
 * which calls reset() before the listener, so the listener sees an IDLE detector.
 */
package com.yunos.tvhelper.idc.biz.detect;

import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvidclib.conn.IdcConnection;
import com.renretra.tv.lib.ali_tvidclib.conn.IdcTcpSock;
import com.renretra.tv.lib.ali_tvidclib.helper.IdcEncryptionHelper;
import com.renretra.tv.lib.ali_tvidclib.packet.BaseIdcPacket;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginEncryptionResp;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_LoginResp;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.idc.biz.IdcUtils;
import com.yunos.tvhelper.idc.biz.comm.IdcDevInfoInner;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.io.IOException;
import java.net.InetSocketAddress;

public class IdcDetector implements IdcPublic.IIdcDetector {

    private String tag() {
        return LogEx.tag(this);
    }

    private enum Stat {
        IDLE,
        DETECTING
    }

    /**
     * Requires a dotted IPv4 string and a non-null listener; the probe does not start until
     * detect() is called.
     */
    public IdcDetector(String ip, int ctrlPort, IdcPublic.IIdcDetectorListener listener) {
        AssertEx.logic("invalid addr: " + ip, StrUtil.isIPv4Address(ip));
        AssertEx.logic(listener != null);

        mDevInfo = new IdcDevInfoInner(ip, ctrlPort);
        mListener = listener;
        AssertEx.logic(Stat.IDLE == mStat);
    }

    /**
     * Goes through reset() so a pending error post is removed and the connection is closed before
     * the listener reference is dropped.
     */
    public void closeObj() {
        reset();
        mDevInfo = null;
        mListener = null;
    }

    @Override
    public String toString() {
        return "[stat: " + mStat
                + ", dev: " + mDevInfo.toString()
                + ", listener: " + mListener
                + "]";
    }

    @Override
    public void detect() {
        // A second detect() while a probe is running fails this assertion; the state changes
        // before the socket is built so the error path below meets the DETECTING check in
        // handleDetectResult.
        AssertEx.logic("unexpected stat: " + mStat, Stat.IDLE == mStat);
        mStat = Stat.DETECTING;

        try {
            AssertEx.logic(mIdcConn == null);
            mIdcConn = new IdcConnection(new IdcTcpSock(new InetSocketAddress(mDevInfo.mDevAddr, mDevInfo.mDevPort)));
        } catch (IOException e) {
            LogEx.e(tag(), e.toString());
            // Posting defers the failure result out of detect()'s own call; mIdcConn is null here,
            // so the runnable passes null to onConnect(false).
            LegoApp.handler().post(mConnErrRunnable); // delay to trigger detect err
            mIdcConn = null;
        }

        if (mIdcConn != null) {
            mIdcConn.connect(mOnConnect);
        }
    }

    @Override
    public String getToDetectIp() {
        // The address is only served while a probe is in progress.
        AssertEx.logic("stat should not be idle", mStat != Stat.IDLE);
        AssertEx.logic(mDevInfo != null);
        AssertEx.logic(StrUtil.isIPv4Address(mDevInfo.mDevAddr));

        return mDevInfo.mDevAddr;
    }

    /**
     * The pending error runnable is removed first so a stale failure cannot be delivered after the
     * detector is reset or reused. The supreme listener is cleared before closeObj so that closing
     * the connection is not routed back into mSupremeConnListener.
     */
    private void reset() {
        LegoApp.handler().removeCallbacks(mConnErrRunnable);

        mStat = Stat.IDLE;
        if (mIdcConn != null) {
            mIdcConn.clearSupremeConnectionListenerIf();
            mIdcConn.closeObj();
            mIdcConn = null;
        }
    }

    /**
     * Only valid while DETECTING. reset() runs before the listener callback, so the listener may
     * call detect() or closeObj() from inside onDetectResult.
     */
    private void handleDetectResult(@Nullable IdcPublic.IdcDevInfo info) {
        AssertEx.logic("unexpected stat: " + mStat, Stat.DETECTING == mStat);

        if (info != null) {
            LogEx.i(tag(), "dev detected: " + info.toString());
        }

        reset();
        mListener.onDetectResult(this, info);
    }

    private void loginToServer() {
        final IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        // The client seed is kept for assignSeed when the server's encryption reply arrives.
        mClientSeed = IdcUtils.setLoginReqCommonProp(req);
        req.mLoginType = IdcPacket_LoginReq.IdcLoginType.DETECT;

        mIdcConn.sendPacket(req);
    }

    private Runnable mConnErrRunnable = new Runnable() {
        @Override
        public void run() {
            // Reached only through the post in detect(), where mIdcConn is null.
            mOnConnect.onConnect(mIdcConn, false);
        }
    };

    private IdcConnection.IIdcOnConnect mOnConnect = new IdcConnection.IIdcOnConnect() {
        @Override
        public void onConnect(IdcConnection conn, boolean isConnected) {
            // The listener is set and receiving is started before the login request is sent, so
            // the server's replies have a handler.
            if (isConnected) {
                mIdcConn.setSupremeConnectionListener(mSupremeConnListener);
                mIdcConn.startRecvPacket();

                loginToServer();
            } else {
                handleDetectResult(null);
            }
        }
    };

    private IdcConnection.IIdcConnectionListener mSupremeConnListener = new IdcConnection.IIdcConnectionListener() {
        @Override
        public void onRecvPacket(IdcConnection conn, BaseIdcPacket pkt) {
            int packetID = pkt.getPacketID();
            // 10090 carries the encryption negotiation and 10100 the login result, matching the
            // casts; any other packet is ignored.
            if (10090 == packetID) {
                handlePacket_loginEncryptionResp((IdcPacket_LoginEncryptionResp) pkt);
            } else if (10100 == packetID) {
                handlePacket_loginResp((IdcPacket_LoginResp) pkt);
            }
        }

        @Override
        public void onError(IdcConnection conn) {
            handleDetectResult(null);
        }

        private void handlePacket_loginEncryptionResp(IdcPacket_LoginEncryptionResp resp) {
            // Stays -1 unless version 1 decrypts to a seed; any value that is not positive fails
            // the connection below.
            int verifyCode = -1;

            if (0 == resp.mEncryptionAlgorithmVer) {
                LogEx.i("", "no encryption");
                // Version 0 returns without assigning a seed or failing, so the probe waits for
                // the login reply.
                return;

            } else if (1 == resp.mEncryptionAlgorithmVer) {
                LogEx.i("", "encryption 1");

                // Decrypts the server's encryption detail through the secguard static-data
                // component; an empty or invalid result leaves verifyCode at -1.
                String decryptedSeedStr = SupportApiBu.api().secguard().me().getStaticDataEncryptComp().staticSafeDecrypt(16, "idc_conn_key", resp.mEncryptionAlgorithmDetail);
                if (StrUtil.isValidStr(decryptedSeedStr)) {
                    verifyCode = IdcEncryptionHelper.parseSeedIf(decryptedSeedStr);
                    LogEx.i(tag(), "server seed parsed");
                } else {
                    LogEx.e(tag(), "decrypt failed");
                }

            } else {
                LogEx.e("", "unknown encryption: " + resp.mEncryptionAlgorithmVer);
            }

            if (verifyCode > 0) {
                mIdcConn.assignSeed(mClientSeed, verifyCode);
            } else {
                mIdcConn.triggerConnError();
            }
        }

        private void handlePacket_loginResp(IdcPacket_LoginResp resp) {
            // Unregistering first stops any later packet from this connection from reaching this
            // listener once the result is reported.
            mIdcConn.unregisterConnectionListenerIf(this);

            // succeeded
            mDevInfo.setLoginResp(resp);
            // Records whether the connection ended up encrypted, which depends on whether a seed
            // was assigned.
            mDevInfo.mIsEncrypted = mIdcConn.isEncrypted();
            handleDetectResult(mDevInfo);
        }
    };

    private IdcConnection mIdcConn;
    /**
     * Set in loginToServer and read only when the encryption reply arrives.
     */
    private int mClientSeed;

    private Stat mStat = Stat.IDLE;
    private IdcDevInfoInner mDevInfo;
    private IdcPublic.IIdcDetectorListener mListener;
}
