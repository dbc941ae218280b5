/*
 * Holds the shared data types and callback interfaces of the local device API: a device record, a
 * group of bound devices, and listeners for loading, binding and field changes. A LocalDevice can
 * be filled from a DeviceClient. It compares itself with a LocalDevice, ProbePublic.Device or
 * DeviceClient by the first identifier that both sides have. Its settingInfo JSON is parsed on
 * demand into DevSystemInfo.
 */
package com.taobao.motou.localdev.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.probe.api.ProbePublic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalDevPublic {
    public static class LocalDeviceGroup {
        /**
         * Public and reassignable, so it may become null; isEmpty treats null the same as an empty
         * list.
         */
        public List<LocalDevice> bindDevices = new ArrayList<LocalDevice>();

        public LocalDeviceGroup() {

        }

        public boolean isEmpty() {
            return (null == bindDevices || bindDevices.isEmpty());
        }

        /**
         * Makes a shallow copy: a new list holding the same LocalDevice objects. Adding or
         * removing devices in one group does not affect the other, but changes to a device's
         * fields show through both groups. A null or empty source leaves the new group with its
         * default empty list.
         */
        public LocalDeviceGroup copy() {
            LocalDeviceGroup result = new LocalDeviceGroup();
            if (!this.isEmpty()) {
                result.bindDevices = new ArrayList<LocalDevice>();
                result.bindDevices.addAll(this.bindDevices);
            }
            return result;
        }
    }

    public interface LoadCallback {
        void onLoad(final LocalDeviceGroup group);
    }

    public interface DevBindListener {
        void onBind(final LocalDevice bindDevice);

        void onUnBind(final LocalDevice unBindDevice);
    }

    public static class LocalDevice {
        public String displayName;
        public String deviceName;
        public String uuid;
        public String ip;
        public String version;
        public String settingInfo;
        public long   lastTime;

        public LocalDevice() {

        }

        /**
         * Copies every field except lastTime from the client; a null deviceClient throws
         * NullPointerException on the first getter.
         */
        public LocalDevice(final DeviceClient deviceClient) {
            deviceName = deviceClient.getDeviceName();
            displayName = deviceClient.getFriendlyName();
            ip = deviceClient.getIp();
            settingInfo = deviceClient.getSystemInfo();
            uuid = deviceClient.getDeviceUuid();
            version = deviceClient.getModelVersion();
            settingInfo = deviceClient.getSystemInfo();
        }

        /**
         * Picks one identifier pair for each type and returns that comparison without trying later
         * pairs. The order is uuid, deviceName, ip for LocalDevice; deviceName, dlnaUUID,
         * displayName for ProbePublic.Device; and uuid then ip for DeviceClient. Example: two
         * LocalDevices with the same uuid but different ips are equal, and if either uuid is empty
         * their deviceNames decide. When no pair has both sides non-empty, the result is false.
         */
        @Override
        public boolean equals(Object o) {
            if (null == o) return false;
            if (o instanceof LocalDevice) {
                LocalDevice l = (LocalDevice) o;
                if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(l.uuid)) return TextUtils.equals(uuid, l.uuid);
                else if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(l.deviceName)) return TextUtils.equals(deviceName, l.deviceName);
                else if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(l.ip)) return TextUtils.equals(ip, l.ip);
            }

            if (o instanceof ProbePublic.Device) {
                ProbePublic.Device device = (ProbePublic.Device) o;
                if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(device.deviceName)) return TextUtils.equals(deviceName, device.deviceName);
                else if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(device.dlnaUUID)) return TextUtils.equals(uuid, device.dlnaUUID);
                else if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(device.displayName)) return TextUtils.equals(displayName, device.displayName);
            }

            if (o instanceof DeviceClient) {
                DeviceClient deviceClient = (DeviceClient) o;
                if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(deviceClient.getDeviceUuid()))
                    return TextUtils.equals(uuid, deviceClient.getDeviceUuid());
                else if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(deviceClient.getIp()))
                    return TextUtils.equals(ip, deviceClient.getIp());
            }

            return false;
        }

        /**
         * Returns null when settingInfo is empty or when parsing it as JSON throws; the exception
         * is discarded without logging.
         */
        public DevSystemInfo getSystemInfo() {
            if (TextUtils.isEmpty(settingInfo)) return null;
            DevSystemInfo devSystemInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(settingInfo);
                devSystemInfo = DevSystemInfo.parserFromJson(jsonObject);
            } catch (Exception e) {

            }
            return devSystemInfo;
        }

        @Override
        public String toString() {
            // Serializes the device with fastjson, so the output is a JSON object rather than a
            // short label.
            return JSON.toJSONString(this);
        }

        /**
         * Joins displayName, deviceName and uuid with colons, and a null field prints as "null";
         * for example displayName "TV", deviceName "box" and no uuid give "TV:box:null".
         */
        public String toSortString() {
            return displayName + ":" + deviceName + ":" + uuid;
        }
    }

    public interface DevChangeListener {
        int UPDATE_VERSION = 1;
        int UPDATE_NAME = 2;
        int UPDATE_OTHER = 3;

        void onChange(final LocalDevice newDevice);
        void onUpdate(final LocalDevice newDevice, final int fieldMask);
    }
}
