/*
 * Carries a system-property operation as a flag, a key and a value, in one JSON string after the
 * command-request base fields. param_preEncode must precede param_length and param_encode, which
 * reuse the text it leaves in mJStr. Decoding is lenient: absent entries fall back to defaults,
 * and only malformed JSON returns false.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_SysProp_Req extends IdcPacket_CmdReqBase {
    /**
     * Decodes to true when the sender omits it.
     */
    public boolean mIsGetProp;
    public String mPropKey;
    public String mPropVal;

    /**
     * JSON text built by preEncode and read by length and encode; decode stores the received
     * string here.
     */
    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_SysProp_Req() {
        super(21100);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("is_get_prop", mIsGetProp);
            jObj.put("prop_key", mPropKey);
            // A null key or value drops that entry, so the receiver's decode sees it as the empty
            // string.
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

            // Missing keys do not fail here: the flag defaults to true and key and value to "", so
            // a request sent with a null value decodes with val "".
            mIsGetProp = jObj.optBoolean("is_get_prop", true);
            mPropKey = jObj.optString("prop_key", "");
            mPropVal = jObj.optString("prop_val", "");

            decodeOk = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeOk;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", is get prop: " + mIsGetProp + ", key: " + mPropKey + ", val: " + mPropVal;
    }
}
