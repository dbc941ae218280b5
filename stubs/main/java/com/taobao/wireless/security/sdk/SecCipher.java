/*
 * Part of the security-guard SDK stand-in: AES/ECB/PKCS5 under a 16-byte key, text in UTF-8,
 * cipher text in Base64. Algorithm 16 is the only one the app asks for; any other, a missing key
 * or bad input gives null.
 */
package com.taobao.wireless.security.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecCipher {
    public static final int ALGO_AES128 = 16;

    public static String encrypt(int algorithm, String key, String data) {
        byte[] out = run(Cipher.ENCRYPT_MODE, algorithm, key, null == data ? null : data.getBytes(StandardCharsets.UTF_8));
        return null == out ? null : Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(int algorithm, String key, String data) {
        try {
            byte[] out = run(Cipher.DECRYPT_MODE, algorithm, key, null == data ? null : Base64.decode(data, Base64.NO_WRAP));
            return null == out ? null : new String(out, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] run(int mode, int algorithm, String key, byte[] data) {
        if (ALGO_AES128 != algorithm || null == key || null == data) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, 16, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
