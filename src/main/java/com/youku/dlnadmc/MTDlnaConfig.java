/*
 * Holds DLNA controller settings: three integers and two flags. Each setter returns the same
 * object so calls can be chained, as in new
 * MTDlnaConfig().setUseHttpDevice(true).setDownloadDescDedupTimeInterval(n). Any field never set
 * keeps the Java default, which is 0 for the integers and false for the flags. No value is checked
 * or clamped when it is stored.
 */
package com.youku.dlnadmc;

public class MTDlnaConfig {
    private int getDevicePlayStatusIntervalWhenLongPolling;

    public int getGetDevicePlayStatusIntervalWhenLongPolling() {
        return getDevicePlayStatusIntervalWhenLongPolling;
    }

    /**
     * Returning this lets this call chain with the other setters. The value is stored as given,
     * including zero or a negative number.
     */
    public MTDlnaConfig setGetDevicePlayStatusIntervalWhenLongPolling(
            int getDevicePlayStatusIntervalWhenLongPolling) {
        this.getDevicePlayStatusIntervalWhenLongPolling = getDevicePlayStatusIntervalWhenLongPolling;
        return this;
    }

    private int httpsConnectionManagerMaxConnectionAge;

    public int getHttpsConnectionManagerMaxConnectionAge() {
        return httpsConnectionManagerMaxConnectionAge;
    }

    public MTDlnaConfig setHttpsConnectionManagerMaxConnectionAge(
            int httpsConnectionManagerMaxConnectionAge) {
        this.httpsConnectionManagerMaxConnectionAge = httpsConnectionManagerMaxConnectionAge;
        return this;
    }

    private int downloadDescDedupTimeInterval;

    public int getDownloadDescDedupTimeInterval() {
        return downloadDescDedupTimeInterval;
    }

    public MTDlnaConfig setDownloadDescDedupTimeInterval(int downloadDescDedupTimeInterval) {
        this.downloadDescDedupTimeInterval = downloadDescDedupTimeInterval;
        return this;
    }

    private boolean useHttpSeekAndSetAVTransportURI;

    /**
     * The getter for this flag is isUseHttpSeekAndSetAVTransportURI near the end of the class. It
     * reads false until this setter is called.
     */
    public MTDlnaConfig setUseHttpSeekAndSetAVTransportURI(boolean useHttpSeekAndSetAVTransportURI) {
        this.useHttpSeekAndSetAVTransportURI = useHttpSeekAndSetAVTransportURI;
        return this;
    }

    private boolean useHttpDevice;

    /**
     * Reads back through isUseHttpDevice, which returns false until this setter is called.
     */
    public MTDlnaConfig setUseHttpDevice(boolean useHttpDevice){
        this.useHttpDevice = useHttpDevice;
        return this;
    }
    

    public boolean isUseHttpDevice() {
        return useHttpDevice;
    }

    public boolean isUseHttpSeekAndSetAVTransportURI() {
        return useHttpSeekAndSetAVTransportURI;
    }
}
