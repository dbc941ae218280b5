/*
 * Shared request and response types for the platform's calls. DopResult pairs a result string with
 * a DopRespErrMsg code. BaseDopReq and BaseDopResp turn themselves into JSON with fastjson in
 * toString. Requests are valid only when DOP_API_NAME and DOP_CALLER both pass StrUtil.isValidStr;
 * base responses are always valid.
 */
package com.renretra.lib.dlnaopenplatform;

import com.alibaba.fastjson.JSON;
import com.renretra.tv.lib.ali_tvsharelib.all.dataobj.IDataObj;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class DopComDef {

    public static class DopResult {
        public String mResult;
        public DopRespErrMsg mErrMsg;
    }

    public enum DopRespErrMsg {
        OK,
        INVALID_BASE_REQ,
        NOT_SUPPORT,
        LOW_VERSION,
        INVALID_REQ
    }

    public static class BaseDopReq implements IDataObj {

        public BaseDopReq() {}

        public String DOP_API_NAME;
        public String DOP_CALLER;   //不能为空。中断返回'no DOP_CALLER'
        public String DOP_CALLER_VER;
        public int DOP_TIMEOUT;
        public int DOP_VERSION; // 版本号

        public void initBaseProps() {

        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }

        @Override
        public boolean checkValid() {
            // The checks run in order, so a request missing both fields logs only "no
            // DOP_API_NAME" and returns false at once.
            if (!StrUtil.isValidStr(this.DOP_API_NAME)) {
                LogEx.e("", "no DOP_API_NAME");
                return false;
            }

            if (!StrUtil.isValidStr(this.DOP_CALLER)) {
                LogEx.e("", "no DOP_CALLER");
                return false;
            }

            return true;
        }
    }

    public static class BaseDopResp implements IDataObj {

        public BaseDopResp() {
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }

        @Override
        public boolean checkValid() {
            // The base response has no fields to check, so it always reports valid.
            return true;
        }
    }
}
