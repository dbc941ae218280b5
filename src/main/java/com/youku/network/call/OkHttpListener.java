/*
 * Adapts OkHttp's async callback to the app Callback: a failure becomes a YKResponse carrying the
 * exception, passed through YKErrorConstants with default code -3004, while a response is
 * converted by OkHttpConverter. Either result is delivered on OkHttp's callback thread or, when a
 * handler is given, posted to it.
 */
package com.youku.network.call;

import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youku.network.YKResponse;
import com.youku.network.config.YKErrorConstants;
import com.youku.network.converter.Converter;
import com.youku.network.converter.OkHttpConverter;

import java.io.IOException;

public class OkHttpListener implements Callback {

	private YKResponse ykResponse = YKResponse.newInstance();
	
	private Handler handler;
	private com.youku.network.Callback callback;
	private OkHttpConverter okHttpConverter;
	
	public OkHttpListener(com.youku.network.Callback callback, Converter converter) {
		this(null, callback, converter);
	}

	public OkHttpListener(Handler handler, com.youku.network.Callback callback, Converter converter) {
		this.handler = handler;
		this.callback = callback;
		// The converter must be an OkHttpConverter; any other Converter makes this cast throw when
		// the listener is built.
		this.okHttpConverter = (OkHttpConverter) converter;
	}
	
	@Override
	public void onFailure(Request request, IOException exception) {
		ykResponse.setError(exception);
		// judgeException's return value replaces the field, since it may not be the same object
		// that received the error.
		ykResponse = YKErrorConstants.judgeException(ykResponse, exception, -3004);
		onFinish();
	}

	@Override
	public void onResponse(Response response) throws IOException {
		ykResponse = (YKResponse) okHttpConverter.responseConvert(response);
		onFinish();
	}
	
	private void onFinish() {
		if(callback != null) {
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
