/*
 * Updates one ddh parameter. The body is a JSON string naming the key, followed by the parameter
 * as one byte array. param_preEncode caches the JSON, which param_length and param_encode then use
 * alongside mParam. param_decode fails on a missing or empty key, or when no array can be read.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息更新，更新设备ddh参数
 */
public class IdcRawPacket_DevInfoUpdate_DdhParam extends BaseIdcPacket {
    // ddh参数键
    public String mKey;
    // ddh参数
    public byte[] mParam;

    private String mJStr;

    public IdcRawPacket_DevInfoUpdate_DdhParam() {
        // Packet id 11100 identifies a ddh parameter update.
        super(11100);
    }

    @Override
    public void param_preEncode() {
        JSONObject o = new JSONObject();
        try {
            o.put("ddhparamkey", mKey);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }
        mJStr = o.toString();
    }

    @Override
    public int param_length() {
        // The body size is the JSON string's encoded size plus the encoded size of mParam.
        return ByteBufPacketUtil.getStringEncodeSize(mJStr) + ByteBufPacketUtil.getByteArrEncodeSize(mParam);
    }

    @Override
    public void param_encode(ByteBuffer bb) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, bb);
        ByteBufPacketUtil.encodeByteArrToByteBuffer(mParam, bb);
    }

    @Override
    public boolean param_decode(ByteBuffer bb) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
        try {
            JSONObject o = new JSONObject(mJStr);
            mKey = o.getString("ddhparamkey");
            // getString accepts "", so an empty key is rejected here separately.
            if (!StrUtil.isValidStr(mKey)) {
                LogEx.e(tag(), "null ddh param key");
                return false;
            }
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }
        // The array is read only after the key passes, so a rejected key leaves the buffer
        // positioned just past the JSON.
        mParam = ByteBufPacketUtil.decodeByteArrFromByteBuffer(bb);
        if (null != mParam) {
            return true;
        }
        LogEx.e(tag(), "null ddh param");
        return false;
    }

    @Override
    public String param_toString() {
        // -1 marks a null parameter in the log text.
        int len = null != mParam?mParam.length:-1;
        return "key:"+mKey+", param len: "+len;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
