/*
 * String helpers: an MD5 hex digest, plus extension and file-name extraction from names and paths.
 */
package com.taobao.motou.share.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
    /**
     * Returns 32 lowercase hex characters, two per digest byte. b & 0xff turns a negative byte
     * such as -1 into 255 so toHexString gives ff, and a single digit such as a is padded to 0a.
     * Empty or null input returns an empty string without hashing.
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the text after the last dot: a.tar.gz gives gz, while a name with no dot or a trailing
     * dot gives an empty string.
     */
    public static String getExtension(String name) {
        String extension = "";
        if (!TextUtils.isEmpty(name)) {
            if (name.lastIndexOf(".") != -1) {
                extension = name.substring(name.lastIndexOf(".") + 1);
            }
        }
        return extension;
    }

    /**
     * Returns the part after the last slash, so /sdcard/a.mp4 gives a.mp4. A path with no slash,
     * or an empty one, returns null rather than the input.
     */
    public static String getFileName(String path) {
        String name = null;
        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf("/");
            if (index != -1) {
                int begIdx = index + 1;
                name = path.substring(begIdx);
            }


        }

        return name;
    }
}
