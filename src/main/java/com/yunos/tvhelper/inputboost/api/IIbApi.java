package com.yunos.tvhelper.inputboost.api;

/**
 * The input-boost bundle's API, looked up through IbApiBu.api().
 */
public interface IIbApi {
    /**
     * Only while the IDC link is established.
     */
    IbPublic.IIbObserver observer();

    boolean isIbAvailable();

    IbPublic.IIB ib();

    IbPublic.IIbRc rc();

    IbPublic.IIbSensor sensor();
}
