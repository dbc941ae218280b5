/*
 * Stand-in for com.alibaba.fastjson.JSONObject (the maker's JSON library): a parsed JSON object,
 * backed by Gson's tree.
 */
package com.alibaba.fastjson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JSONObject extends JSON {
    private final JsonObject mObj;

    JSONObject(JsonObject obj) {
        mObj = obj;
    }

    /**
     * The value as text (an object or array as its JSON), or null when missing or null.
     */
    public String getString(String key) {
        JsonElement val = mObj.get(key);
        if (null == val || val.isJsonNull()) {
            return null;
        }
        return val.isJsonPrimitive() ? val.getAsString() : val.toString();
    }

    @Override
    public String toString() {
        return mObj.toString();
    }
}
