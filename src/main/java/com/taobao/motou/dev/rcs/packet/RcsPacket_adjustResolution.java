/*
 * Outgoing adjustResolution request that carries one integer under the resolution key of its JSON
 * body.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调整分辨率
 */
public class RcsPacket_adjustResolution extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_adjustResolution() {
        super("adjustResolution");
    }

    @Override
    protected void param_pre_encode(JSONObject jobj) throws JSONException {
        super.param_pre_encode(jobj);

        jobj.put("resolution", resolution);
    }

    /**
     * Must be called before pre_encode. If it is never called, the field keeps its default of 0
     * and 0 is sent.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * For a resolution of 2, toString ends with " | resolution: 2" after the common type and
     * package text.
     */
    @Override
    protected String param_desc() {
        return
                super.param_desc()
                        + " | resolution: " + resolution;
    }


    private int resolution;
}
