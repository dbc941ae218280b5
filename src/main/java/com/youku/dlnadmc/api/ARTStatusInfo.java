package com.youku.dlnadmc.api;

/**
 * State of the reverse audio jitter buffer; -1 means not known.
 */
public class ARTStatusInfo {
    /**
     * Each field starts at -1 and stays so until it is filled in.
     */
    public int lostPackets = -1;
    public int queueSize = -1;
    public int queueLength = -1;
}
