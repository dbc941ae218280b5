/*
 * Fans out native device events to any number of registered DeviceObservers, redelivering each
 * event on the thread that created this object. Observers sit in a CopyOnWriteArrayList, so they
 * can be added or removed from any thread, even during delivery; a delivery loop sees the list as
 * it was when iteration began. Each callback posts a Runnable to one Handler, so events arrive in
 * posting order and observers run one after another on that thread.
 */
package com.youku.dlnadmc;

import android.os.Handler;

import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.callback.DeviceObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class MultiDeviceObserver implements DeviceObserver {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
     * one.
     */
    private Handler mUiH = new Handler();
    private List<DeviceObserver> mDeviceObservers = new CopyOnWriteArrayList<>();

    public MultiDeviceObserver() {

    }

    /**
     * Duplicates are rejected: adding an observer already present returns false and leaves the
     * list unchanged.
     */
    boolean addDeviceObserver(final DeviceObserver o) {
        if (!mDeviceObservers.contains(o)) {
            mDeviceObservers.add(o);
            return true;
        }
        return false;
    }

    /**
     * Returns false when the observer is not registered.
     */
    boolean removeDeviceObserver(final DeviceObserver o) {
        if (mDeviceObservers.contains(o)) {
            mDeviceObservers.remove(o);
            return true;
        }
        return false;
    }

    @Override
    public void onAdded(final DmrDevice device) {
        // The list is read when the Runnable runs, not when the event arrives, so an observer
        // added in between still receives this event.
        mUiH.post(new Runnable() {

            @Override
            public void run() {
                for (DeviceObserver o : mDeviceObservers) {
                    o.onAdded(device);
                }
            }
        });
    }

    @Override
    public void onUpdate(final DmrDevice device) {
        mUiH.post(new Runnable() {

            @Override
            public void run() {
                for (DeviceObserver o : mDeviceObservers) {
                    o.onUpdate(device);
                }
            }
        });
    }

    @Override
    public void onRemove(final DmrDevice device) {
        mUiH.post(new Runnable() {

            @Override
            public void run() {
                for (DeviceObserver o : mDeviceObservers) {
                    o.onRemove(device);
                }
            }
        });
    }

    @Override
    public void onError(final String udn, final int errorcode) {
        mUiH.post(new Runnable() {

            @Override
            public void run() {
                for (DeviceObserver o : mDeviceObservers) {
                    o.onError(udn, errorcode);
                }
            }
        });
    }
}
