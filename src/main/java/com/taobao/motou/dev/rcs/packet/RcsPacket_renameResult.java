/*
 * Received reName_resp reply that keeps the name returned by the device in a public field for
 * callers.
 */
package com.taobao.motou.dev.rcs.packet;

import android.util.Log;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备系统改名回复
 */
public class RcsPacket_renameResult extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_renameResult() {
        // The type passed here is replaced during decode by the messageType read from the received
        // JSON.
        super("SysInfo");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {
        super.param_decode(jobj);
        try {
            // optString does not throw on a missing key. So a reply without new_name_return still
            // decodes as a success, with newName set to an empty string.
            newName = jobj.optString("new_name_return");
            return true;
        } catch(Exception e) {
            Log.e("RcsPacket_renameResult", "param_decode", e);
            return false;
        }
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | newName: " + newName;
    }

    public String newName;
}
