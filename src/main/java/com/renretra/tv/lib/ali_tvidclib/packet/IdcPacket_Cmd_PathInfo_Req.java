/*
 * Carries one file-system path as the JSON object {"path": ...}, written after the command-request
 * base fields. param_preEncode must run before param_length and param_encode, because both read
 * the JSON text it leaves in mJStr. param_decode reads the base fields and then the string, and
 * returns false on malformed JSON or when the path is missing or rejected by StrUtil.isValidStr.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PathInfo_Req extends IdcPacket_CmdReqBase {
    public String mPath;

    /**
     * JSON text built once by preEncode, so the size from param_length equals what param_encode
     * writes; decode overwrites it with the received text.
     */
    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PathInfo_Req() {
        super(20700);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            // A null mPath omits the key, so the receiver's getString throws and its decode
            // returns false.
            jObj.put("path", mPath);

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
            mPath = jObj.getString("path");

            // An empty or invalid path is turned into the same JSONException path as a missing
            // one, so the catch below reports it and returns false.
            if (! StrUtil.isValidStr(mPath)) {
                throw new JSONException("null path");
            }

            decodeOk = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeOk;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", path: " + mPath;
    }
}
