/*
 * Sends user data for a module as a JSON string holding "mid", followed by the raw bytes of
 * mUserDataBuf with no length prefix. On decode, everything left in the buffer after the JSON
 * becomes user data, so this payload has to end the buffer. param_preEncode builds the JSON and
 * rewinds mUserDataBuf, and must run before param_length and param_encode.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_VConnData extends BaseIdcPacket {
    // 模块ID
    public int mModuleID;

    public ByteBuffer mUserDataBuf;

    private String mJStr;

    public IdcPacket_VConnData() {
        // Packet id 20100 marks a data packet on a module's virtual connection.
        super(20100);
    }

    @Override
    public void param_preEncode() {
        // 模块ID组装json数据
        JSONObject jo = new JSONObject();
        try {
            jo.put("mid", mModuleID);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }
        mJStr = jo.toString();

        ((Buffer) mUserDataBuf).rewind();
    }

    @Override
    public int param_length() {
        // Because param_preEncode rewinds mUserDataBuf, remaining() counts from 0 up to its limit.
        // For example, a JSON size of 14 and 100 user bytes gives 114.
        return ByteBufPacketUtil.getStringEncodeSize(mJStr) + mUserDataBuf.remaining();
    }

    @Override
    public void param_encode(ByteBuffer bb) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, bb);
        // put advances mUserDataBuf to its limit, so a later param_length returns only the JSON
        // size until param_preEncode rewinds it again.
        bb.put(mUserDataBuf);
    }

    @Override
    public boolean param_decode(ByteBuffer bb) {
        // 解析模块ID
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
        boolean bDecodeJSonSus = false;
        try {
            mModuleID =  new JSONObject(mJStr).getInt("mid");
            bDecodeJSonSus = true;
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }
        if (!bDecodeJSonSus)
            return false;

        // 剩余数据全部拷贝为用户数据
        mUserDataBuf = ByteBuffer.allocate(bb.remaining());
        // Copies from bb's backing array, starting at its current position, into a fresh buffer.
        // The new buffer stays at position 0, so its remaining() equals the copied length.
        System.arraycopy(bb.array(), bb.position(), mUserDataBuf.array(), 0, mUserDataBuf.capacity());
        // A packet with no bytes after the JSON is rejected.
        if (mUserDataBuf.remaining() <= 0) {
            LogEx.e(tag(), "empty user data buf");
            return false;
        }

        // 处理完毕后指针移动到已经操作过的buffer长度处
        ((Buffer) bb).position(bb.position() + mUserDataBuf.remaining());

        // Just before this, bb's position was moved past the copied bytes, so the caller sees the
        // whole payload as consumed.
        return true;
    }

    @Override
    public String param_toString() {
        // -1 stands for no user buffer yet.
        int nUserDataLeftSize = null != mUserDataBuf ? mUserDataBuf.remaining():-1;
        return "Module ID: "+mModuleID+", data len: "+nUserDataLeftSize;
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
