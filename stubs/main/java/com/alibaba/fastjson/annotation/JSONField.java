/*
 * Stand-in for com.alibaba.fastjson.annotation.JSONField (the maker's JSON library).
 */
package com.alibaba.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only fields may carry it here, while fastjson's JSONField also targets methods and parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
    boolean serialize() default true;
}
