/*
 * Read-only snapshot of a playback position: track number, duration, metadata and URI, plus
 * relative and absolute times. Equality compares all six fields.
 */
package com.youku.dlnadmc.api;

import android.text.TextUtils;

public class PositionInfo {
    private int track;
    private long trackDuration;
    private String trackMetaData;
    private String trackUri;
    private long relTime;
    private long absTime;

    public int getTrack() {
        return track;
    }

    public long getTrackDuration() {
        return trackDuration;

    }

    public String getTrackMetaData() {
        return trackMetaData;
    }

    public String getTrackUri() {
        return trackUri;
    }

    public long getRelTime() {
        return relTime;
    }

    public long getAbsTime() {
        return absTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof PositionInfo) {
            PositionInfo other = (PositionInfo) obj;
            // TextUtils.equals treats two null strings as equal, so two snapshots with no metadata
            // and no URI are equal when their numbers match.
            return (track == other.track && trackDuration == other.trackDuration && relTime == other.relTime && absTime == other.absTime
                    && TextUtils.equals(trackMetaData, other.trackMetaData) && TextUtils.equals(trackUri, other.trackUri));
        }
        // Any object that is not a PositionInfo falls through to Object.equals, which compares
        // identity and so returns false.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Leaves out trackMetaData and trackUri, even though equals compares them.
        return "track:" + track + " trackDuration:" + trackDuration + " relTime:" + relTime + " absTime:" + absTime;
    }

}
