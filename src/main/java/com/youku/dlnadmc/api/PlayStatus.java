/*
 * Bundles one snapshot of a renderer's media, position and transport info with a map of extra
 * string entries. Each of the three info parts is null until its setter is called.
 */
package com.youku.dlnadmc.api;

import java.util.HashMap;
import java.util.Map;

public class PlayStatus {
    private MediaInfo mediaInfo;
    private PositionInfo positionInfo;
    private TransportInfo transportInfo;
    private Map<String, String> extraInfo = new HashMap<String, String>();

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setPositionInfo(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    public PositionInfo getPositionInfo() {
        return positionInfo;
    }

    public void setTransportInfo(TransportInfo transportInfo) {
        this.transportInfo = transportInfo;
    }

    public TransportInfo getTransportInfo() {
        return transportInfo;
    }

    /**
     * HashMap.put replaces any earlier value under the same key, and it accepts null keys and
     * values.
     */
    public void addExtraInfo(String key, String value) {
        extraInfo.put(key, value);
    }

    /**
     * get extra info
     *
     * @param key
     * @return null if not exist
     */
    public String getExtraInfo(String key) {
        // Also returns null for a key that was stored with a null value.
        return extraInfo.get(key);
    }
}
