/*
 * Validates and converts strings used across the library: emptiness checks, IPv4 and MAC checks
 * against precompiled patterns, lowercase hex formatting and parsing of byte arrays, UUID dashing,
 * chunked hex logging and whole-stream reads. The two read methods open a stream from assets or
 * from the file system and hand it to readStringFromInputstream. They close the stream themselves
 * and return an empty string on an IOException. Preconditions are checked through AssertEx.logic
 * rather than returned as errors.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Contract;

public class StrUtil {

    @Contract("null -> false")
    public static boolean isValidStr(String str) {
        // True only for a non-null string of at least one character, so callers here reject both
        // null and "" with one check.
        return null != str && 0 < str.length();
    }

    @Contract("null -> false")
    public static boolean isValidCharSequence(CharSequence cs) {
        return null != cs && 0 < cs.length();
    }

    @Contract("null -> false")
    public static boolean isIPv4Address(String str) {
        // The emptiness check runs first, so the matcher never receives null.
        return (isValidStr(str) && IPV4_PATTERN.matcher(str).matches());
    }

    public static String formatMacAddress(byte[] mac) {
        AssertEx.logic(null != mac);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; 0 <= mac.length && i < mac.length; ++i) {
            // Bytes print as two lowercase hex digits with ':' between them, so six bytes such as
            // 0x00, 0x1A, 0xFF, ... give "00:1a:ff:...", which isValidMacAddress accepts.
            sb.append((0 < i ? ":" : "") + String.format("%02x", mac[i]));
        }

        return sb.toString();
    }

    public static boolean isValidMacAddress(String mac) {
        return (isValidStr(mac) && MAC_ADDR_PATTERN.matcher(mac).matches());
    }

    public static String formatUuid(String uuid_raw) {
        // uuid format: 8-4-4-4-12
        AssertEx.logic(isValidStr(uuid_raw));

        // Only the first 32 characters are grouped: "0123456789abcdef0123456789abcdef" becomes
        // "01234567-89ab-cdef-0123-456789abcdef". A string shorter than 32 characters has no match
        // and is returned unchanged.
        return uuid_raw.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5");
    }

    public static String hex2String(byte[] hexes) {
        AssertEx.logic(null != hexes);

        StringBuilder sb = new StringBuilder();
        for (byte b : hexes) {
            // A negative byte formats as its unsigned value, so (byte)-1 gives "ff" and every byte
            // yields exactly two characters.
            sb.append(String.format(Locale.US,  "%02x", b));
        }
        return sb.toString();
    }

    public static byte[] stringToHex(String str) throws NumberFormatException {
        AssertEx.logic(isValidStr(str));
        AssertEx.logic(0 == str.length() % 2);

        ByteBuffer bb = ByteBuffer.allocate(str.length() / 2);
        for (int i = 0; i < str.length() / 2; i ++) {
            // Each pair of characters is parsed in base 16, so "0aff" gives {0x0a, (byte)0xff}; a
            // non-hex pair throws NumberFormatException to the caller.
            bb.put((byte)Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16));
        }

        return bb.array();
    }

    public static void dumpHex(byte[] hexes, int line_len, String tag) {
        AssertEx.logic(null != hexes);
        AssertEx.logic(isValidStr(tag));

        // handle arguments
        if (line_len <= 1) {
            // A width of 0 or 1 falls back to 64 bytes per line, which also keeps the later
            // division and modulo from dividing by zero.
            line_len = 64;
        }

        // start dump
        LogEx.d("", tag + ", " + "start dump" + ", total len: " + hexes.length);

        // output each line
        for (int i = 0; i < hexes.length / line_len; i ++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < line_len; j ++) {
                sb.append(String.format(Locale.US, "%02x", hexes[i * line_len + j]));
            }

            LogEx.d("", tag + ": " + sb.toString());
        }

        // output remaining hexes
        if (0 < hexes.length % line_len) {
            StringBuilder sb = new StringBuilder();
            // Starts at the first byte not covered by a full line, 130 - 130 % 64 = 128 in that
            // example.
            for (int i = hexes.length - hexes.length % line_len; i < hexes.length; i ++) {
                sb.append(String.format(Locale.US, "%02x", hexes[i]));
            }

            LogEx.d("", tag + ": " + sb.toString());
        }

        // finished
        LogEx.d("", tag + ", " + "dump done");
    }

    public static String readStringFromAssets(Context ctx, String file) {
        String ret = "";

        AssertEx.logic(null != ctx);
        AssertEx.logic(isValidStr(file));

        InputStream is = null;
        try {
            is = ctx.getResources().getAssets().open(file);
            // If open or read throws an IOException, the method logs it and returns the initial
            // empty string.
            ret = readStringFromInputstream(is);
        } catch (IOException e) {
            LogEx.e("", "IOException: " + e.toString());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogEx.e("", "IOException while close input stream: " + e.toString());
                }
            }
        }

        return ret;
    }


    public static String readStringFromFile(Context ctx, String file) {
        String ret = "";

        AssertEx.logic(null != ctx);
        AssertEx.logic(isValidStr(file));

        InputStream is = null;
        try {
            is = new FileInputStream(new File(file));
            ret = readStringFromInputstream(is);
        } catch (IOException e) {
            LogEx.e("", "IOException: " + e.toString());
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogEx.e("", "IOException while close input stream: " + e.toString());
                }
            }
        }

        return ret;
    }

    private static String readStringFromInputstream(InputStream is) throws IOException {
        AssertEx.logic(null != is);

        // The buffer is sized from available(), and the loop reads until that many bytes have been
        // filled.
        int size = is.available();
        ByteBuffer bb = ByteBuffer.allocate(size /* <= Integer.MAX_VALUE */);
        int offset = 0;
        while (0 < size) {
            int len = is.read(bb.array(), offset, size);
            offset += len;
            size -= len;
        }

        size = is.read(bb.array());

        // The bytes are decoded with the platform default charset.
        return new String(bb.array());
    }

    /**
     * Returns failover for null, empty or unparsable input, and only the unparsable case logs a
     * warning; for example ("12x", -1) gives -1.
     */
    public static int safeParseInt(String num_str, int failover) {
        int ret = failover;

        if (StrUtil.isValidStr(num_str)) {
            try {
                ret = Integer.parseInt(num_str);
            } catch (NumberFormatException e) {
                LogEx.w("", "NumberFormatException: " + e.toString() + ", use default: " + failover);
            }
        }

        return ret;
    }

    /**
     * Falls back to "\n" when the system property is not set.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    /**
     * Six two-digit hex groups joined by ':' or '-', and the separator may differ from group to
     * group.
     */
    private static final Pattern MAC_ADDR_PATTERN = Pattern.compile(
            "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");

}
