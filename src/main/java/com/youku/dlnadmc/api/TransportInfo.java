/*
 * Snapshot of a renderer's transport state, status text and speed. transportState starts at 1, and
 * speed has no setter in this class and defaults to 0.0.
 */
package com.youku.dlnadmc.api;

import android.text.TextUtils;

public class TransportInfo {
    private int transportState = 1;
    private String transportStatus;
    private float speed;

    public void setTransportState(int transportState) {
        this.transportState = transportState;
    }

    public void setTransportStatus(String transportStatus) {
        this.transportStatus = transportStatus;
    }

    public int getTransportState() {
        return transportState;
    }

    public String getTransportStatus() {
        return transportStatus;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TransportInfo) {
            // Both speeds are scaled by 100 and rounded. For example, 1.004 becomes 100.4 and
            // rounds to 100, while 0.999 becomes 99.9 and also rounds to 100, so the two count as
            // equal.
            TransportInfo other = (TransportInfo) obj;
            // speed is compared to two decimal places
            return (transportState == other.transportState && TextUtils.equals(transportStatus, other.transportStatus)
                    && (Math.round(100 * speed) == Math.round(100 * other.speed)));
        }
        // Objects that are not a TransportInfo fall back to an identity comparison.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "transportState:" + transportState + " speed:" + speed + " transportStatus:" + transportStatus;
    }
}
