/*
 * Integer constants for three stages, from the stream request to video playing.
 */
package com.youku.playerservice.statistics;

public interface BeginStage {
    public static final int UPS_LOADING = 0;
    public static final int UPS_SUCCESS = 1;
    public static final int VIDEO_PLAYING = 2;
}
