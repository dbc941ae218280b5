package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import java.lang.reflect.Field;

/**
 * Reads a field, static or not, declared by cls or one of its superclasses, whatever its access.
 */
public class ReflectUtil {
    /**
     * obj is ignored for a static field.
     */
    public static int getInt(Object obj, Class<?> cls, String field) throws IllegalAccessException, NoSuchFieldException {
        return findField(cls, field).getInt(obj);
    }

    public static String getString(Object obj, Class<?> cls, String field) throws IllegalAccessException, NoSuchFieldException {
        return (String) findField(cls, field).get(obj);
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // Walks from cls up to Object; the nearest declaration wins over one further up.
        for (Class<?> c = cls; null != c; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Makes private and protected fields readable.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class declares the field. getField also finds public interface
        // constants, or throws NoSuchFieldException.
        return cls.getField(name);
    }
}
