/*
 * Outgoing adjustSize request that carries one integer under the largeType key of its JSON body.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调整屏幕大小
 */
public class RcsPacket_adjustSize extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_adjustSize() {
        super("adjustSize");
    }

    /**
     * Set before pre_encode, because the value is copied only when the JSON is built. If it is
     * never set, 0 is sent.
     */
    public void setLargeType(int largeType) {
        this.largeType = largeType;
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {
        super.param_pre_encode(jobj);

        jobj.put("largeType", largeType);
    }

    /**
     * For a largeType of 1, toString ends with " | largeType: 1".
     */
    @Override
    protected String param_desc() {
        return
                super.param_desc()
                        + " | largeType: " + largeType;
    }

    private int largeType;
}
