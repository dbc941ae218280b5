/*
 * Stand-in for com.alibaba.fastjson.serializer.SerializerFeature (the maker's JSON library).
 */
package com.alibaba.fastjson.serializer;

public enum SerializerFeature {
    /**
     * Only PrettyFormat, of fastjson's many features.
     */
    PrettyFormat,
}
