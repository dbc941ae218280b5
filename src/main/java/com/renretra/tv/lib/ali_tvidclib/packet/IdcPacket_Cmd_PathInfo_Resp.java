/*
 * Describes one path with its existence, type, length, permissions and parent, absolute and
 * canonical forms, as a JSON string after the command-response base fields. param_preEncode fills
 * mJStr for param_length and param_encode, so it must be called first. param_decode uses strict
 * getters for every key, so one missing or wrongly typed value makes the whole decode fail. Fields
 * already assigned before that point keep their new values.
 */
package com.renretra.tv.lib.ali_tvidclib.packet;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.ByteBufPacketUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PathInfo_Resp extends IdcPacket_CmdRespBase {
    public String mPath;

    public boolean exists;
    public boolean isDirectory;
    public boolean isFile;
    /**
     * Sent with put(long) and read back with getLong, so sizes beyond the int range survive the
     * round trip.
     */
    public long length;
    public boolean canExecute;
    public boolean canRead;
    public boolean canWrite;
    /**
     * May be null on the sending side; after decode it is the empty string instead.
     */
    public String parent;
    public boolean isAbsolute;
    public String absolutePath;
    public String canonicalPath;

    //////////////////////////////////////////////////////

    private String mJStr;

    //////////////////////////////////////////////////////

    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PathInfo_Resp() {
        super(20800);
    }

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jObj = new JSONObject();
        try {
            // A null path leaves its key out, and that makes the peer's getString fail the
            // decode. A null parent, as for the root directory, is sent as an empty string.
            jObj.put("path", mPath);
            jObj.put("exists", exists);
            jObj.put("isDirectory", isDirectory);
            jObj.put("isFile", isFile);
            jObj.put("length", length);
            jObj.put("canExecute", canExecute);
            jObj.put("canRead", canRead);
            jObj.put("canWrite", canWrite);
            jObj.put("parent", parent != null ? parent : "");
            jObj.put("isAbsolute", isAbsolute);
            // Unlike parent, these two get no substitute, so a null value drops its key and the
            // receiver's getString fails the decode.
            jObj.put("absolutePath", absolutePath);
            jObj.put("canonicalPath", canonicalPath);

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        int len = super.param_length();
        len += ByteBufPacketUtil.getStringEncodeSize(mJStr);
        return len;
    }

    @Override
    public void param_encode(ByteBuffer rBuf) {
        super.param_encode(rBuf);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, rBuf);
    }

    //////////////////////////////////////////////////////

    @Override
    public boolean param_decode(ByteBuffer rBuf) {
        super.param_decode(rBuf);

        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(rBuf);

        boolean decodeOk = false;
        try {
            JSONObject jObj = new JSONObject(mJStr);
            // Path is checked first; every key after it must also be present for decodeOk to
            // become true.
            mPath = jObj.getString("path");

            if (! StrUtil.isValidStr(mPath)) {
                throw new JSONException("null path");
            }

            exists = jObj.getBoolean("exists");
            isDirectory = jObj.getBoolean("isDirectory");
            isFile = jObj.getBoolean("isFile");
            length = jObj.getLong("length");
            canExecute = jObj.getBoolean("canExecute");
            canRead = jObj.getBoolean("canRead");
            canWrite = jObj.getBoolean("canWrite");
            // The empty string the sender used for a null parent is kept as is here, not turned
            // back into null.
            parent = jObj.getString("parent");
            isAbsolute = jObj.getBoolean("isAbsolute");
            absolutePath = jObj.getString("absolutePath");
            canonicalPath = jObj.getString("canonicalPath");

            decodeOk = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeOk;
    }

    @Override
    public String param_toString() {
        String str = "path: " + mPath + ", existed: " + exists;

        // Details are printed only when the path exists, so a missing path shows just its name and
        // the flag.
        if (exists) {
            str = str + ", isDirectory: " + isDirectory + ", isFile: " + isFile;

            // Length is added only for regular files; directories omit it.
            if (isFile) {
                str = str + ", length: " + length;
            }

            str = str + ", canExecute: " + canExecute + ", canRead: " + canRead + ", canWrite: " + canWrite;
            str = str + ", parent: " + parent + ", isAbsolute: " + isAbsolute + ", absolutePath:" + absolutePath + ", canonicalPath:" + canonicalPath;
        }

        return super.param_toString() + "; " + str;
    }
}
