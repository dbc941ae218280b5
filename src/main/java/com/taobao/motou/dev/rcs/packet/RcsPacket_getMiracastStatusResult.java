/*
 * Received reply to getMiracastStatus. It keeps the status and SSID strings reported by the device
 * in public fields for callers.
 */
package com.taobao.motou.dev.rcs.packet;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RcsPacket_getMiracastStatusResult extends BaseRcsPacket {
    public RcsPacket_getMiracastStatusResult() {
        // The type passed here is replaced by decode with the messageType found in the received
        // JSON.
        super("getMiracastStatus");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {
        super.param_decode(jobj);
        try {
            // optString returns an empty string instead of throwing when a key is absent. So a
            // reply without status or ssid still decodes as a success, with empty fields.
            status = jobj.optString("status");
            devSSID = jobj.optString("ssid");
            return true;
        } catch(Exception e) {
            Log.e("getMiracastStatusResult", "param_decode", e);
            return false;
        }
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | status: " + status;
    }

    public String status;
    public String devSSID;
}
