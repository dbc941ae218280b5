/*
 * Carries a login request as one JSON string. param_preEncode turns the public fields into that
 * string and caches it in mJStr. param_length and param_encode then size and write the cached
 * copy, so param_preEncode must run first or they work on a stale or null string. param_decode
 * goes the other way: "name" and "client_type" are required, and the other keys fall back to
 * defaults. The login type travels as its enum ordinal.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证请求
 */
public class IdcPacket_LoginReq extends BaseIdcPacket {
    // 登陆类型
    public static enum IdcLoginType {
        /**
         * The ordinals are the wire values (UNKNOWN 0, NORMAL 1, DETECT 2, QRCODE 3), so
         * reordering or inserting constants changes what a peer decodes.
         */
        UNKNOWN, //未知登陆
        NORMAL, //普通登陆
        DETECT, //检测登陆
        QRCODE //扫描二维码登陆
    }
    public String mName;
    public int mAppVerCode;
    // 客户端类型
    public String mClientType;
    // 设备名称
    public String mDevName;
    // 登陆类型
    public IdcLoginType mLoginType = IdcLoginType.UNKNOWN;
    /**
     * 登陆数字校验/二维码ID，仅在二维码登陆时解析
     */
    public int mLoginMagicNumber;

    public int mEncryptionAlgorithmVer;

    public String mEncryptionAlgorithmDetail;

    private String mJStr;

    public IdcPacket_LoginReq() {
        // 10000 is the packet id handed to the base class for this request type.
        super(10000);
    }

    @Override
    public void param_preEncode() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", mName);
            jo.put("app_ver_code", mAppVerCode);
            jo.put("client_type", mClientType);
            jo.put("dev_name", mDevName);
            // Sent as the ordinal, so QRCODE goes out as 3.
            jo.put("login_type", mLoginType.ordinal());
            // Written for every login type, but param_decode only reads it back when the type is
            // QRCODE.
            jo.put("login_magic_number", mLoginMagicNumber);
            jo.put("encryption_algorithm_ver", mEncryptionAlgorithmVer);
            jo.put("encryption_algorithm_detail", mEncryptionAlgorithmDetail);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // A JSON failure aborts encoding with an unchecked exception instead of leaving mJStr
            // half built.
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
        // An empty buffer counts as a successful decode and leaves every field at its current
        // value.
        if (bb.remaining() > 0) {
            mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
            try {
                JSONObject jo = new JSONObject(mJStr);
                // getString throws when "name" or "client_type" is absent, which returns false.
                // The opt calls fall back to 0 or "" instead of failing.
                mName = jo.getString("name");
                mAppVerCode = jo.optInt("app_ver_code");
                mClientType = jo.getString("client_type");
                mDevName = jo.optString("dev_name");
                int nTypeOrdnal = jo.optInt("login_type", IdcLoginType.UNKNOWN.ordinal());
                // Ordinals outside the enum map to UNKNOWN. For example, a value of 7 becomes
                // UNKNOWN rather than throwing an index error.
                if (nTypeOrdnal >= 0 && nTypeOrdnal < IdcLoginType.values().length)
                    mLoginType = IdcLoginType.values()[nTypeOrdnal];
                else
                    mLoginType = IdcLoginType.UNKNOWN;

                // For any other login type, mLoginMagicNumber keeps whatever value it already had.
                if (IdcLoginType.QRCODE == mLoginType) {
                    mLoginMagicNumber = jo.optInt("login_magic_number");
                }

                mEncryptionAlgorithmVer = jo.optInt("encryption_algorithm_ver");
                mEncryptionAlgorithmDetail = jo.optString("encryption_algorithm_detail");
            } catch (JSONException e) {
                LogEx.e(tag(), "JSONException: " + e);
                return false;
            }
        }
        return true;
    }

    @Override
    public String param_toString() {
        return "name: "+mName+", ver: "+mAppVerCode+", client type: "+mClientType+", dev name: "+mDevName
                +", login type: "+mLoginType+", login magic number: "+mLoginMagicNumber
                +", encryption algorithm ver: "+mEncryptionAlgorithmVer+", encryption algorithm detail: "+mEncryptionAlgorithmDetail;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
