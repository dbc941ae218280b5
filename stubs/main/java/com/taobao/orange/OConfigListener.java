/*
 * Stand-in for the maker's remote-config SDK (com.taobao.orange): told when a namespace has been
 * checked, with its configs.
 */
package com.taobao.orange;

import java.util.Map;

public interface OConfigListener {
    void onConfigUpdate(String namespace, Map<String, String> args);
}
