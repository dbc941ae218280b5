/*
 * Contract for first-screen start-up tracking, where messages are appended to an event and then
 * sent under a name. The error strings are format templates that take one %d subError value.
 */
package com.yunos.tvhelper.support.api;

/**
 * 首屏启动UT监控
 */
public interface IFirstHurlScreenUT {

    String EVENT_START = "track_main_control";
    String UPS_ERROR = " ] error=[-101] subError=[%d]//";
    String DLNA_ERROR = " ] error=[-103] subError=[%d]//";
    String CLIEN_DISCONNECT_ERROR = " ] error=[-104 subError=[%d]//";
    String DLNA_ERROR_NEW = " ] error=[-105] subError=[%d]//";

    boolean isFirst();

    void appendEvent(String message);

    void sendUT(String name);
}
