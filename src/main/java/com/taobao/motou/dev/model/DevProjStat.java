/*
 * Projection state of a device: idle, starting or playing.
 */
package com.taobao.motou.dev.model;

public enum DevProjStat {

    IDLE,
    STARTING,
    PLAYING;

}
