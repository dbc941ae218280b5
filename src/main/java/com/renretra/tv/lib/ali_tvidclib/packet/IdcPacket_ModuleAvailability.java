/*
 * Announces a module's name, version, id, online flag and optional extension property as one JSON
 * string. param_preEncode builds and caches mJStr, which param_length and param_encode then use,
 * so it has to be called first. param_decode requires the name, version, id and flag, and rejects
 * an empty name.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块可用性
 */
public class IdcPacket_ModuleAvailability extends BaseIdcPacket {
    // 模块名
    public String mModuleName;

    // 模块版本
    public int mModuleVer;

    // 模块扩展属性字符串数据
    public String mModuleExtProp;

    // 模块ID
    public int mModuleID;

    // 是否在线
    public boolean mIsOnLine;

    private String mJStr;

    public IdcPacket_ModuleAvailability() {
        // Packet id 20000 identifies module availability.
        super(20000);
    }

    @Override
    public void param_preEncode() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("m_name", mModuleName);
            jo.put("m_ver", mModuleVer);
            // "m_extprop" is omitted when StrUtil rejects the property; the decoder then reads it
            // back as "".
            if (StrUtil.isValidStr(mModuleExtProp)) {
                jo.put("m_extprop", mModuleExtProp);
            }
            jo.put("m_id", mModuleID);
            jo.put("isOnline",mIsOnLine);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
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
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
        try {
            JSONObject jo = new JSONObject(mJStr);
            mModuleName = jo.getString("m_name");
            // getString accepts "", so this check raises a JSONException itself. That sends an
            // empty name down the same false path as a missing one.
            if (!StrUtil.isValidStr(mModuleName)) {
                throw new JSONException("m_name is empty");
            }
            // getInt and getBoolean throw on missing or mistyped keys, failing the decode. Fields
            // assigned before the failing key keep their new values.
            mModuleVer = jo.getInt("m_ver");
            mModuleExtProp = jo.optString("m_extprop");
            mModuleID = jo.getInt("m_id");
            mIsOnLine = jo.getBoolean("isOnline");
            return true;
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }
    }

    @Override
    public String param_toString() {
        return "name: "+mModuleName+", ver: "+mModuleVer+", ext prop: "+mModuleExtProp+", id: "+mModuleID+", "
                +(mIsOnLine?"Online":"Offline");
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
