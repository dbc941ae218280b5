/*
 * Carries a list of touch events as packet type 11200, serialised as a JSON string
 * {"evts":[{"x_scale","y_scale","id","act"},...]}. param_preEncode turns mTouchEvts into mJStr,
 * while param_length and param_encode only use mJStr. So param_preEncode has to run before them
 * each time the list changes. param_decode goes the other way, parsing the string back into
 * TouchEvt objects appended to mTouchEvts.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_Multitouch extends BaseIdcPacket {
    public static class TouchEvt {
        public int mXScale;
        public int mYScale;
        public int mId;
        public int mAct;

        /**
         * Only act values 0, 1 and 2 count as valid; both encode and decode check it.
         */
        public boolean isValid() {
            return (mAct >= 0) && (mAct <= 2);
        }
    }
    public ArrayList<TouchEvt> mTouchEvts = new ArrayList<TouchEvt>();
    private String tag() { return LogEx.tag(this); }

    public IdcRawPacket_OpCmd_Multitouch() { super(11200); }
    /**
     * Holds the JSON text between param_preEncode and encoding, and the received text after
     * decoding.
     */
    private String mJStr;

    @Override
    public void param_preEncode() {
        JSONObject allEvtJObj = new JSONObject();
        JSONArray all = new JSONArray();

        try {
            for(TouchEvt it : mTouchEvts) {
                AssertEx.logic("invalid touch event", it.isValid());
                JSONObject oneTouchEvtJObj = new JSONObject();
                oneTouchEvtJObj.put("x_scale", it.mXScale);
                oneTouchEvtJObj.put("y_scale", it.mYScale);
                oneTouchEvtJObj.put("id", it.mId);
                oneTouchEvtJObj.put("act", it.mAct);
                all.put(oneTouchEvtJObj);
            }
            allEvtJObj.put("evts", all);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // JSON errors here are rethrown unchecked, so encoding stops rather than sending a
            // partial list.
            throw new RuntimeException(e);
        }
        mJStr = allEvtJObj.toString();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer pRawBuf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, pRawBuf);
    }

    @Override
    public boolean param_decode(ByteBuffer pRawBuf) {
        boolean ret = true;

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(pRawBuf);

        try {
            JSONObject allEvtJObj = new JSONObject(mJStr);
            JSONArray all = allEvtJObj.getJSONArray("evts");

            for(int ii = 0; ii < all.length(); ++ii) {
                JSONObject one = all.getJSONObject(ii);

                TouchEvt evt = new TouchEvt();
                evt.mXScale = one.getInt("x_scale");
                evt.mYScale = one.getInt("y_scale");
                evt.mId = one.getInt("id");
                evt.mAct = one.getInt("act");
                // Turning a bad act into a JSONException lets the same catch handle it as a
                // malformed entry.
                if(!evt.isValid()) {
                    throw new JSONException("invalid touch evt");
                }

                mTouchEvts.add(evt);
            }
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // One missing key or bad act clears the whole list and returns false, so callers do
            // not get a partial result.
            mTouchEvts.clear();
            ret = false;
        }


        return ret;
    }

    @Override
    public String param_toString() {
        String ret = "";

        // With two events this gives "cnt: 2, (10, 20, id: 0, act: 0), (30, 40, id: 1, act: 1)".
        // The count prefix is added on the first pass, while ret is still empty, and a separator
        // comes before each later event.
        if(mTouchEvts.isEmpty()) {
            ret = "Empty";
        } else {
            for(TouchEvt it : mTouchEvts) {
                String one = "(" + it.mXScale + ", " + it.mYScale + ", id: " + it.mId + ", act: " + it.mAct + ")";
                if(!StrUtil.isValidStr(ret)) {
                    ret = "cnt: " + mTouchEvts.size() + ", ";
                } else {
                    ret += ", ";
                }
                ret += one;
            }
        }

        return ret;
    }
}
