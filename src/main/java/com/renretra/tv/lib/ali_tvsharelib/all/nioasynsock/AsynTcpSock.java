/*
 * Results of the NioTcpDev arrive on the nio thread and are reposted through a Handler before they
 * reach the listener. That Handler binds to the creating thread's Looper, so construction needs a
 * thread that has one.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

import android.os.Handler;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/*
 * tcp socket whose connect/send/recv complete on the creating thread
 */
public class AsynTcpSock implements NioDef.INioDevListener {
	private String tag() {
		return LogEx.tag(this);
	}

	private final Handler mHandler = new Handler();
	private final AsynSockPublic.ITcpSockListener mListener;
	private NioTcpDev mDev;

	public AsynTcpSock(AsynSockPublic.ITcpSockListener listener) {
		AssertEx.logic(null != listener);
		mListener = listener;
		try {
			mDev = new NioTcpDev();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		mDev.setNioDevListener(this);
		mDev.associateToMgr();
	}

	/**
	 * Clearing mDev first makes a repeat call a no-op. It also marks the socket closed for results
	 * still queued on the Handler, which are then logged and dropped.
	 */
	public void closeObj() {
		if (null != mDev) {
			NioTcpDev dev = mDev;
			mDev = null;
			dev.closeObj();
		}
	}

	public void setTimeout(int seconds) {
		mDev.setTimeout(seconds);
	}

	public void connect(SocketAddress addr) {
		mDev.nioConnect(addr);
	}

	public void send(ByteBuffer buf) {
		mDev.nioSend(buf);
	}

	public void recv(ByteBuffer buf, boolean recvAll) {
		mDev.nioRecv(buf, recvAll);
	}

	@Override
	public void onNioOpComplete_nioThread(final int nioOp, final NioDef.NioOpRet ret) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null == mDev) {
					LogEx.w(tag(), "closed, drop op " + nioOp);
					return;
				}
				boolean ok = NioDef.NioOpStat.succ == ret.getOpStat();
				// The op code picks the callback: 8 goes to onConnect, 4 to onSend and 1 to
				// onRecv. Any other code fails a soft assertion.
				if (8 == nioOp) {
					mListener.onConnect(AsynTcpSock.this, ok);
				} else if (4 == nioOp) {
					mListener.onSend(AsynTcpSock.this, ok, (ByteBuffer) ret.data1);
				} else if (1 == nioOp) {
					mListener.onRecv(AsynTcpSock.this, ok, (ByteBuffer) ret.data1);
				} else {
					AssertEx.logic(false);
				}
			}
		});
	}
}
