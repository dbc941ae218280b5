/*
 * Outgoing setMiracast request that sends one command string under the value key.
 */
package com.taobao.motou.dev.rcs.packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置miracast
 */

public class RcsPacket_Miracast extends BaseRcsPacket {
    public RcsPacket_Miracast() {
        super("setMiracast");
    }

    /**
     * Call before pre_encode, because the command is read only when the JSON is built. If it is
     * left null, the value key is not written.
     */
    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {
        super.param_pre_encode(jobj);
        jobj.put("value", command);
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | command: " + command;
    }

    private String command;
}
