/*
 * Received sysInfo reply. Its JSON body is turned into a DevSystemInfo model by
 * DevSystemInfo.parserFromJson.
 */
package com.taobao.motou.dev.rcs.packet;

import com.taobao.motou.dev.model.DevSystemInfo;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备的系统信息
 */
public class RcsPacket_getSysInfoResult extends BaseRcsPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public RcsPacket_getSysInfoResult() {
        // The type passed here is replaced during decode by the messageType read from the received
        // JSON.
        super("SysInfo");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {
        super.param_decode(jobj);

        // Success depends on parsing yielding a model. A null result makes the base decode log a
        // failure and return false.
        devSystemInfo = DevSystemInfo.parserFromJson(jobj);
        return devSystemInfo != null;
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + devSystemInfo;
    }


    private DevSystemInfo devSystemInfo;

    /**
     * Null until decode has succeeded.
     */
    public DevSystemInfo getDevSystemInfo() {
        return devSystemInfo;
    }
}
