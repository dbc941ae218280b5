/*
 * Runs a request through the MTop SDK. construct converts the request into an MtopBuilder once.
 * Each call form then runs that builder and converts the MtopResponse back with the same
 * converter.
 */
package com.youku.network.call;

import com.youku.network.Callback;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;
import com.youku.network.converter.MTopConverter;

import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.MtopBuilder;

public class MTopCall extends BaseCall {
    private ApiID apiID;

    private MtopBuilder mtopBuilder;

    protected void construct(YKRequest YKRequest) {
        this.ykRequest = YKRequest;
        converter = new MTopConverter();
        mtopBuilder = ((MTopConverter) converter).requestConvert(YKRequest);
    }

    public YKResponse syncCall() {
        MtopResponse mtopResponse = mtopBuilder.syncRequest();
        return converter.responseConvert(mtopResponse);
    }

    public void asyncCall(Callback callback) {
        mtopBuilder.addListener(new MTopListener(callback, converter));
        // The returned id is kept so cancel can stop this async request. cancel does nothing until
        // an async call has started.
        apiID = mtopBuilder.asyncRequest();
    }

    public void asyncUICall(Callback callback) {
        // The shared main-looper handler makes the listener deliver the result on the main thread.
        mtopBuilder.addListener(new MTopListener(callback, handler, converter));
        apiID = mtopBuilder.asyncRequest();
    }

    public void cancel() {
        if (apiID != null) {
            apiID.cancelApiCall();
        }
    }

}
