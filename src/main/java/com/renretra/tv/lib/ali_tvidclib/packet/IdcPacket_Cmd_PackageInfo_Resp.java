/*
 * Reports a package name, whether it exists and, when it does, its version code and name, as one
 * JSON string after the command-response base fields. param_preEncode fills mJStr, which
 * param_length and param_encode reuse, so it must be called first. param_decode reads the base
 * fields and then the string. It fails on malformed JSON, a missing or invalid package, or a
 * missing existed flag, and it needs the version keys only when existed is true.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PackageInfo_Resp extends IdcPacket_CmdRespBase {
    public String mPkg;

    public boolean mExisted;

    // only available when existed is true
    public int mVersionCode;
    public String mVersionName;

    //////////////////////////////////////////////////////

    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PackageInfo_Resp() {
        super(20600);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pkg", mPkg);
            jObj.put("existed", mExisted);
            // Both version keys are written even when mExisted is false; the receiver then just
            // skips them.
            jObj.put("vercode", mVersionCode);
            // A null mVersionName drops this key, so a receiver that sees existed true fails at
            // getString("vername").
            jObj.put("vername", mVersionName);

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

            if (! StrUtil.isValidStr(mPkg)) {
                throw new JSONException("null package");
            }

            mExisted = jObj.getBoolean("existed");
            // On false the version fields are neither read nor reset, so they keep whatever values
            // this object held before.
            if (! mExisted) {
                LogEx.i(tag(), "package not existed");
            } else {
                // A missing or non-numeric vercode throws here and turns the whole decode into a
                // failure.
                mVersionCode = jObj.getInt("vercode");
                mVersionName = jObj.getString("vername");
            }

            decodeOk = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeOk;
    }

    @Override
    public String param_toString() {
        String str = "package: " + mPkg + ", existed: " + mExisted;

        // Version details appear in the text only for an existing package, the same condition
        // decode uses.
        if (mExisted) {
            str = str + ", ver code: " + mVersionCode + ", ver name: " + mVersionName;
        }

        return super.param_toString() +"; " + str;
    }
}
