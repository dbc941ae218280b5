/*
 * Computes a file's MD5 by streaming it through MessageDigest in 1024-byte chunks and renders
 * digests as lowercase hex.
 */
package com.taobao.motou.share.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {
    public static String md5(File file) {
        String md5 = null;
        byte[] buff = new byte[1024];
        InputStream in = null;
        // Any failure, a missing file included, prints the stack trace and returns null. in is
        // nulled after the normal close so that the finally block closes the stream only when that
        // close was not reached.
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            int numRead;
            while ((numRead = in.read(buff, 0, 1024)) != -1) {
                mdTemp.update(buff, 0, numRead);
            }
            in.close();
            in = null;
            md5 = bytesToHexString(mdTemp.digest());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
        return md5;
    }

    /**
     * Null or empty input returns null rather than an empty string. Each byte is masked to 0-255
     * and padded to two digits, so {0x0f, -1} gives 0fff.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
