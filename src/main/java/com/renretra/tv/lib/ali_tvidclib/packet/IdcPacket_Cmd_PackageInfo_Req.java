/*
 * Carries one package name as the JSON object {"pkg": ...}, written after the fields of the
 * command-request base. param_preEncode builds the JSON text once, and param_length and
 * param_encode size and write that same text, so preEncode must run first. param_decode reads the
 * base fields and then the string, returning false when the JSON is malformed or the package is
 * missing or rejected by StrUtil.isValidStr.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询特定包名应用
 *
 */
public class IdcPacket_Cmd_PackageInfo_Req extends IdcPacket_CmdReqBase {
    public String mPkg;

    /**
     * JSON text shared by preEncode, length and encode, so the reported size matches the bytes
     * written; decode stores the received text here as well.
     */
    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PackageInfo_Req() {
        super(20500);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            // A null mPkg drops the key from the object, so the receiver's getString throws and
            // its decode returns false.
            jObj.put("pkg", mPkg);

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
            mPkg = jObj.getString("pkg");

            // An empty or otherwise invalid name counts as a decode failure, the same as a missing
            // key.
            if (! StrUtil.isValidStr(mPkg)) {
                throw new JSONException("null package");
            }

            decodeOk = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeOk;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", package: " + mPkg;
    }
}
