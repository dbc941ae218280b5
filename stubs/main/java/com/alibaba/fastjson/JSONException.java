/*
 * Stand-in for com.alibaba.fastjson.JSONException (the maker's JSON library).
 */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
