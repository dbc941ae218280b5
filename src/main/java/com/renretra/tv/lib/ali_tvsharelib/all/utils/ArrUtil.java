package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import java.lang.reflect.Array;

public class ArrUtil {
    /**
     * Copies src into a new array of cls; items of another type are left out.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] safeConvertArr(Object[] src, Class<T> cls) {
        int count = 0;
        // A null src gives an empty array.
        T[] tmp = (T[]) Array.newInstance(cls, null != src ? src.length : 0);
        for (int i = 0; i < tmp.length; ++i) {
            // isInstance(null) is false, so nulls are left out too: {"a", 1, null} as String gives
            // {"a"}.
            if (cls.isInstance(src[i])) {
                tmp[count++] = cls.cast(src[i]);
            }
        }
        T[] ret = (T[]) Array.newInstance(cls, count);
        System.arraycopy(tmp, 0, ret, 0, count);
        return ret;
    }
}
