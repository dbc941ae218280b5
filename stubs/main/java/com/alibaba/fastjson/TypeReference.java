/*
 * Stand-in for com.alibaba.fastjson.TypeReference (the maker's JSON library): an anonymous
 * subclass captures a generic type.
 */
package com.alibaba.fastjson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeReference<T> {
    private final Type mType;

    protected TypeReference() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return mType;
    }
}
