/*
 * Asks for a screenshot with a resize ratio, a target width and height, and a compression quality,
 * sent as one JSON string after the command-request base fields. param_preEncode must run before
 * param_length and param_encode, which both use the text it stores in mJStr. Decoding is lenient:
 * absent values become 0, the quality is forced into 1..100, and only malformed JSON returns
 * false.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_ScreenShot_Req extends IdcPacket_CmdReqBase {
    public int mResizeRatio;
    public int mResizeW, mResizeH;
    /**
     * Sent unchanged; the receiver's decode replaces any value outside 1..100 with 100.
     */
    public int mCompressQuality;

    //////////////////////////////////////////////////////

    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_ScreenShot_Req() {
        super(20900);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("resize_ratio", mResizeRatio);
            jObj.put("resize_w", mResizeW);
            jObj.put("resize_h", mResizeH);
            jObj.put("compress_quality", mCompressQuality);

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
            // optInt gives 0 for a missing or non-numeric key, so absent resize values decode as 0
            // instead of failing.
            mResizeRatio = jObj.optInt("resize_ratio");
            mResizeW = jObj.optInt("resize_w");
            mResizeH = jObj.optInt("resize_h");
            mCompressQuality = jObj.optInt("compress_quality");
            // Maps missing or out-of-range quality to 100: a missing key gives 0 and becomes 100,
            // 150 becomes 100, and 75 stays 75.
            if (mCompressQuality <= 0 || mCompressQuality > 100) {
                mCompressQuality = 100;
            }

            decodeOk = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeOk;
    }

    @Override
    public String param_toString() {
        return super.param_toString() + ", resize ratio: " + mResizeRatio + ", resize to: " + mResizeW + " * " + mResizeH + ", compress_quality: " + mCompressQuality;
    }
}
