/*
 * Updates the device name, sent as the JSON {"dev_name": name}. param_preEncode caches the string
 * that param_length and param_encode use, so it runs first. param_decode reads the name back.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息更新，更新设备名称
 */
public class IdcRawPacket_DevInfoUpdate_DevName extends BaseIdcPacket {
    public String mDevName;

    private String mJStr;

    public IdcRawPacket_DevInfoUpdate_DevName() {
        // Packet id 11000 identifies a device name update.
        super(11000);
    }

    @Override
    public void param_preEncode() {
        JSONObject jo = new JSONObject();
        try {
            // org.json's put drops the key when the value is null. The receiving param_decode
            // would then fail on getString.
            jo.put("dev_name", mDevName);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }
        mJStr = jo.toString();
    }

    @Override
    public int param_length() {
        // 参数信息为一个json数据
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer bb) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, bb);
    }

    @Override
    public boolean param_decode(ByteBuffer bb) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
        try {
            JSONObject jo = new JSONObject(mJStr);
            // getString throws when the key is missing, returning false. An empty name is
            // accepted.
            mDevName = jo.getString("dev_name");
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }
        return true;
    }

    @Override
    public String param_toString() {
        return "dev name: "+mDevName;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
