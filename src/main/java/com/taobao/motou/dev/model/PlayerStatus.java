/*
 * Wraps a player state string and answers state queries by exact, case-sensitive comparison with
 * fixed constants. A null or unknown status makes every predicate false, and isFailure and
 * isKickout return false whatever the status.
 */
package com.taobao.motou.dev.model;

public class PlayerStatus {

    private static final String PLAYER_STATUS_PLAYING = "PLAYING";
    private static final String PLAYER_STATUS_STOPPED = "STOPPED";
    private static final String PLAYER_STATUS_PAUSED = "PAUSED";
    private static final String PLAYER_STATUS_COMPLETE = "COMPLETE";
    private static final String PLAYER_STATUS_NO_METADATA = "NO_MEDIA_PRESENT";

    public String status;

    public boolean isFailure() {
        return false;
    }

    public boolean isKickout(){
        return false;
    }

    public boolean isPlaying() {
        return PLAYER_STATUS_PLAYING.equals(status);
    }

    public boolean isStoped() {
        return PLAYER_STATUS_STOPPED.equals(status);
    }

    public boolean isPaused() {
        return PLAYER_STATUS_PAUSED.equals(status);
    }

    public boolean isCompleted() {
        return PLAYER_STATUS_COMPLETE.equals(status);
    }

    public boolean isNoMetaData() {
        return PLAYER_STATUS_NO_METADATA.equals(status);
    }

    @Override
    public String toString() {
        return status;
    }

}
