/*
 * Fronts a BaseCall and adds an initialisation check. construct must run first, because it builds
 * the CallWrapper that the call and cancel methods use. Each call path first checks that the
 * network layer is initialised. If it is not, the path returns or delivers an error response and
 * never reaches the real call.
 */
package com.youku.network.call;

import com.youku.network.Callback;
import com.youku.network.YKNetwork;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;

/**
 * 通过代理模式，将Call代理出来，实现切面添加相关的内容
 */
public class CallProxy implements Call {
    private BaseCall realCall;
    private CallWrapper mCallWrapper;

    public CallProxy(BaseCall realCall) {
        this.realCall = realCall;
    }

    public void construct(YKRequest YKRequest) {
        realCall.construct(YKRequest);
        mCallWrapper = new CallWrapper(realCall);
    }

    @Override
    public YKResponse syncCall() {
        YKResponse ykResponse = preValidate();
        if (ykResponse != null) {
            return ykResponse;
        }
        return mCallWrapper.syncCall();
    }

    @Override
    public void asyncCall(Callback callback) {
        YKResponse ykResponse = preValidate();
        if (ykResponse != null) {
            if (callback != null) {
                callback.onFinish(ykResponse);
            }
        } else {
            mCallWrapper.asyncCall(callback);
        }
    }

    @Override
    public void asyncUICall(Callback callback) {
        YKResponse ykResponse = preValidate();
        if (ykResponse != null) {
            // The error goes to the callback at once on the caller's thread, even in asyncUICall.
            // It is not posted to the main thread.
            if (callback != null) {
                callback.onFinish(ykResponse);
            }
        } else {
            mCallWrapper.asyncUICall(callback);
        }
    }

    private YKResponse preValidate() {
        if (!YKNetwork.isInit) {
            YKResponse ykResponse = YKResponse.newInstance();
            // Only the error code is set on the new response; -3001 marks the not-initialised
            // case.
            ykResponse.setYkErrorCode(-3001);
            return ykResponse;
        }
        return null;
    }

    @Override
    public void cancel() {

        mCallWrapper.cancel();
    }
}
