/*
 * Supplies the shared state and no-op defaults that concrete calls override: a converter, the
 * request, and one main-looper Handler shared by every call instance.
 */
package com.youku.network.call;

import android.os.Handler;
import android.os.Looper;

import com.youku.network.Callback;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;
import com.youku.network.converter.Converter;

/**
 * 定义Call基础类
 */
public class BaseCall implements Call {
    protected Converter converter;
    protected YKRequest ykRequest;
    protected static Handler handler = new Handler(Looper.getMainLooper());

    public YKRequest getYkRequest() {
        return ykRequest;
    }

    protected void construct(YKRequest YKRequest) {

    }

    @Override
    public YKResponse syncCall() {
        // Subclasses that do not override this return null instead of a response.
        return null;
    }

    @Override
    public void asyncCall(Callback callback) {

    }

    @Override
    public void asyncUICall(Callback callback) {

    }

    @Override
    public void cancel() {

    }
}
