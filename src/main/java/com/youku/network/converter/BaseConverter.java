/*
 * Makes a User-Agent value header-safe one ';'-separated segment at a time: getEncodedUA splits
 * the value, getEncodedUaStub hands any segment holding a character outside printable ASCII to
 * Utils.getTextEncoder, and the pieces are rejoined with ';'.
 */
package com.youku.network.converter;

import android.text.TextUtils;

import com.youku.httpcommunication.Utils;

/**
 * 提供一些网络通用方法
 */
public abstract class BaseConverter<I, O> implements Converter<I, O> {
    /**
     * 对UA信息按";"分段进行编码转换
     */
    public String getEncodedUA(String ua) {
        if (TextUtils.isEmpty(ua)) {
            return ua;
        }

        // String.split drops trailing empty segments, so "a;b;" comes back as "a;b".
        String[] uas = ua.split(";");
        for (int i = 0; i != uas.length; i++) {
            uas[i] = getEncodedUaStub(uas[i]);
        }

        return TextUtils.join(";", uas);
    }


    /**
     * 若片段中含有非可见ASCII字符, 则对整个片段进行编码
     */
    private String getEncodedUaStub(String username) {
        if (TextUtils.isEmpty(username)) {
            return username;
        }

        int size = username.length();
        for (int i = 0; i < size; i++) {
            char c = username.charAt(i);
            if (!(c > 31 && c < 127)) {
                return Utils.getTextEncoder(username);
            }
        }

        return username;
    }
}
