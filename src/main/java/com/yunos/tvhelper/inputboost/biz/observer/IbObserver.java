/*
 * Keeps one process-wide view of whether input boost is available and passes each change on to
 * registered listeners. The singleton registers with IB when it is created and unregisters when it
 * is freed. IB's callbacks update mIsAvailable and notify the listener list. Listeners are told
 * "available" in registration order and "unavailable" in reverse order. A listener added or
 * removed while IB is available gets its own matching callback, so each listener sees balanced
 * available/unavailable pairs.
 */
package com.yunos.tvhelper.inputboost.biz.observer;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.api.IbPublic.IIbAvailListener;
import com.yunos.tvhelper.inputboost.biz.main.IB;

import java.util.LinkedList;

public class IbObserver implements IbPublic.IIbObserver {
    // fields

    private static IbObserver mInst;
    boolean mIsAvailable = false;

    private LinkedList<IIbAvailListener> mListeners = new LinkedList<>();

    private IB.IIBInfoListener mIbInfoLisener = new IB.IIBInfoListener() {
        @Override
        public void onAvailable() {
            // Set before notifying, so listeners already see isAvailable() as true and can call
            // getIbVersion() inside the callback.
            mIsAvailable = true;
            notifyAvailable();
        }

        @Override
        public void onUnavailabe() {
            notifyUnavailable();
            // Cleared only after notifying, so during onIbUnavailable isAvailable() is still true
            // and getIbVersion() does not trip its assertion.
            mIsAvailable = false;
        }
    };

    // properties

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IbObserver();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            IbObserver inst = mInst;
            // Cleared before closing, so haveInst() reports false while teardown runs.
            mInst = null;
            inst.closeObj();
        }
    }

    public static IbObserver getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private IbObserver() {
        LogEx.i(tag(), "hit");
        // Creating the observer also creates or uses IB's singleton, because registration happens
        // here.
        IB.getInst().registerIbInfoListener(mIbInfoLisener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        if (!mListeners.isEmpty()) {
            for (IIbAvailListener ele : mListeners) {
                LogEx.e(tag(), "remain item: " + ele);
            }

            // clean
            mListeners.clear();
        }
        IB.getInst().unregisterListener(mIbInfoLisener);
    }

    @Override
    public void registerAvailListener(IIbAvailListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);  // NOTE, put the listener to the last, i.e. it will be the first notified on unavailable

        if (isAvailable()) {
            listener.onIbAvailable();
        }
    }

    @Override
    public void unregisterAvailListener(IIbAvailListener listener) {
        AssertEx.logic(null != listener);

        boolean isRemoved = mListeners.remove(listener);
        if (isRemoved) {
            if (isAvailable()) {
                listener.onIbUnavailable();
            }
        }
    }

    @Override
    public int getIbVersion() {
        AssertEx.logic("will not available until input boost available", isAvailable());
        return IB.getInst().getVer();
    }

    @Override
    public boolean isAvailable() {
        return mIsAvailable;
    }

    private void notifyAvailable() {
        LogEx.i(tag(), "hit");

        // Loops over a snapshot, so a listener may register or unregister during its callback
        // without disturbing this loop.
        Object[] listeners = mListeners.toArray();
        for (Object ele : listeners) {
            IIbAvailListener l = (IIbAvailListener) ele;
            l.onIbAvailable();
        }
    }

    private void notifyUnavailable() {
        LogEx.i(tag(), "hit");

        Object[] listeners = mListeners.toArray();
        // NOTE, notify reversely
        for (int i = listeners.length - 1; i >= 0; --i) {
            IIbAvailListener l = (IIbAvailListener) listeners[i];
            l.onIbUnavailable();
        }
    }
}
