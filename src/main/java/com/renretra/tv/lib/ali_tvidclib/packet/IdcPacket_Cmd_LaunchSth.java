/*
 * param_preEncode builds the JSON string into mJStr, and param_length and param_encode only read
 * it. They therefore rely on BaseIdcPacket.encode calling param_preEncode first. Decoding parses
 * the string back into the three public fields.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the device to start an activity or a service: JSON {action, extra, launch_type}; id 20400.
 * It has no reply, so it carries no command request id.
 */
public class IdcPacket_Cmd_LaunchSth extends BaseIdcPacket {
    public enum IdcCmd_LaunchType {
        service,
        activity_new,
    }

    public String mAction;
    public String mExtraStr;
    public IdcCmd_LaunchType mLaunchType;

    private String mJStr;

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_LaunchSth() {
        super(20400);
    }

    /**
     * mLaunchType must be set, since its name is taken. Under org.json, a null mAction or
     * mExtraStr leaves its key out of the JSON. A JSONException is rethrown unchecked and ends the
     * encode.
     */
    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("action", mAction);
            jObj.put("extra", mExtraStr);
            jObj.put("launch_type", mLaunchType.name());
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }
        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer rBuf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, rBuf);
    }

    /**
     * action and launch_type are required, and extra defaults to "". A launch_type that names no
     * constant, such as "activity", makes valueOf throw and the decode return false;
     * "activity_new" decodes.
     */
    @Override
    public boolean param_decode(ByteBuffer rBuf) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(rBuf);
        try {
            JSONObject jObj = new JSONObject(mJStr);
            mAction = jObj.getString("action");
            mExtraStr = jObj.optString("extra");
            mLaunchType = IdcCmd_LaunchType.valueOf(jObj.getString("launch_type"));
            return true;
        } catch (JSONException | IllegalArgumentException e) {
            LogEx.e(tag(), "decode failed: " + e);
            return false;
        }
    }

    @Override
    public String param_toString() {
        return "action: " + mAction + ", extra: " + mExtraStr + ", launch type: " + mLaunchType;
    }
}
