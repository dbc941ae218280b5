package com.taobao.motou.common.play;

/**
 * Play states a target device can report; IDLE is the initial one.
 */
public enum  DevPlayState {
    /**
     * Initial state of a device
     */
    IDLE,
    /**
     * Playing
     */
    PLAYING,
    /**
     * Paused
     */
    PAUSE,
    /**
     * play complete
     */
    COMPLETE,
    /**
     * play stop
     */
    STOP
}
