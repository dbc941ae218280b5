/*
 * Encodes a login response as three 4-byte ints (version, connection key, UDP port), then a JSON
 * device description, then one byte array per entry in mDdhParams. The JSON lists only the map
 * keys, under "dev_ddhparamkeys". The values follow as bare arrays, and the decoder pairs them
 * with keys by position. param_preEncode must run before param_length and param_encode, which rely
 * on the cached mJStr. A buffer that ends right after the three ints still decodes as success.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证响应/设备信息协商
 */
public class IdcPacket_LoginResp extends BaseIdcPacket {
    public int mVer;
    // 连接码
    public int mConnKey;
    public int mUdpPort;

    // 设备名称
    public String mDevName;
    // 设备型号
    public String mDevModel;
    // 设备唯一识别码
    public String mDevUuid;
    // 设备操作系统
    public String mDevOs;
    // 设备操作系统版本
    public String mDevOsVer;

    /**
     * The key order in the JSON and the order of the arrays both come from iterating this map. It
     * must not change between param_preEncode and param_encode, or keys and arrays would no longer
     * line up.
     */
    public Map<String, byte[]> mDdhParams = new HashMap<>();

    private String mJStr;

    public IdcPacket_LoginResp() {
        super(10100);
    }

    @Override
    public void param_preEncode() {
        JSONObject jo = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            // Only the keys go into the JSON; their byte arrays are written separately by
            // param_encode in the same iteration order.
            Iterator it = mDdhParams.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                ja.put(key);
            }

            // Strings that StrUtil rejects are sent as "", so all five device keys are always
            // present in the JSON.
            jo.put("dev_name", StrUtil.isValidStr(mDevName)?mDevName:"");
            jo.put("dev_model", StrUtil.isValidStr(mDevModel)?mDevModel:"");
            jo.put("dev_uuid", StrUtil.isValidStr(mDevUuid)?mDevUuid:"");
            jo.put("dev_os", StrUtil.isValidStr(mDevOs)?mDevOs:"");
            jo.put("dev_os_ver", StrUtil.isValidStr(mDevOsVer)?mDevOsVer:"");
            jo.put("dev_ddhparamkeys", ja);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }
        mJStr = jo.toString();
    }

    @Override
    public int param_length() {
        int nDdhParamsByteLen = 0;
        Iterator it = mDdhParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, byte[]> e = (Map.Entry<String, byte[]>) it.next();
            nDdhParamsByteLen += ByteBufPacketUtil.getByteArrEncodeSize(e.getValue());
        }
        // The 12 bytes of fixed ints come first, then the JSON and each array's encoded size. For
        // example, a JSON size of 50 plus arrays sizing 20 and 36 gives 12 + 50 + 56 = 118.
        return 4 + 4 + 4 + ByteBufPacketUtil.getStringEncodeSize(mJStr) + nDdhParamsByteLen;
    }

    @Override
    public void param_encode(ByteBuffer bb) {
        bb.putInt(mVer);
        bb.putInt(mConnKey);
        bb.putInt(mUdpPort);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, bb);
        // The arrays are written in entry-set order, which matches the key order captured in
        // param_preEncode.
        Iterator it = mDdhParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, byte[]> e = (Map.Entry<String, byte[]>) it.next();
            ByteBufPacketUtil.encodeByteArrToByteBuffer(e.getValue(), bb);
        }
    }

    @Override
    public boolean param_decode(ByteBuffer bb) {
        mVer = bb.getInt();
        mConnKey = bb.getInt();
        mUdpPort = bb.getInt();
        // A peer that sends only the three ints leaves the device strings and mDdhParams
        // untouched, and the packet still succeeds.
        if (!bb.hasRemaining()) { //兼容no extern information
            LogEx.i(tag(), "no more information");
            return true;
        }
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
        // Once extra data is present, a string that StrUtil rejects fails the whole decode.
        if (!StrUtil.isValidStr(mJStr)) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(mJStr);
            mDevName = jo.optString("dev_name");
            mDevModel = jo.optString("dev_model");
            mDevUuid = jo.optString("dev_uuid");
            mDevOs = jo.optString("dev_os");
            mDevOsVer = jo.optString("dev_os_ver");

            JSONArray jaDdhParamKeys = jo.optJSONArray("dev_ddhparamkeys");
            // For each listed key, in order, one byte array is read from the buffer, so the i-th
            // key gets the i-th array. Entries are added to whatever mDdhParams already holds, and
            // a missing key array reads no arrays at all.
            for (int i = 0; null != jaDdhParamKeys && i < jaDdhParamKeys.length(); ++i) {
                String key = jaDdhParamKeys.getString(i);
                byte[] param = ByteBufPacketUtil.decodeByteArrFromByteBuffer(bb);
                mDdhParams.put(key, param);
            }
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }
        return true;
    }

    @Override
    public String param_toString() {
        String strInfo = "ver: "+mVer+", conn key: "+mConnKey+", udp port: "+mUdpPort
                +", name: "+mDevName+", model: "+mDevModel+", uuid: "+mDevUuid
                +", os: "+mDevOs+", os ver: "+ mDevOsVer +"; ";
        strInfo += "ddh params count: "+mDdhParams.size();
        strInfo += mDdhParams.isEmpty()?". ":", details: ";
        int i = 0;
        Iterator it = mDdhParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, byte[]> e = (Map.Entry<String, byte[]>)it.next();
            // -1 marks a null value in the log text.
            int nParmLen = null != e.getValue()?e.getValue().length:-1;
            strInfo += "("+ ++i +") key: "+e.getKey()+", params length: "+nParmLen+" ";
        }
        return strInfo;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
