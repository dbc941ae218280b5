/*
 * Fans one DLNA status callback out to a list of DlnaStatCallback listeners. Each success or
 * failure is re-posted onto a Handler, so listeners run on that handler's thread in the order they
 * were registered. The add and remove methods keep the list free of duplicates.
 */
package com.youku.dlnadmc;

import android.os.Handler;

import com.youku.dlnadmc.callback.DlnaStatCallback;

import java.util.ArrayList;
import java.util.List;

class MultiDlnaStatObserver implements DlnaStatCallback {
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this observer, so
     * that thread must have a Looper.
     */
    private Handler mUiH = new Handler();

    private List<DlnaStatCallback> mDeviceObservers = new ArrayList<>();

    public MultiDlnaStatObserver(){
    }

    /**
     * 成功返回true，失败返回false
     */
    boolean addDlnaStatCallback(DlnaStatCallback callback) {
        // contains compares with equals, so a listener equal to one already registered is rejected
        // and false is returned.
        if(!mDeviceObservers.contains(callback)){
            mDeviceObservers.add(callback);
            return true;
        }
        return false;
    }

    /**
     * 成功返回true，失败返回false
     */
    boolean removeDlnaStatCallback(DlnaStatCallback callback) {
        if(mDeviceObservers.contains(callback)){
            mDeviceObservers.remove(callback);
            return true;
        }
        return false;
    }

    @Override
    public void onSucceed(final String udn, final String strMsg1, final String strMsg2) {
        mUiH.post(new Runnable() {
            @Override
            public void run() {
                for (DlnaStatCallback callback : mDeviceObservers) {
                    callback.onSucceed(udn, strMsg1, strMsg2);
                }
            }
        });

    }

    @Override
    public void onFail(final String udn, final int errorcode) {
        mUiH.post(new Runnable() {
            @Override
            public void run() {
                for (DlnaStatCallback callback : mDeviceObservers) {
                    callback.onFail(udn, errorcode);
                }
            }
        });
    }
}
