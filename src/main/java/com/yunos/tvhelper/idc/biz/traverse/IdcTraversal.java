/*
 * Scans the local IPv4 subnet for devices, one address at a time. traverseLan builds a list of
 * host addresses around this device's own last octet, and traverseNext starts one detector per
 * address on port 13511, reposting itself on the app handler every 50 ms until the list is empty.
 * Each detector reports through mIdcDetectorListener, which frees the detector and tells the
 * registered listeners about found devices and progress. When every planned address has reported,
 * it resets state and calls onFinishDetectIf on the listeners. reset is shared by cancelIf, by the
 * start of a new traversal and by teardown: it stops the posted runnable and forces every
 * outstanding detector to report a null result.
 */
package com.yunos.tvhelper.idc.biz.traverse;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class IdcTraversal implements IdcPublic.IIdcTraversal {
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////
    // members

    private LinkedList<IdcPublic.IIdcTraversalListener> mListeners = new LinkedList<IdcPublic.IIdcTraversalListener>();

    /**
     * Addresses still waiting for a detector, taken from the front by traverseNext; mToDetectCnt
     * holds its size as planned and stays nonzero for the whole traversal, which is what
     * isTraversing reports.
     */
    private ArrayList<String> mToDetectIpList = new ArrayList<String>();
    private int mToDetectCnt;
    private int mDetectedCnt;
    /**
     * Detectors started but not yet reported; each is removed and freed when its result arrives or
     * when reset forces a null result.
     */
    private HashSet<IdcPublic.IIdcDetector> mDetectors = new HashSet<IdcPublic.IIdcDetector>();

    // /////////////////////////////////////////////////////////////////////
    // singleton

    private static IdcTraversal mInst;

    public static void createInst() {
        AssertEx.logic(mInst == null);

        mInst = new IdcTraversal();
    }

    /**
     * Clears the static reference before closing, so haveInst already returns false while teardown
     * runs.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            IdcTraversal tmpInst = mInst;
            mInst = null;

            tmpInst.closeObj();
        }
    }

    public static IdcTraversal getInst() {
        AssertEx.logic(mInst != null);

        return mInst;
    }

    public static boolean haveInst() {
        return (mInst != null);
    }

    private IdcTraversal() {
    }

    // /////////////////////////////////////////////////////////////////////
    // private

    private void closeObj() {
        reset();

        // Listeners still registered at teardown are logged, dropped and then reported through a
        // failing logic assertion.
        if (!mListeners.isEmpty()) {
            String remain = "";

            for (IdcPublic.IIdcTraversalListener item : mListeners) {
                LogEx.e(tag(), "remain item: " + item);
                remain += item + ";";
            }

            mListeners.clear();

            AssertEx.logic("should unregister all idc traversal listener: "
                    + remain, false);
        }
    }

    private IdcPublic.IIdcDetectorListener mIdcDetectorListener = new IdcPublic.IIdcDetectorListener() {

        @Override
        public void onDetectResult(IdcPublic.IIdcDetector sender,
                final IdcPublic.IdcDevInfo devInfo) {
            // Every result must come from a detector still in the set; removing and freeing it
            // here means each detector reports once.
            AssertEx.logic(mDetectors.contains(sender));

            mDetectors.remove(sender);

            IdcApiBu.api().freeDetectorIf(sender);

            if (null != devInfo) {

                LogEx.d(tag(), "new dev detected: " + devInfo);

                // Iterates over a snapshot so a listener may register or unregister inside the
                // callback without disturbing the loop.
                for (Object item : mListeners.toArray()) {
                    IdcPublic.IIdcTraversalListener listener = (IdcPublic.IIdcTraversalListener) item;
                    listener.onDevDetected(devInfo);
                }
            }

            // Null results are counted too, so progress reaches the total even when no device
            // answers.
            ++mDetectedCnt;
            AssertEx.logic(mDetectedCnt <= mToDetectCnt);

            for (Object item : mListeners.toArray()) {
                IdcPublic.IIdcTraversalListener listener = (IdcPublic.IIdcTraversalListener) item;
                listener.onDetectProgress(mToDetectCnt, mDetectedCnt);
            }

            if (mDetectedCnt == mToDetectCnt) {
                AssertEx.logic(mToDetectIpList.isEmpty());
                AssertEx.logic(mDetectors.isEmpty());

                LogEx.i(tag(), "traversal done");

                // reset inner status before notify listeners finish status
                reset();

                Object[] listeners = mListeners.toArray();
                // Finish goes out in reverse registration order and after reset, so isTraversing
                // is already false inside these callbacks.
                for (int i = (listeners.length - 1); i >= 0; --i) {
                    IdcPublic.IIdcTraversalListener listener = (IdcPublic.IIdcTraversalListener) listeners[i];
                    listener.onFinishDetectIf();
                }
            }
        }
    };

    // /////////////////////////////////////////////////////////////////////
    // override IIdcTraversal

    @Override
    public void registerTraversalListener(IdcPublic.IIdcTraversalListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);

        // A listener that joins mid-traversal gets a start call and the current counts at once,
        // matching what earlier listeners have already seen.
        if (mToDetectCnt > 0) {
            listener.onStartDetect();

            listener.onDetectProgress(mToDetectCnt, mDetectedCnt);
        }
    }

    @Override
    public void unregisterTraversalListenerIf(IdcPublic.IIdcTraversalListener listener) {
        AssertEx.logic(null != listener);

        mListeners.remove(listener);
    }

    @Override
    public boolean traverseLan() {
        // Any running traversal is cancelled first, and its detectors are flushed as null results.
        reset();

        LogEx.i(tag(), "hit");

        // 1. get my ip
        String myIp = ConnectivityMgr.getInst()
                .getIPAddressOfCurrentConnectivity();

        LogEx.i(tag(), "ip: " + myIp);

        boolean shouldBreak = false;

        // 2. check my ip
        do {
            // Without an IPv4 address, nothing is planned or announced and false is returned.
            if (!StrUtil.isIPv4Address(myIp)) {
                LogEx.w(tag(), "invalid ip");
                shouldBreak = true;
                break;
            }
        } while (false);

        if (shouldBreak) {
            return false;
        }

        // 3. plan
        String ipSubItem = "";
        String ipSubBase = "";
        int ipBase = 0;

        do {
            // assume we have ipv4, we can reduce some exception handling, :P
            int dotIdx = myIp.lastIndexOf('.');

            AssertEx.logic(dotIdx >= 0);

            ipSubBase = myIp.substring(0, dotIdx + 1);

            try {
                ipSubItem = myIp.substring(dotIdx + 1);
                ipBase = Integer.parseInt(ipSubItem);
            } catch (NumberFormatException e) {
                AssertEx.logic(e.toString(), false);
                ipBase = 0;
            }
        } while (false);

        for (int i = 0; i < 255; ++i) {
            // Starts up to ten below the own octet and wraps modulo 255. With 100, i from 0 to 164
            // gives 90..254, then 0 (skipped), then 1..89; dropping 100 leaves 253 addresses, each
            // host 1..254 once. With 5 the offset is 5, so the order is simply 1..254.
            int ipInt = (i - Math.min(ipBase, 10) + ipBase) % 255;

            if (ipInt == 0 || ipInt == 255) {
                continue;
            }

            if (ipInt == ipBase) { // skip our own ip
                continue;
            }

            mToDetectIpList.add(ipSubBase + ipInt);
        }

        mToDetectCnt = mToDetectIpList.size();
        mDetectedCnt = 0;

        for (Object item : mListeners.toArray()) {
            IdcPublic.IIdcTraversalListener listener = (IdcPublic.IIdcTraversalListener) item;
            listener.onStartDetect();
        }

        // 4. do it
        traverseNext();

        return true;
    }

    @Override
    public void cancelIf() {
        LogEx.i(tag(), "hit");

        reset();
    }

    @Override
    public boolean isTraversing() {
        return mToDetectCnt > 0;
    }

    // /////////////////////////////////////////////////////////////////////
    // main-logic

    // reset member var
    private void reset() {
        // Removing the pending runnable breaks the traverseNext chain, so no further detectors
        // start.
        LegoApp.handler().removeCallbacks(mRunnable);

        mToDetectIpList.clear();

        LogEx.i(tag(), "remain detector count: " + mDetectors.size());

        if (!mDetectors.isEmpty()) {
            Object[] remain = mDetectors.toArray();
            for (Object item : remain) {
                // A forced null result for each outstanding detector frees it and updates the
                // counts through the normal result path before the counters are zeroed.
                mIdcDetectorListener.onDetectResult((IdcPublic.IIdcDetector) item, null);
            }

            AssertEx.logic(mDetectors.isEmpty());
        }

        mToDetectCnt = 0;
        mDetectedCnt = 0;
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            traverseNext();
        }
    };

    private void traverseNext() {
        if (!mToDetectIpList.isEmpty()) {
            String ip = mToDetectIpList.remove(0);

            IdcPublic.IIdcDetector detector = IdcApiBu.api().createDetector(ip,
                    13511, mIdcDetectorListener);

            detector.detect();

            mDetectors.add(detector);

            // Each next address starts 50 ms later while earlier detectors may still be running,
            // so launching 253 addresses takes about 12.6 seconds.
            LegoApp.handler().postDelayed(mRunnable, 50);
        }
    }
}
