/*
 * Null-tolerant collection helpers: a null collection counts as empty, with zero elements.
 */
package com.taobao.motou.share.util;

import java.util.Collection;

public class ListUtil {
    public static boolean isEmpty(Collection<?> list) {
        return null == list || list.isEmpty();
    }

    public static int getListCount(Collection<?> list) {
        return null == list ? 0 : list.size();
    }
}
