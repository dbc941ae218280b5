/*
 * Outgoing reName request that sends the new device name under the new_name key of its JSON body.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电视重命名
 */
public class RcsPacket_rename extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_rename() {
        super("reName");
    }

    /**
     * Set before pre_encode, because the name is read only when the JSON is built. If it is left
     * null, the new_name key is not written.
     */
    public void setNewName(String newName) {
        this.newName = newName;
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {
        super.param_pre_encode(jobj);

        jobj.put("new_name", newName);
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | newName: " + newName;
    }

    private String newName;
}
