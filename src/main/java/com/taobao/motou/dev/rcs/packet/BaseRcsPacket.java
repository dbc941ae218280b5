/*
 * Carries one JSON message in the immersive category over the IIdcVConnPacket binder interface. An
 * outgoing packet is built with a message type and takes a request id from a static counter that
 * all subclasses share. Call pre_encode first: it builds the JSON and caches its bytes. length and
 * encode then read that cache. An incoming packet is created empty, and decode parses its bytes
 * and checks the common fields. Subclasses add their own fields through the param_pre_encode,
 * param_decode and param_desc hooks.
 */
package com.taobao.motou.dev.rcs.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRcsPacket extends IIdcVConnPacket.Stub {
    private String tag() {
        return LogEx.tag(this);
    }

    public int mReqId;
    public String mMsgType;
    public String mPkg;
    private byte[] mJStrBytes;


    /**
     * For outgoing packets. The shared counter is incremented before it is read, so the first
     * packet built gets id 1 and the second gets id 2, whatever their subclass.
     */
    protected BaseRcsPacket(String msgType) {
        AssertEx.logic(StrUtil.isValidStr(msgType));

        mMsgType = msgType;
        s_mImmersiveReqId++;
        mReqId = s_mImmersiveReqId;
    }

    /**
     * For received packets, whose type, package and id are filled in later by decode.
     */
    public BaseRcsPacket() {
    }

    @Override
    public String toString() {
        return
                "msg: " + mMsgType
                        + ", pkg: " + mPkg
                        + ", " + param_desc();
    }

    /**
     * Must run before length or encode, because both read the bytes cached here. Subclass fields
     * are put last, so a subclass key with a common name would replace the common value.
     */
    @Override
    public final void pre_encode() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("category", "immersive");
            jobj.put("messageType", mMsgType);
            jobj.put("requestId", mReqId);
            param_pre_encode(jobj);
        } catch (JSONException e) {
            AssertEx.logic(e.toString(), false);
        }

        // Uses the platform default charset, the same one decode relies on through new String.
        mJStrBytes = jobj.toString().getBytes();
    }

    @Override
    public final int length() {
        AssertEx.logic(mJStrBytes.length > 0);
        return mJStrBytes.length;
    }

    @Override
    public final void encode(byte[] data) {
        // Copies exactly data.length bytes, so the caller sizes data from length().
        System.arraycopy(mJStrBytes, 0, data, 0, data.length);
    }

    @Override
    public final boolean decode(byte[] data) {
        JSONObject jobj;
        try {
            String jStr = new String(data);
            jobj = new JSONObject(jStr);

            //message type
            mMsgType = jobj.getString("messageType");
            if (!StrUtil.isValidStr(mMsgType)) {
                LogEx.e(tag(), "no message type");
                return false;
            }

            //package name
            mPkg = jobj.getString("appPackageName");
            if (!StrUtil.isValidStr(mPkg)) {
                LogEx.e(tag(), "no package");
                return false;
            }

            //reqId
            mReqId = jobj.optInt("requestId", -1);

            //param
            if (!param_decode(jobj)) {
                LogEx.e(tag(), "param decode failed: " + getClass());
                return false;
            }
        } catch (JSONException e) {
            LogEx.e(tag(), e.toString() + ":" + getClass());
            return false;
        }

        return true;
    }

    protected void param_pre_encode(JSONObject jobj) throws JSONException {
        AssertEx.logic(jobj != null);
    }

    protected boolean param_decode(JSONObject jobj) throws JSONException {
        AssertEx.logic(jobj != null);
        return true;
    }

    protected String param_desc() {
        return "";
    }


    // request number
    private static int s_mImmersiveReqId;
}
