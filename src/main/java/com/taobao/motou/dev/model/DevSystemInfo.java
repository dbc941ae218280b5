/*
 * Holds a device's system report. parserFromJson builds it from a JSON object whose keys map
 * one-to-one onto string fields, and keeps the raw JSON as oriMsg. The two capability flags come
 * from "1" strings, and the resolution array becomes an indexed DevResolution list. Parsing
 * returns null for null input or when any step throws, so callers get either a full object or
 * none. The capability getters trust the parsed flags only when appVersionName starts with "V";
 * otherwise they report support.
 */
package com.taobao.motou.dev.model;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevSystemInfo {
    private String ip;
    private String uuid;
    private String mac;
    private String sn;
    private String firmwareVersion;
    private String board;
    private String ssid;
    private String appVersionName;
    private String appVersionCode;
    /**
     * Keeps the whole source JSON as text, while toString prints only ip and uuid.
     */
    private String oriMsg;
    private String miracastStatus;
    private String occultStatus;
    private String model;
    private String product;
    /**
     * After parserFromJson this is never null, because an empty list is stored when the JSON has
     * no resolution array. A default-constructed object leaves it null.
     */
    private List<DevResolution> resolutions;
    /**
     * Stored as the raw "current" string; nothing here links it to an entry in resolutions.
     */
    private String currentResolution;
    private boolean supportFactoryReset;
    private boolean supportRemoteDiagnosis;
    private String utdid;


    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getOriMsg() {
        return oriMsg;
    }

    public void setOriMsg(String oriMsg) {
        this.oriMsg = oriMsg;
    }

    public String getMiracastStatus() {
        return miracastStatus;
    }

    public void setMiracastStatus(String miracastStatus) {
        this.miracastStatus = miracastStatus;
    }

    public String getOccultStatus() {
        return occultStatus;
    }

    public void setOccultStatus(String occultStatus) {
        this.occultStatus = occultStatus;
    }

    public List<DevResolution> getResolutions() {
        return resolutions;
    }

    public void setResolutions(List<DevResolution> resolutions) {
        this.resolutions = resolutions;
    }

    public String getCurrentResolution() {
        return currentResolution;
    }

    public void setCurrentResolution(String currentResolution) {
        this.currentResolution = currentResolution;
    }

    public void setUtdid(String utdid) {
        this.utdid = utdid;
    }

    public String getUtdid() {
        return this.utdid;
    }

    /**
     * For example, appVersionName "V1.2" returns the parsed flag, while "", "1.2" or lower-case
     * "v1.2" return true whatever the flag holds.
     */
    public boolean isSupportFactoryReset() {
        if (!TextUtils.isEmpty(appVersionName) && appVersionName.startsWith("V")) {
            return supportFactoryReset;
        } else {
            return true;
        }
    }

    public void setSupportFactoryReset(boolean supportFactoryReset) {
        this.supportFactoryReset = supportFactoryReset;
    }

    /**
     * Applies the same "V" prefix rule as isSupportFactoryReset to the remote-diagnosis flag.
     */
    public boolean isSupportRemoteDiagnosis() {
        if (!TextUtils.isEmpty(appVersionName) && appVersionName.startsWith("V")) {
            return supportRemoteDiagnosis;
        } else {
            return true;
        }
    }

    public void setSupportRemoteDiagnosis(boolean supportRemoteDiagnosis) {
        this.supportRemoteDiagnosis = supportRemoteDiagnosis;
    }

    /**
     * Missing keys become "" through optString rather than failing. Any exception inside the try,
     * such as from resolutions.getString, is logged and turns the whole result into null.
     */
    public static DevSystemInfo parserFromJson(JSONObject jsonObject){
        if (jsonObject == null) {
            return null;
        }
        DevSystemInfo info = new DevSystemInfo();
        try {
            info.setOriMsg(jsonObject.toString());
            info.setIp(jsonObject.optString("ip"));
            info.setMac(jsonObject.optString("mac"));
            info.setSn(jsonObject.optString("sn"));
            info.setUuid(jsonObject.optString("uuid"));
            info.setFirmwareVersion(jsonObject.optString("firmware"));
            info.setCurrentResolution(jsonObject.optString("current"));
            info.setBoard(jsonObject.optString("board"));
            info.setSsid(jsonObject.optString("ssid"));
            info.setModel(jsonObject.optString("model"));
            info.setProduct(jsonObject.optString("product"));
            info.setAppVersionCode(jsonObject.optString("appVersionCode"));
            info.setAppVersionName(jsonObject.optString("appVersionName"));
            info.setUtdid(jsonObject.optString("utdid"));
            info.setMiracastStatus(jsonObject.optString("miracastStatus"));
            info.setOccultStatus(jsonObject.optString("occultStatus"));
            // Only the exact string "1" sets the flag, so "0", "true" or a missing key all give
            // false.
            info.setSupportFactoryReset("1".equals(jsonObject.optString("supportFactoryReset")));
            info.setSupportRemoteDiagnosis("1".equals(jsonObject.optString("supportRemoteDiagnosis")));

            // optJSONArray yields null for a missing or non-array value, which leaves the list
            // empty instead of failing.
            JSONArray resolutions = jsonObject.optJSONArray("resolution");
            List<DevResolution> list = new ArrayList<>();
            if (resolutions != null) {
                int len = resolutions.length();
                for (int i = 0; i < len; i++) {
                    // Each entry's position becomes its resolution number, so ["1080p","720p"]
                    // gives 1080p index 0 and 720p index 1.
                    String pResolution = resolutions.getString(i);
                    DevResolution resolution = new DevResolution();
                    resolution.setDes(pResolution);
                    resolution.setResolution(i);
                    list.add(resolution);
                }
            }
            info.setResolutions(list);
        } catch (Exception e) {
            Log.e("RcsPacket_SysInfo", "param_decode", e);
            return null;
        }
        return info;
    }

    @Override
    public String toString() {
        // Prints only ip and uuid; getOriMsg returns the full report.
        return "DevSystemInfo ["
                +"ip:"+ip
                +" uuid:"+uuid
                +"]";
    }
}
