/*
 * URL-encodes and decodes strings as UTF-8 with URLEncoder and URLDecoder. Null or empty input
 * returns null, and an unsupported-encoding exception is wrapped in a RuntimeException.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlEncodeUtil {

    public static String encode(String str) {
        String ret = null;

        if (StrUtil.isValidStr(str)) {
            try {
                // Spaces become '+' and reserved characters are percent-escaped, so "a b&c"
                // becomes "a+b%26c".
                ret = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        return ret;
    }

    public static String decode(String str) {
        String ret = null;

        if (StrUtil.isValidStr(str)) {
            try {
                ret = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        return ret;
    }

}
