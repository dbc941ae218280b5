/*
 * Stand-in for the JSON facade of com.alibaba.fastjson (the maker's JSON library), handing on to
 * Gson. Like fastjson it writes public fields only, skips nulls and fields marked
 * @JSONField(serialize = false), and keeps the order of JSON objects and arrays.
 */
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

public abstract class JSON {
    private static final ExclusionStrategy PUBLIC_FIELDS_ONLY = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            JSONField jsonField = f.getAnnotation(JSONField.class);
            return !f.hasModifier(Modifier.PUBLIC) || (null != jsonField && !jsonField.serialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    /**
     * Gson reads and writes fields only, so getters and setters are never used, unlike fastjson,
     * which serializes bean getters.
     */
    static final Gson GSON = new GsonBuilder().setExclusionStrategies(PUBLIC_FIELDS_ONLY).create();
    private static final Gson PRETTY_GSON = new GsonBuilder().setExclusionStrategies(PUBLIC_FIELDS_ONLY).setPrettyPrinting().create();

    public static String toJSONString(Object obj) {
        return GSON.toJson(obj);
    }

    public static String toJSONString(Object obj, SerializerFeature... features) {
        // Every feature but PrettyFormat is ignored here, so WriteMapNullValue still drops nulls,
        // unlike fastjson, which then writes them.
        return Arrays.asList(features).contains(SerializerFeature.PrettyFormat) ? PRETTY_GSON.toJson(obj) : toJSONString(obj);
    }

    public static JSONObject parseObject(String text) {
        JsonObject obj = fromJson(text, JsonObject.class);
        return null == obj ? null : new JSONObject(obj);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return fromJson(text, clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return fromJson(text, type.getType());
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
    }

    private static <T> T fromJson(String text, Type type) {
        if (null == text || text.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(text, type);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }
}
