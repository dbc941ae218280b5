/*
 * Carries an encryption-algorithm version and detail string as a JSON string, with nothing from
 * the base written before it. param_preEncode builds the text that param_length and param_encode
 * reuse, so it must run first. param_decode rejects a received string that StrUtil.isValidStr does
 * not accept, or malformed JSON. Missing keys do not cause a failure.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_LoginEncryptionResp extends BaseIdcPacket {
    public int mEncryptionAlgorithmVer;
    public String mEncryptionAlgorithmDetail;

    //////////////////////////////////////////////////////

    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_LoginEncryptionResp() {
        super(10090);
    }

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("encryption_algorithm_ver", mEncryptionAlgorithmVer);
            jObj.put("encryption_algorithm_detail", mEncryptionAlgorithmDetail);

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        // The payload is only this string, so its encoded size is the whole parameter length.
        int len = ByteBufPacketUtil.getStringEncodeSize(mJStr);
        return len;
    }

    @Override
    public void param_encode(ByteBuffer rBuf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, rBuf);
    }

    //////////////////////////////////////////////////////

    @Override
    public boolean param_decode(ByteBuffer rBuf) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(rBuf);

        // An invalid string is rejected without parsing and falls through to the false return.
        if (StrUtil.isValidStr(mJStr)) {
            try {
                JSONObject jObj = new JSONObject(mJStr);
                // optInt and optString give 0 and "" for absent keys, so a valid JSON object
                // always decodes successfully.
                mEncryptionAlgorithmVer = jObj.optInt("encryption_algorithm_ver");
                mEncryptionAlgorithmDetail = jObj.optString("encryption_algorithm_detail");

                return true;

            } catch (JSONException e) {
                LogEx.e(tag(), "JSONException: " + e);
            }
        }

        return false;
    }

    @Override
    public String param_toString() {
        return "encryption ver: " + mEncryptionAlgorithmVer + ", encryption detail: " + mEncryptionAlgorithmDetail;
    }
}
