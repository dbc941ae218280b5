/*
 * Adds logging around a BaseCall. Every call path logs before it delegates. The sync path also
 * logs the returned response, while the async paths hand the logger to a CallbackWrapper around
 * the caller's callback.
 */
package com.youku.network.call;

import com.youku.network.Callback;
import com.youku.network.YKResponse;

public class CallWrapper implements Call {
    private BaseCall mCall;
    private IMotuLogger mLogger;

    public CallWrapper(BaseCall mCall) {
        this.mCall = mCall;
        initLogger();
    }

    private void initLogger() {
        // The logger type is chosen once, from the wrapped call's runtime class. MTopCall and its
        // subclasses get MTopMotuLogger; all other calls get MotuLogger.
        if (mCall instanceof MTopCall) {
            mLogger = new MTopMotuLogger();
        } else {
            mLogger = new MotuLogger();
        }
    }

    @Override
    public YKResponse syncCall() {
        beforeCall();
        // afterCall gets whatever comes back, which is null for a call that keeps BaseCall's
        // default.
        YKResponse ykResponse = mCall.syncCall();
        afterCall(ykResponse);
        return ykResponse;
    }

    @Override
    public void asyncCall(Callback callback) {
        beforeCall();
        CallbackWrapper callbackWrapper = new CallbackWrapper(callback, mLogger);
        mCall.asyncCall(callbackWrapper);
    }

    @Override
    public void asyncUICall(Callback callback) {
        beforeCall();
        CallbackWrapper callbackWrapper = new CallbackWrapper(callback, mLogger);
        mCall.asyncUICall(callbackWrapper);
    }

    @Override
    public void cancel() {
        mCall.cancel();
    }

    public void beforeCall() {
        mLogger.beforeCall(mCall);
    }

    public void afterCall(YKResponse ykResponse) {
        mLogger.afterCall(ykResponse);
    }
}
