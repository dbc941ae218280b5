/*
 * Names the playback attributes of a device player, from state to play speed.
 */
package com.taobao.motou.dev.model;

public enum DevPlayAttr {

    STAT, PROGRESS, VOLUME, URI, METADATA, DURATION, PLAYSPEED;

}
