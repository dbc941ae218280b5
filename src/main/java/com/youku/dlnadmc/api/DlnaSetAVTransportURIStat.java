/*
 * Holds the timing values and tried count recorded for a setAVTransportURI request. They are
 * either filled through setters or copied in one go from a PlayRequest's configuration getters.
 */
package com.youku.dlnadmc.api;

/**
 * setAVTransportURI Dlna接口对象
 */

public class DlnaSetAVTransportURIStat {
    private long startTime;
    private long getExtraMediaInfoTime;
    private long createPlayMetaDataTime;
    private long setAVTransportURITime;
    /**
     * Number of setAVTransportURI attempts, copied from the request's tried-times getter.
     */
    private int setAVTransportURITriedTimes;

    /**
     * Leaves all timings and the tried count at zero until they are set.
     */
    public DlnaSetAVTransportURIStat(){
        super();
    }

    /**
     * Copies the five values from the request's getCfg getters at construction. Later changes to
     * the request are not reflected here, and a null request fails with NullPointerException.
     */
    public DlnaSetAVTransportURIStat(PlayRequest playRequest){
        super();
        startTime = playRequest.getCfgStartTime();
        getExtraMediaInfoTime = playRequest.getCfgGetExtraMediaInfoTime();
        createPlayMetaDataTime = playRequest.getCfgCreatePlayMetaDataTime();
        setAVTransportURITime = playRequest.getCfgSetAVTransportURITime();
        setAVTransportURITriedTimes = playRequest.getCfgSetAVTransportURITriedTimes();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getGetExtraMediaInfoTime() {
        return getExtraMediaInfoTime;
    }

    public void setGetExtraMediaInfoTime(long getExtraMediaInfoTime) {
        this.getExtraMediaInfoTime = getExtraMediaInfoTime;
    }

    public long getCreatePlayMetaDataTime() {
        return createPlayMetaDataTime;
    }

    public void setCreatePlayMetaDataTime(long createPlayMetaDataTime) {
        this.createPlayMetaDataTime = createPlayMetaDataTime;
    }

    public long getSetAVTransportURITime() {
        return setAVTransportURITime;
    }

    public void setSetAVTransportURITime(long setAVTransportURITime) {
        this.setAVTransportURITime = setAVTransportURITime;
    }

    public int getSetAVTransportURITriedTimes() {
        return setAVTransportURITriedTimes;
    }

    public void setSetAVTransportURITriedTimes(int setAVTransportURITriedTimes) {
        this.setAVTransportURITriedTimes = setAVTransportURITriedTimes;
    }
}
