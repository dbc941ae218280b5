/*
 * Runs a single background selector thread that drives every registered NioDev. Other threads add
 * devices with addDev and hand them back with removeAndReqCloseDev, both under mLocker, and these
 * calls wake the selector. Each round on the nio thread first closes handed-back devices, then
 * asks working devices which ops they started and registers them. It then waits up to two seconds
 * for readiness, passes ready ops to the owning device, and finally reports ops that ran past the
 * device timeout. Interrupting the thread ends the loop after one last round of closing.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 * a thread that can work on non-block nio
 */
class NioMgr extends Thread {
	/**
	 * Set by createInst and cleared by freeInstIf; getInst asserts it is set.
	 */
	private static NioMgr mInst = null;
	private final Object mLocker = new Object();
	
	/**
	 * Devices that still take part in the start, select and timeout rounds; addDev and
	 * removeAndReqCloseDev keep a device in at most one of these two sets.
	 */
	private HashSet<NioDev> mWorkDevs = new HashSet<NioDev>();		// synchronized by mLocker
	private HashSet<NioDev> mToCloseDevs = new HashSet<NioDev>(); 	// synchronized by mLocker

	/**
	 * Lets addDev and removeAndReqCloseDev assert they are not running on the nio thread; it is
	 * null before run starts and after it ends, and then those checks pass.
	 */
	private ThreadUtil.SameThreadUtil mNioThreadUtil; // assigned when start running thread
	
	private Selector mSelector;

	private String tag() {
		return LogEx.tag(this); // fetch tag dynamic 
	}
	
	public static void createInst() {
		AssertEx.logic("duplicate createInst", null == mInst);
		mInst = new NioMgr();
	}
	
	public static void freeInstIf() {
		if (null != mInst) {
			NioMgr inst = mInst;
			// Cleared before closing so that haveInst reports false from here on.
			mInst = null;
			inst.closeObj();
		}
	}
	
	public static NioMgr getInst() {
		AssertEx.logic("createInst not called",  null != mInst);
		return mInst;
	}
	
	public static boolean haveInst() {
		return (null != mInst);
	}
	
	private NioMgr() {
		LogEx.i(tag(), "hit");
		// The thread starts inside the constructor, so mSelector can still be null for a short
		// time after createInst returns.
		start();
	}
	
	private void closeObj() {
		synchronized(mLocker) {
			if (!mWorkDevs.isEmpty()) {
				for (NioDev dev: mWorkDevs) {
					LogEx.e(tag(), "unclosed item: " + dev.toString());
				}
				AssertEx.logic(mWorkDevs.size() + " NioDev is not closed",  false);
			}
			
			LogEx.w(tag(), "remain to-close dev count: " + mToCloseDevs.size());
		}
		
		LogEx.i(tag(), "hit");
		// An interrupt also makes a blocked Selector.select return, so the loop sees the flag
		// without waiting out the two seconds.
		interrupt();
	}

	public void addDev(NioDev dev) {
		AssertEx.logic((null == mNioThreadUtil) || !mNioThreadUtil.isSameThread()); // not same thread;
		AssertEx.logic(null != dev);
		synchronized(mLocker) {
			AssertEx.logic( mWorkDevs.add(dev) );
			
			AssertEx.logic( !mToCloseDevs.contains(dev) );
		}
	}
	
	public void removeAndReqCloseDev(NioDev dev) {
		AssertEx.logic((null == mNioThreadUtil) || !mNioThreadUtil.isSameThread()); // not same thread;
		AssertEx.logic(null != dev);
		synchronized(mLocker) {
			AssertEx.logic( mWorkDevs.remove(dev) );
			
			AssertEx.logic( mToCloseDevs.add(dev) );
		}
		
		// Wakes the selector so the device is closed in the next round instead of after the
		// current select times out.
		wakeup();
	}
	
	public void wakeup() {
		// Calls made before run has opened the selector are ignored.
		if (null != mSelector) {
			try {
				mSelector.wakeup();
			} catch (Exception e) {
				LogEx.e(tag(), "Exception: " + e.toString());
			}
		}
	}

	@Override
	public void run() {
		LogEx.i(tag(), "nio thread start");
		mNioThreadUtil = ThreadUtil.createSameThreadUtil();
		
		try {
			mSelector = Selector.open();
			
			// Closing comes first so a device handed back since the last round is not started or
			// registered again.
			while (!isInterrupted()) {
				processToCloseDevs();
				processWorkDevs();
				selectEvent();
				checkTimeout();
			}
			
			processToCloseDevs();
			
			mSelector.close();
			
		} catch (IOException e) {
			throw new RuntimeException( e);
		} catch (Exception e) {
			if (AssertEx.isAllowCrash()) {
				throw new RuntimeException( e);
			} else {
				LogEx.e(tag(), "Exception: " + e.toString());
			}
		}
		
		mNioThreadUtil = null;
		LogEx.i(tag(), "nio thread exit");
	}

	private void processToCloseDevs() {
		
		// The set is copied and emptied in one locked step, so each device is closed once and
		// device callbacks run without holding mLocker.
		NioDev[] toCloseDevs = toCloseDevs_toArray(true);
		
		for (NioDev toCloseDev: toCloseDevs) {
			toCloseDev.onNioCloseChannel();
		}
		
	}
	
	private void processWorkDevs() {
		
		NioDev[] workDevs = workDevs_toArray();

		for (NioDev workDev: workDevs) {
			handleDevReqStart(workDev);
		}
		
	}
	
	private static final int SELECT_DURATION = 2000; // 2 seconds, if don't want to set timeout, use select() or select(0)
	
	private void selectEvent() {
		try {
			mSelector.select(SELECT_DURATION); 
		} catch (IOException e) {
			LogEx.e(tag(), "nio select failed: " + e.toString());
		}
		
		Set<SelectionKey> selectedKeys = mSelector.selectedKeys();
		
        if ((null != selectedKeys) && (selectedKeys.size() > 0)) {
        	Iterator<SelectionKey> it = selectedKeys.iterator();

        	while (it.hasNext()) {
        		SelectionKey myKey = it.next();
	            // The selector never clears its selected-key set by itself; without this remove
	            // the same key would be handled again in the next round.
	            it.remove();
	            final int readyOps = myKey.readyOps();
	            // The attachment is the device passed to register in registerChannelOps.
	            final NioDev attDev = NioDev.class.cast(myKey.attachment());

	            handleDevReqFinish(attDev, readyOps, false);
        	}
        }
	}
	
	private void checkTimeout() {
		NioDev[] workDevs = workDevs_toArray();
		
		for (NioDev workDev: workDevs) {
			final int timeoutOps = workDev.onNioReqCheckTimeout();
			if (0 != timeoutOps) {
				// isTimeout true tells the device that these ops finish by timeout, not by
				// readiness.
				handleDevReqFinish(workDev, timeoutOps, true);
			}
		}
		
	}
	
	// 初始化阶段
	private void handleDevReqStart(NioDev dev) {
		int ops = dev.onNioReqStart();
		if (0 != ops) { // has nio ops to complete
			registerChannelOps(dev, ops);
		} // or do nothing, because dev start none op, don't need to care about it
	}
	
	// for both complete and timeout
	private void handleDevReqFinish(NioDev dev, int ops, boolean isTimeout) {
		AssertEx.logic( null != dev );
		
		AssertEx.logic( 0 != ops );
		
		int otherOps = dev.onNioReqFinish(ops, isTimeout);
		
		// If the device closed its channel while finishing, registering it again would fail, so
		// the remaining ops are dropped and only logged.
		if ( !(dev.getNioChannel().isOpen()) ) {
			if (AsynSockModule.fullLog()) {
				LogEx.w(tag(), "nio channel is closed, dev: " + dev);
			}
		} else {
			registerChannelOps(dev, otherOps);
		}
	}

	private void registerChannelOps(NioDev dev, int ops) {
	    switch (ops) {
	    // Ops of 0 still reach the register call below and set an empty interest set, so the
	    // channel stops being selected until new ops start.
	    case 0:
	    	// start none op, don't need to care about it
	    	break;
	    case SelectionKey.OP_READ:
	    case SelectionKey.OP_WRITE:
	    case SelectionKey.OP_CONNECT:
	    case SelectionKey.OP_ACCEPT:
	    // READ together with WRITE is the only accepted combination; for example CONNECT|READ
	    // fails the assertion.
	    case SelectionKey.OP_WRITE | SelectionKey.OP_READ:
	    	break;
	    default:
	    	AssertEx.logic( "invalid interest ops: " + ops, false);
	    }
		
		try {
			// Registering a channel that is already registered with this selector replaces its
			// interest set and attachment with the new values.
			dev.getNioChannel().register(mSelector, ops, dev);
		} catch (IOException e) {
			LogEx.e(tag(), "failed to register nio channel with interest ops " + ops + ", ex: " + e.toString());
		}
	}

	private NioDev[] workDevs_toArray() {
		NioDev[] ret;
		synchronized(mLocker) {
			ret = new NioDev[mWorkDevs.size()];
			mWorkDevs.toArray(ret);
		}
		return ret;
	}
	
	private NioDev[] toCloseDevs_toArray(boolean isNeedClear) {
		NioDev[] ret;
		synchronized(mLocker) {
			ret = new NioDev[mToCloseDevs.size()];
			mToCloseDevs.toArray(ret);
			
			if (isNeedClear) {
				mToCloseDevs.clear();
			}
		}
		return ret;
	}
}
