package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

import android.util.SparseArray;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * an abstraction of io device
 */
abstract class NioDev {
	
	private String tag() {
		return LogEx.tag(this); // fetch tag dynamic 
	}

	/**
	 * The subclass's createNioChannel runs here, before the subclass's own fields are initialized.
	 */
	public NioDev() throws IOException {
		final SelectableChannel nioChannel = createNioChannel();
		NioDev_constructor(nioChannel);
	}
	
	public NioDev(SelectableChannel nioChannel) throws IOException {
		NioDev_constructor(nioChannel);
	}
	
	private void NioDev_constructor(SelectableChannel nioChannel) throws IOException {
		AssertEx.logic(null != nioChannel);
		synchronized(mLocker) {
			AssertEx.logic(null == mNioChannel);
			
			mNioChannel = nioChannel;
			// Selector registration requires non-blocking mode, so this must happen before the
			// channel is handed to NioMgr.
			mNioChannel.configureBlocking( false );
			
			ReqInfo nullItem = null;
			// A key with a null value means "op known but no request pending"; commitNioReq
			// asserts the value is null before adding one.
			mReqs.put(SelectionKey.OP_READ, nullItem);
			mReqs.put(SelectionKey.OP_WRITE, nullItem);
			mReqs.put(SelectionKey.OP_CONNECT, nullItem);
			mReqs.put(SelectionKey.OP_ACCEPT, nullItem);
		}
	}

	/**
	 * Only legal once, from open; the channel itself is closed later on the nio thread.
	 */
	public final void closeObj() {
		AssertEx.logic(DevStatus.open.ordinal() == mDevStatus.get());
		mDevStatus.set(DevStatus.closing.ordinal());
		NioMgr.getInst().removeAndReqCloseDev(this);
	}
	
	@Override
	public String toString() {
		if (StrUtil.isValidStr(mName)) {
			return getClass().getSimpleName() + "@" + mName;
		} else {
			return super.toString();
		}
	}
	
	public final void setName(String name) {
		AssertEx.logic(StrUtil.isValidStr(name));
		mName = name;
	}
	
	public final void setNioDevListener(NioDef.INioDevListener listener) {
		AssertEx.logic(null != listener);
		synchronized(mLocker) {
			AssertEx.logic(null == mListener);
			mListener = listener;
		}
	}
	
	public final SelectableChannel getNioChannel() {
		synchronized(mLocker) {
			AssertEx.logic( null != mNioChannel );
			return mNioChannel;
		}
	}
	
	public final void associateToMgr() {
		synchronized(mLocker) {
			AssertEx.logic( null != mNioChannel );
			AssertEx.logic( null != mListener );
			// A timeout must be set (0 disables it) before the manager starts polling this device.
			AssertEx.logic( mTimeout >= 0 );
		}
		NioMgr.getInst().addDev(this);
	}
	
	public final void setTimeout(int seconds) {
		AssertEx.logic("timeout value should be positive value, ", seconds>=0);
		AssertEx.logic("timeout valud should not be bigger than 180 seconds", seconds<=180);
		synchronized(mLocker) {
			// Stored in milliseconds; 180 seconds becomes 180000.
			mTimeout = seconds * 1000;
		}
	}
	
	public final void commitNioReq(int interestOps) {
		synchronized(mLocker) {
			AssertEx.logic( mTimeout >= 0 );
			// Only one pending request per op; committing the same op twice is a logic error.
			AssertEx.logic( null == mReqs.get(interestOps) );

			mReqs.put(interestOps, new ReqInfo() );
		}
		// Wakes the selector so the new request is registered without waiting out the 2-second
		// select.
		NioMgr.getInst().wakeup();
	}
	
	// return: the interested ops which need to be registered
	// you should call this method on nio thread
	public final int onNioReqStart() {
		synchronized(mLocker) {
			int finalOps = 0;
			for (int i = 0; i < mReqs.size(); i++) {
				final ReqInfo reqInfo = mReqs.valueAt(i);

				if (	(null != reqInfo)
						&& (0L == reqInfo.startTicks)
				) {
					finalOps |= mReqs.keyAt(i);
					// A nonzero start time marks the request as registered, so it is not started
					// twice and timeouts can be measured.
					reqInfo.startTicks = System.currentTimeMillis();
					initNioOp( mReqs.keyAt(i) );		
				}
			}

			return finalOps;
		}
	}
	
	// return: the interested ops which need to be registered
	// you should call this method on nio thread
	public final int onNioReqFinish(int completeOps, boolean isTimeout) {
		AssertEx.logic(0 != completeOps);

		int needToKeepOps = 0;
		boolean isOnlyCompleteTimeoutOps = true; // false if completeOps contains a no-started op
		
		synchronized(mLocker) {
			
			for (int i = 0; i < mReqs.size(); i++) {
				final ReqInfo reqInfo = mReqs.valueAt(i);
				
				if (	(null != reqInfo)
						&& (0L != reqInfo.startTicks) // must be started op
				) {
					final int oneOp = mReqs.keyAt(i);
					if (0 != (completeOps & oneOp)) {
						// Cleared bits left over at the end show ops that finished without being
						// started.
						completeOps = completeOps & (~oneOp); // remove it from completeOps
						// The slot is freed before performNioOp so an unfinished op can be
						// recommitted through commitNioReq.
						mReqs.put(oneOp, null);
						
						// After one failure, later ops are dropped without notifying the listener.
						if (!mDevOK) {
							LogEx.w(tag(), "device error, cannot perform NIO op: " + oneOp);
							continue;
						}
						
						NioDef.NioOpRet nioOpRet = new NioDef.NioOpRet();
						performNioOp(oneOp, isTimeout, nioOpRet);

						final NioDef.NioOpStat opStat = nioOpRet.getOpStat();
						if (NioDef.NioOpStat.unfinished == opStat) {
							// Re-queues the same op; it is started again on the next loop pass.
							commitNioReq(oneOp);
						} else {
							if (NioDef.NioOpStat.succ == opStat) {
								// nothing to do
							} else if (NioDef.NioOpStat.failed == opStat) {
								if (AsynSockModule.fullLog()) {
									LogEx.w(tag(), "performNioOp " + oneOp + " failed");
								}
								mDevOK = false;
							} else {
								AssertEx.logic(false);
							}

							mListener.onNioOpComplete_nioThread(oneOp, nioOpRet);
						}

					} else {
						// Started ops not in completeOps stay pending and must be re-registered
						// with the selector.
						needToKeepOps = needToKeepOps | oneOp;
					}
				}
			}
			
			if (0 != completeOps) {
				isOnlyCompleteTimeoutOps = false; // contains  no-started op
			}
		}

		AssertEx.logic(isOnlyCompleteTimeoutOps);

		return needToKeepOps;
	}
	
	// return: the ops which are timeout
	// you should call this method on nio thread
	public final int onNioReqCheckTimeout() {
		synchronized(mLocker) {
			int timeoutOps = 0;

			if (0 == mTimeout) { // timeout disabled
				
			} else {
				AssertEx.logic("mTimeout=" + mTimeout, mTimeout > 0);
				// check request timeout
				for (int i = 0; i < mReqs.size(); i++) {
					final ReqInfo reqInfo = mReqs.valueAt(i);
					
					if (	(null != reqInfo)
							&& (0L != reqInfo.startTicks) // must be started op
					) {
						// Elapsed milliseconds since the op started; a value at or above mTimeout
						// counts as timed out.
						final int takenTime = (int)(System.currentTimeMillis() - reqInfo.startTicks);
						if (takenTime >= mTimeout) {
							timeoutOps = timeoutOps | mReqs.keyAt(i);
							if (AsynSockModule.fullLog()) {
								LogEx.w(tag(), "dev " + this + " timeout ops: " + timeoutOps);
							}
						}
					}
				}
			}

			return timeoutOps;

		}
	}
	
	// you should call this method on nio thread
	public final void onNioCloseChannel() {
		// Status must already be closing, which closeObj set before queuing this device.
		AssertEx.logic(DevStatus.closing.ordinal() == mDevStatus.get());
		mDevStatus.set(DevStatus.closed.ordinal());
		synchronized(mLocker) {
			AssertEx.logic( null != mNioChannel );
			try {
				mNioChannel.close();
			} catch (IOException e) {
				LogEx.e(tag(), "IOException: " + e.toString());
			} catch (NullPointerException e) {
				LogEx.e(tag(), "NullPointerException: " + e.toString());
			}
			// Clearing the fields makes any later use of this device fail its not-null assertions.
			mNioChannel = null;
			mReqs.clear();
			mReqs = null;
			AssertEx.logic( null != mListener );
			mListener = null;
		}
	}
	
	private final Object mLocker = new Object();
	private NioDef.INioDevListener mListener; // synchronized by mLocker
	private SelectableChannel mNioChannel; // synchronized by mLocker
	private String mName;
	private int mTimeout = -1; // synchronized by mLocker
	
	private class ReqInfo {
		long startTicks; // 0 means not started
	}
	
	private SparseArray<ReqInfo> mReqs = new SparseArray<ReqInfo>(4); // if contains key, then it's tracking this op; synchronized by mLocker
	private boolean mDevOK = true; // synchronized by mLocker
	
	// ====== device status flow: open -> closing -> closed   , not reversable
	private enum DevStatus {
		open, closing, closed;
	}
	/**
	 * Kept atomic because closeObj runs on a caller thread while the nio thread reads the status.
	 */
	private AtomicInteger mDevStatus = new AtomicInteger(DevStatus.open.ordinal());
	
	// creates the channel used by the no-arg constructor
	public abstract SelectableChannel createNioChannel() throws IOException;

	// !!!!!!! must not call closeObj(), because we are right on nio thread
	// !!!!! this method will call on nio thread
	public abstract void initNioOp(int nioOp); 
	
	// !!!!!!! must not call closeObj(), because we are right on nio thread
	// !!!!! this method will call on nio thread
	public abstract void performNioOp(int readyNioOps, boolean isTimeout, NioDef.NioOpRet nioOpRet);

}
