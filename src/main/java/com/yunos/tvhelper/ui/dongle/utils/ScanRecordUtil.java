package com.yunos.tvhelper.ui.dongle.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A BLE advertisement (scan record) split into its AD structures, and hex helpers for UUIDs.
 */
public class ScanRecordUtil {

    private static final int AD_TYPE_UUID16_PARTIAL = 0x02;
    private static final int AD_TYPE_UUID16_COMPLETE = 0x03;

    /**
     * UUIDs are kept in advertised order, and duplicates are kept.
     */
    private final List<String> mUuids16S = new ArrayList<>();

    /**
     * Each AD structure is [length][type][data], the length counting type and data; a zero length
     * ends the record. 16-bit service UUIDs come little-endian and are kept as 4 hex digits ("b81d").
     */
    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        ScanRecordUtil record = new ScanRecordUtil();
        if (scanRecord == null) {
            // A null record gives an empty UUID list rather than null.
            return record;
        }
        int pos = 0;
        while (pos < scanRecord.length) {
            // Masking reads the length unsigned, in the range 0..255.
            int len = scanRecord[pos++] & 0xff;
            // A length that runs past the array stops parsing. UUIDs already found are kept, and
            // the truncated structure is dropped.
            if (len == 0 || pos + len > scanRecord.length) {
                break;
            }
            int type = scanRecord[pos] & 0xff;
            if (type == AD_TYPE_UUID16_PARTIAL || type == AD_TYPE_UUID16_COMPLETE) {
                // Data runs from the byte after the type up to pos + len. An odd trailing byte is
                // skipped.
                for (int i = pos + 1; i + 1 < pos + len; i += 2) {
                    // Little-endian: the bytes 1d b8 give 0xb81d, which is stored as "b81d".
                    int uuid = (scanRecord[i] & 0xff) | ((scanRecord[i + 1] & 0xff) << 8);
                    record.mUuids16S.add(String.format("%04x", uuid));
                }
            }
            // pos points at the type byte, so pos + len is the next length byte.
            pos += len;
        }
        return record;
    }

    public List<String> getUuids16S() {
        return mUuids16S;
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking makes negative bytes print as two digits, e.g. (byte) -1 as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * @return the bytes the hex digits spell, or null when the text is null, of odd length or not hex
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a character that is not hex. Upper and lower case are
            // both accepted.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // For example, "b8" gives hi 11 and lo 8, which is 0xb8, stored as the signed byte
            // -72.
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
