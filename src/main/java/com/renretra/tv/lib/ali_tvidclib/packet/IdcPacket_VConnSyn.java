/*
 * Carries only a module id, as the JSON {"mid": id}. param_preEncode caches the string that
 * param_length and param_encode write. param_decode reads it back and fails when "mid" is missing
 * or is not an int.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_VConnSyn extends BaseIdcPacket {
    // 模块ID
    public int mModuleID;

    private String mJStr;

    public IdcPacket_VConnSyn() {
        // Packet id 20200 distinguishes this packet from the fin packet, which has the same body
        // layout.
        super(20200);
    }

    @Override
    public void param_preEncode() {
        // 模块ID组装json数据
        JSONObject jo = new JSONObject();
        try {
            jo.put("mid",mModuleID);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // A JSON failure stops encoding with an unchecked exception instead of sending an
            // empty body.
            throw new RuntimeException(e);
        }
        mJStr = jo.toString();

    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer bb) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, bb);
    }

    @Override
    public boolean param_decode(ByteBuffer bb) {
        // 解析模块ID
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
        try {
            // getInt throws when "mid" is absent or not numeric, returning false with mModuleID
            // unchanged.
            mModuleID =  new JSONObject(mJStr).getInt("mid");
            return true;
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }
    }

    @Override
    public String param_toString() {
        return "syn to module ID: "+mModuleID;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
