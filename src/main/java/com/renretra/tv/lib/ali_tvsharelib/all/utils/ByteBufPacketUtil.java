/*
 * Length-prefixed encoding of strings and byte arrays in a ByteBuffer: a 4-byte int written by
 * putInt, followed by the raw bytes. Null and empty values both encode as a zero length. The size
 * helpers return the byte count the encoders need.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufPacketUtil {
    private String tag(){return LogEx.tag(this);}
    /**
     * Example: "abc" gives 4 + 3 = 7. Null or empty gives 4. The byte count here uses
     * String.getBytes() with no charset argument.
     */
    public static int getStringEncodeSize(String str){
        int strLen = StrUtil.isValidStr(str)? str.getBytes().length : 0;

        int encodeSize = 4 //str len
                + strLen //str
                ;
        return encodeSize;
    }

    /**
     * Writes the UTF-8 bytes after their count; null or empty writes only a 0 prefix.
     */
    public static void encodeStringToByteBuffer(String str, ByteBuffer byteBuffer){
        //default use unicode encode
        if(StrUtil.isValidStr(str)){
            byte[] buf = null;
            try{
                buf = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e){
                throw new RuntimeException(e);
            }

            byteBuffer.putInt(buf.length);
            byteBuffer.put(buf);
        }else{
            byteBuffer.putInt(0);
        }
    }

    public static String decodeStringFromByteBuffer(ByteBuffer byteBuffer){
        String str = null;

        //default use unicode encode
        int strUnicodeLen = byteBuffer.getInt();
        // Zero, negative or larger-than-remaining lengths consume only the 4-byte prefix and yield
        // "". Reading through array() needs an array-backed buffer, and the position is advanced
        // by hand past the decoded bytes.
        if(strUnicodeLen >= 0 && strUnicodeLen != 0 && byteBuffer.remaining() >= strUnicodeLen){
            try{
                str = new String(byteBuffer.array(), byteBuffer.position(), strUnicodeLen, "UTF-8");
            } catch (UnsupportedEncodingException e){
                LogEx.e("", "Exception: " + e.toString());
            }

            ((Buffer) byteBuffer).position(byteBuffer.position() + strUnicodeLen);
        }

        return StrUtil.isValidStr(str)? str : "";
    }

    public static int getByteArrEncodeSize(byte[] src){
        int srcLen = null != src? src.length : 0;

        int encodeSize = 4 //buf len
                + srcLen //buf
                ;
        return encodeSize;
    }

    public static void encodeByteArrToByteBuffer(byte[] src, ByteBuffer byteBuffer){
        if(null != src && src.length > 0){
            byteBuffer.putInt(src.length);
            byteBuffer.put(src);
        }else{
            byteBuffer.putInt(0);
        }
    }

    /**
     * A 0 prefix gives an empty array. A negative length, or one longer than the bytes remaining,
     * returns null after consuming only the prefix. Otherwise get advances the position past the
     * data.
     */
    public static byte[] decodeByteArrFromByteBuffer(ByteBuffer byteBuffer){
        byte[] dest = null;

        int strUnicodeLen = byteBuffer.getInt();
        if(strUnicodeLen >= 0){
            if(strUnicodeLen == 0){
                dest = new byte[]{};
            }else if(byteBuffer.remaining() >= strUnicodeLen){
                dest = new byte[strUnicodeLen];
                byteBuffer.get(dest);
            }
        }

        return dest;
    }
}
