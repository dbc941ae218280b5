/*
 * Turns an MTop finish event into a YKResponse and hands it to the caller's callback. Without a
 * Handler, the callback runs directly on the thread that reports the event; with one, the call is
 * posted to that handler's thread.
 */
package com.youku.network.call;

import android.os.Handler;

import com.youku.network.Callback;
import com.youku.network.YKResponse;
import com.youku.network.converter.Converter;
import com.youku.network.converter.MTopConverter;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

public class MTopListener implements MtopCallback.MtopFinishListener {

    private Callback callback;
    private Handler handler;
    private YKResponse ykResponse;
    private MTopConverter mTopConverter;

    public MTopListener(Callback callback, Converter converter) {
        this(callback, null, converter);
    }

    public MTopListener(Callback callback, Handler handler, Converter converter) {
        this.callback = callback;
        this.handler = handler;
        // The converter must be an MTopConverter, or this cast throws ClassCastException.
        this.mTopConverter = (MTopConverter) converter;
    }

    @Override
    public void onFinished(MtopFinishEvent event, Object o) {
        MtopResponse mtopResponse = event.getMtopResponse();
        // The result is kept in a field so that the posted Runnable can read it later.
        ykResponse = mTopConverter.responseConvert(mtopResponse);
        onFinish();
    }

    private void onFinish() {
        // With no callback, the converted response is simply dropped.
        if (callback != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish(ykResponse);
                    }
                });
            } else {
                callback.onFinish(ykResponse);
            }
        }
    }
}
