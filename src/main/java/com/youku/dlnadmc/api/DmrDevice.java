/*
 * Describes one discovered renderer device: its description fields, network details and advertised
 * abilities. Abilities arrive in two forms. addDopAbility or setDopAbilitiesMap fill a
 * name-to-version map that hasDopAbilities and supportSetSpeed query, while szDopAbilities keeps a
 * raw JSON string that getDrmType parses on each call. Equality rests on udn alone.
 */
package com.youku.dlnadmc.api;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DmrDevice {
    /**
     * The ability names below are used as keys of dopAbilitiesMap, whose values are the version
     * numbers the device advertised.
     */
    public static final String ABILITY_KEY_STANDARD_SET_SPEED = "com.youku.dop.player.standardSetSpeed";
    public static final String ABILITY_KEY_SET_SPEED = "com.youku.dop.player.setspeed";
    public static final String ABILITY_KEY_GET_INFO = "com.youku.dop.player.getinfo";
    public static final String ABILITY_KEY_MIRACAST = "com.youku.dop.player.miracast";
    public static final String ABILITY_KEY_SET_NEXT_PLAY_LIST = "com.youku.dop.player.setNextPlayList";
    public static final String ABILITY_KEY_SKIP_TAIL = "com.youku.dop.player.skipTail";
    public static final String ABILITY_KEY_PLAY_ART = "com.youku.dop.player.audioReverseTrans";

    /** 设备支持显示本地图片能力 */
    public static final String ABILITY_KEY_PLAY_IMAGE = "com.youku.dop.player.playLocalImage";
    /**
     * 弹幕能力支持
     */
    public static final String ABILITY_KEY_DANMAKU = "DANMAKU";
    /**
     * 播放状态获取能力支持
     */
    public static final String ABILITY_KEY_GET_PLAY_STATUS = "com.youku.dop.player.getPlayStatus";
    /**
     * 起播位置能力支持
     */
    public static final String ABILITY_KEY_START_POSITION = "support_start_pos";

    /**
     * 跨屏错峰能力支持
     */
    public static final String ABILITY_KEY_DING_MODE =  "supportDingMode";

    /**
     * drmType
     */
    public static final String ABILITY_KEY_DRM_TYPE =  "drm_type";

    /**
     * The only field equals compares.
     */
    private String udn;
    private String deviceType;
    private String friendlyName;
    private String manufacturer;
    private String manufacturerURL;
    private String modelName;
    private String modelNumber;
    private String modelURL;
    private String modelDescription;
    private String apName;
    private String pairState;
    private String wifiMode;
    private String ssid;
    private String bssid;
    private String ip;
    private String port;
    private String rcsPort;
    private String devDescUrl;
    /**
     * Raw JSON text of the device's abilities. Only getDrmType reads it, taking the drm_type key,
     * and it is kept separately from dopAbilitiesMap.
     */
    private String szDopAbilities;
    // 是否自己的设备
    private boolean isOwnDevice;
    private String motouName;
    /**
     * Stays null until addDopAbility creates it or a map is set, so every reader checks for null
     * first.
     */
    private Map<String, Integer> dopAbilitiesMap;
    private long foundTime; //该设备被发现的时间

    public String getUdn() {
        return udn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getManufacturerURL() {
        return manufacturerURL;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModelURL() {
        return modelURL;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getApName() {
        return apName;
    }

    public String getPairState() {
        return pairState;
    }

    public String getWifiMode() {
        return wifiMode;
    }

    @Deprecated
    public String getSsid() {
        return ssid;
    }

    @Deprecated
    public String getBssid() {
        return bssid;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getRcsPort() {
        return rcsPort;
    }

    public String getDevDescUrl(){
        return this.devDescUrl;
    }

    public String getSzDopAbilities() {
        return szDopAbilities;
    }

    public long getFoundTime() {
        return foundTime;
    }

    /**
     * Returns -1 when szDopAbilities is empty, is not valid JSON, lacks drm_type, or holds a
     * non-numeric value there. For {"drm_type":2} it returns 2.
     */
    public int getDrmType() {
        int type = -1;
        if(!TextUtils.isEmpty(szDopAbilities)) {
            try {
                JSONObject object = new JSONObject(szDopAbilities);
                type = object.getInt(ABILITY_KEY_DRM_TYPE);
            } catch (Exception e) {
                // 解析失败时返回 -1
            }
        }
        return type;
    }

    public boolean isOwnDevice() {
        return isOwnDevice;
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerURL(String manufacturerURL) {
        this.manufacturerURL = manufacturerURL;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setModelURL(String modelURL) {
        this.modelURL = modelURL;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public void setPairState(String pairState) {
        this.pairState = pairState;
    }

    public void setWifiMode(String wifiMode) {
        this.wifiMode = wifiMode;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setRcsPort(String rcsPort) {
        this.rcsPort = rcsPort;
    }

    public void setDevDescUrl(String devDescUrl) {
        this.devDescUrl = devDescUrl;
    }

    public void setSzDopAbilities(String szDopAbilities) {
        this.szDopAbilities = szDopAbilities;
    }

    public void setOwnDevice(boolean ownDevice) {
        isOwnDevice = ownDevice;
    }

    public void setFoundTime(long foundTime) {
        this.foundTime = foundTime;
    }

    public Map<String, Integer> getDopAbilitiesMap() {
        return dopAbilitiesMap;
    }

    public void setMotouName(String motouName) {
        this.motouName = motouName;
    }

    public String getMotouName() {
        return motouName;
    }

    public void setDopAbilitiesMap(Map<String, Integer> dopAbilitiesMap) {
        this.dopAbilitiesMap = dopAbilitiesMap;
    }

    public void addDopAbility(String name, int verson) {
        // The map is created on first use, and a later call with the same name overwrites the
        // stored version.
        if (dopAbilitiesMap == null) {
            dopAbilitiesMap = new HashMap<String, Integer>();
        }
        // Each added ability is written to the Android log under the tag DopAbility as
        // name:version.
        Log.i("DopAbility", name + ":" + verson);
        dopAbilitiesMap.put(name, verson);
    }


    /**
     * 返回设备能力的版本值,如果不包含返回-1
     */
    public int hasDopAbilities(String key) {
        // Returns the stored version, or -1 when the map is absent or lacks the key. A stored
        // version of 0 comes back as 0, so only -1 means the ability is absent.
        int result = -1;
        if (dopAbilitiesMap == null) {
            return result;
        }
        if (dopAbilitiesMap.containsKey(key)) {
            result = dopAbilitiesMap.get(key);
        }
        return result;
    }


    public boolean supportSetSpeed() {
        if (dopAbilitiesMap == null) {
            return false;
        }

        // The setspeed entry is checked first and wins only with a positive version; otherwise the
        // standard entry decides. For example, setspeed 0 with standardSetSpeed 2 gives true,
        // while setspeed 0 alone gives false.
        if (dopAbilitiesMap.containsKey(ABILITY_KEY_SET_SPEED)) {
            int version = dopAbilitiesMap.get(ABILITY_KEY_SET_SPEED);
            if (version > 0) {
                return true;
            }
        }

        if (dopAbilitiesMap.containsKey(ABILITY_KEY_STANDARD_SET_SPEED)) {
            int version = dopAbilitiesMap.get(ABILITY_KEY_STANDARD_SET_SPEED);
            return version > 0;
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj instanceof DmrDevice) {
            DmrDevice o = (DmrDevice) obj;
            // Two devices with the same udn are equal whatever their other fields, and two devices
            // with null udn are equal as well.
            return TextUtils.equals(this.udn, o.udn);
        }
        // Any other type falls back to identity, which yields false because obj is not a
        // DmrDevice.
        return super.equals(obj);
    }
}
