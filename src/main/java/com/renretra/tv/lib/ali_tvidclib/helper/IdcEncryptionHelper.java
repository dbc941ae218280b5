package com.renretra.tv.lib.ali_tvidclib.helper;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login encryption: each side makes a random seed and sends it as JSON {"seed": n}, encrypted
 * under the shared key store key; both seeds give the AES-128 key (MD5 of "client:server") under
 * which the params of every later packet go, AES/ECB/PKCS5Padding.
 */
public class IdcEncryptionHelper {

    public static class IdcEncryptionDetailDo {
        public int seed;

        @Override
        public String toString() {
            return "{\"seed\":" + seed + "}";
        }
    }

    public static IdcEncryptionDetailDo generateDetail() {
        IdcEncryptionDetailDo detail = new IdcEncryptionDetailDo();
        // nextInt gives 0 to MAX_VALUE-2, so a seed made here is always 1 to MAX_VALUE-1. It is
        // never 0 or negative and can't clash with the -1 of parseSeedIf.
        detail.seed = 1 + new SecureRandom().nextInt(Integer.MAX_VALUE - 1);
        return detail;
    }

    /**
     * The seed of a detail, or -1 when the text is no detail.
     */
    public static int parseSeedIf(String detail) {
        try {
            return new JSONObject(detail).getInt("seed");
        } catch (JSONException e) {
            LogEx.e("", "invalid encryption detail: " + e);
            return -1;
        }
    }

    /**
     * Order counts: client seed first. Seeds 5 and 7 hash "5:7" to a 16-byte digest, the size of
     * an AES-128 key. Null if MD5 fails.
     */
    public static byte[] getAesSecret(int seedOfClient, int seedOfServer) {
        try {
            return MessageDigest.getInstance("MD5").digest(
                    (seedOfClient + ":" + seedOfServer).getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            LogEx.e("", e);
            return null;
        }
    }

    public static byte[] encrypt(byte[] secret, byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, secret, data);
    }

    public static byte[] decrypt(byte[] secret, byte[] data) {
        return aes(Cipher.DECRYPT_MODE, secret, data);
    }

    /**
     * PKCS5 pads to the next multiple of 16, so 4 bytes encrypt to 16 and 16 bytes to 32. Any
     * failure gives null, including a wrong key length or bad padding on decrypt.
     */
    private static byte[] aes(int mode, byte[] secret, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(secret, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogEx.e("", "aes failed: " + e);
            return null;
        }
    }
}
