/*
 * Deprecated interface exposing a single PlayTimeTrack getter.
 */
package com.youku.playerservice.statistics;

@Deprecated
public interface ITrack {
    @Deprecated
    PlayTimeTrack getPlayTimeTrack();
}
