/*
 * Mutable holder for a device's UUID, IP and name. Fields start as null, are filled through
 * setters and read back through getters, with no validation.
 */
package com.taobao.motou.dev.funif;

public class DeviceKey {
    private String mUUID;
    private String mIP;
    private String mName;

    public String getUUID() {
        return mUUID;
    }

    public String getIP() {
        return mIP;
    }

    public String getName() {
        return mName;
    }

    public void setUUID(String uuid){
        mUUID = uuid;
    }

    public void setIP(String ip){
        mIP = ip;
    }

    public void setName(String name){
        mName = name;
    }
}
