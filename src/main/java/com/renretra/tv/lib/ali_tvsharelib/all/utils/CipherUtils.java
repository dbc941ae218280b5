/*
 * Gives the MD5 digest of a string's UTF-8 bytes as lowercase hex.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtils {
    public static class MD5 {
        /**
         * Lowercase hex digest; "" for null.
         */
        public static String md5(String str) {
            if (null == str) {
                return "";
            }
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
                StringBuilder sb = new StringBuilder();
                // Formatter adds 256 to a negative Byte under %x, so each of the 16 digest bytes
                // gives exactly two digits. For example, -1 gives "ff", and the result has 32
                // characters.
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                LogEx.e("", e);
                return "";
            }
        }
    }
}
