/*
 * Returns a system-property key and value as one JSON string after the command-response base
 * fields. param_preEncode fills mJStr, which param_length and param_encode then size and write, so
 * it must be called first. param_decode is strict and returns false when the JSON is malformed or
 * either key is missing.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response carrying a system property key and value
 */
public class IdcPacket_Cmd_SysProp_Resp extends IdcPacket_CmdRespBase {
    public String mPropKey;
    public String mPropVal;

    /**
     * JSON text shared by preEncode, length and encode; decode keeps the received string here.
     */
    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_SysProp_Resp() {
        super(21200);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("prop_key", mPropKey);
            // A null mPropVal (or key) omits that entry, which makes the receiver's getString fail
            // and its decode return false.
            jObj.put("prop_val", mPropVal);

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        int len = super.param_length();
        len += ByteBufPacketUtil.getStringEncodeSize(mJStr);
        return len;
    }

    @Override
    public void param_encode(ByteBuffer rBuf) {
        super.param_encode(rBuf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, rBuf);
    }

    //////////////////////////////////////////////////////

    @Override
    public boolean param_decode(ByteBuffer rBuf) {
        super.param_decode(rBuf);

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(rBuf);

        boolean decodeOk = false;
        try {
            JSONObject jObj = new JSONObject(mJStr);
            // Strict getString here, unlike the lenient opt calls in the request, means a missing
            // key fails the whole decode.
            mPropKey = jObj.getString("prop_key");
            mPropVal = jObj.getString("prop_val");

            decodeOk = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeOk;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", key: " + mPropKey + ", val: " + mPropVal;
    }
}
