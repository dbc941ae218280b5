/*
 * Wraps a discovered DLNA renderer. setClient stores the object both as a plain Object and cast to
 * DmrDevice, and most getters read straight from that DmrDevice. The plain getters dereference it
 * without a null check, so setClient must run before them.
 */
package com.taobao.motou.dev.model;

import android.text.TextUtils;

import com.youku.dlnadmc.api.DmrDevice;

public class DeviceClient {
    private Object mClient;
    private String mUUID;
    private DmrDevice mSingleWayClient;
    private String mSystemInfo;

    public Object getClient() {
        return mClient;
    }

    public void setClient(Object client) {
        // The cast runs first, so an argument that is not a DmrDevice throws ClassCastException
        // before either field changes; null clears both fields.
        this.mSingleWayClient = (DmrDevice)client;
        this.mClient = client;
    }

    /**
     * Returns false until a client is set, then defers to the device's isOwnDevice.
     */
    public boolean isMoTou() {
        return mSingleWayClient != null && mSingleWayClient.isOwnDevice();
    }

    public boolean isYunosDev() {
        if (mSingleWayClient == null) {
            return false;
        }
        // Looks for the lower-case substring "yunos" in the manufacturer, then in the manufacturer
        // URL, and either hit returns true. The check is case-sensitive, so "YunOS" alone does not
        // match.
        if (!TextUtils.isEmpty(mSingleWayClient.getManufacturer())&& mSingleWayClient.getManufacturer().contains("yunos")) {
            return true;
        }
        if (!TextUtils.isEmpty(mSingleWayClient.getManufacturerURL())&& mSingleWayClient.getManufacturerURL().contains("yunos")) {
            return true;
        }
        return false;
    }

    public String getDeviceUuid() {
        return mSingleWayClient.getUdn();
    }

    public String getManufacturer() {
        return mSingleWayClient.getManufacturer();
    }

    public String getModelName() {
        return mSingleWayClient.getModelName();
    }

    public String getModelDescription() {
        return mSingleWayClient.getModelDescription();
    }

    public String getModelVersion() {
        return mSingleWayClient.getModelNumber();
    }

    public String getFriendlyName() {
        return mSingleWayClient.getFriendlyName();
    }

    public String getIp() {
        return mSingleWayClient.getIp();
    }

    public String getDevDesUrl() {
        return  mSingleWayClient.getDevDescUrl();
    }

    public String getDeviceName() {
        return mSingleWayClient.getApName();
    }

    public String getSystemInfo() {
        return this.mSystemInfo;
    }

    /**
     * 设置系统信息
     * @param systemInfo
     */
    public void setSystemInfo(String systemInfo) {
        this.mSystemInfo = systemInfo;
    }

    /**
     * 设置设备名称
     * @param name
     */
    public void setFriendlyName(String name) {
        // Renames the wrapped DmrDevice itself; this class keeps no copy of the name.
        mSingleWayClient.setFriendlyName(name);
    }

    public boolean supportSetSpeed() {
        // Tolerates an unset client and reports false.
        return mSingleWayClient == null ? false : mSingleWayClient.supportSetSpeed();
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by device UDN only; hashCode is derived from the same UDN.
        if (o == null) {
            return false;
        }
        if (o instanceof DeviceClient) {
            // TextUtils.equals treats two null UDNs as equal. Both wrappers need a client set,
            // because getDeviceUuid dereferences it.
            return TextUtils.equals(this.getDeviceUuid(), ((DeviceClient) o).getDeviceUuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // An unset client or a null UDN hashes to 0.
        String udn = mSingleWayClient == null ? null : mSingleWayClient.getUdn();
        return udn == null ? 0 : udn.hashCode();
    }

    @Override
    public String toString() {
        if (mSingleWayClient == null) {
            // With no client set, this falls back to Object's identity string.
            return super.toString();
        }
        return "udn" + mSingleWayClient.getUdn() + ",apname=" + mSingleWayClient.getApName()
                + ",ip=" + mSingleWayClient.getIp() + ",modleNumber=" + mSingleWayClient.getModelNumber()
                + ",pairState=" + mSingleWayClient.getPairState() + ",wifiMode="
                + mSingleWayClient.getWifiMode() + ",port=" + mSingleWayClient.getPort()
                + ",ssid=" + mSingleWayClient.getSsid();
    }
}
