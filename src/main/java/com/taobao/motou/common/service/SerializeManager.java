/*
 * Keeps one shared SerializeManager, built lazily by a nested holder class on the first
 * getInstance call; the private constructor stops any other code from making more.
 */
package com.taobao.motou.common.service;

public class SerializeManager {

    private static final String SERIALIZE_STATE = "serialize_state";

    private SerializeManager() {
    }

    public static SerializeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM loads this holder, and so creates INSTANCE exactly once, only when getInstance first
     * touches it.
     */
    private static class SingletonHolder {
        private static final SerializeManager INSTANCE = new SerializeManager();
    }

    public void startSerializeService() {

    }

}
