/*
 * Sends a YKRequest with OkHttp, using a per-call client cloned from one static client and set up
 * with the request's timeouts, redirect rule, optional retry interceptor and an optional fixed IP.
 * Any exception while building is kept as errorYkResponse with code -3006, and each send method
 * then delivers that response instead of sending. Sync sends map IOExceptions through
 * YKErrorConstants with default code -3005; async sends go through OkHttpListener.
 */
package com.youku.network.call;

import android.os.Handler;
import android.text.TextUtils;

import com.squareup.okhttp.Dns;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.youku.network.Callback;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;
import com.youku.network.config.YKErrorConstants;
import com.youku.network.converter.OkHttpConverter;
import com.youku.network.util.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OkHttpCall extends BaseCall {

	private static OkHttpClient okHttpClient;
	static {
		okHttpClient = new OkHttpClient();
	}
	
	private OkHttpClient mOkHttpClient;
	private Request request;
	private YKResponse errorYkResponse;
	private RetryInterceptor mRetryInterceptor;
	
	@Override
	public void construct(YKRequest ykRequest) {
		this.ykRequest = ykRequest;
		try {
			// Per-request settings go on the clone, leaving the shared static client as it was.
			mOkHttpClient = okHttpClient.clone();
			mOkHttpClient.setConnectTimeout(ykRequest.getConnectTimeout(), TimeUnit.MILLISECONDS);
			mOkHttpClient.setReadTimeout(ykRequest.getReadTimeout(), TimeUnit.MILLISECONDS);
			mOkHttpClient.setFollowRedirects(ykRequest.isAutoRedirect());
			// OkHttp's own reconnect is turned off so retries happen only through RetryInterceptor
			// and are counted there.
			mOkHttpClient.setRetryOnConnectionFailure(false);
			if(ykRequest.getRetryTimes() > 0) {
				mRetryInterceptor = new RetryInterceptor(ykRequest.getRetryTimes());
				mOkHttpClient.interceptors().add(mRetryInterceptor);
			}
			
			// When both IP and host are given, the URL's host is replaced by the host value and
			// every DNS lookup resolves the given IP, ignoring the name OkHttp asks for.
			if(!TextUtils.isEmpty(ykRequest.getIp()) && !TextUtils.isEmpty(ykRequest.getHost())) {
				ykRequest.setUrl(Utils.replaceUrlHost(ykRequest.getUrl(), ykRequest.getHost()));
				mOkHttpClient.setDns(new Dns() {
					@Override
					public List<InetAddress> lookup(String arg0) throws UnknownHostException {
						return Arrays.asList(InetAddress.getAllByName(ykRequest.getIp()));
					}
				});
			}
			
			converter = new OkHttpConverter();
			request = (Request) converter.requestConvert(ykRequest);
			// Cleared on success so a reused instance does not keep returning an earlier build
			// error.
			errorYkResponse = null;
		} catch (Exception e) {
			e.printStackTrace();
			errorYkResponse = YKResponse.newInstance();
			errorYkResponse.setError(e);
			errorYkResponse.setYkErrorCode(-3006);
		}
	}

	@Override
	public YKResponse syncCall() {
		if(errorYkResponse!= null) {
			return errorYkResponse;
		}
		
		try {
			Response response = mOkHttpClient.newCall(request).execute();
			return (YKResponse) converter.responseConvert(response);
		} catch (IOException e) {
			e.printStackTrace();
			YKResponse ykResponse = YKResponse.newInstance();
			ykResponse.setError(e);
			// judgeException may return a different response object, so its result is the one
			// returned.
			ykResponse = YKErrorConstants.judgeException(ykResponse, e, -3005);
			return ykResponse;
		}
	}

	@Override
	public void asyncCall(final Callback callback) {
		if(errorYkResponse!= null) {
			doAsyncCallback(null, callback, errorYkResponse);
			return ;
		}
		
		mOkHttpClient.newCall(request).enqueue(new OkHttpListener(callback, converter));
	}
	
	@Override
	public void asyncUICall(final Callback callback) {
		if(errorYkResponse!= null) {
			doAsyncCallback(handler, callback, errorYkResponse);
			return ;
		}
		
		mOkHttpClient.newCall(request).enqueue(new OkHttpListener(handler, callback, converter));
	}

	@Override
	public void cancel() {
		if(mOkHttpClient != null && request != null) {
			mOkHttpClient.cancel(request.tag());
		}
	}
	
	/**
	 * Number of retries the interceptor has made so far, or 0 when no retries were requested.
	 */
	public int getRetryTime() {
		if(mRetryInterceptor != null) {
			return mRetryInterceptor.getRetryTime();
		}
		
		return 0;
	}
	
	/**
	 * With no callback the response is dropped; with a handler it is posted to the handler's
	 * thread, otherwise delivered on the calling thread.
	 */
	private void doAsyncCallback(Handler handler, final Callback callback, final YKResponse ykResponse) {
		if(callback == null) {
			return ;
		}
		
		if(handler != null) {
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
	
	/**
	 * Retries a failing proceed by calling itself again, up to the requested count. With
	 * retryTimes 2 and every attempt failing, attempt 1 fails (0<2, count 1), attempt 2 fails
	 * (1<2, count 2), attempt 3 fails and 2<2 is false, so that IOException is thrown. Only
	 * IOExceptions are retried; a received response of any status is returned as is.
	 */
	private final class RetryInterceptor implements Interceptor {

		private int mIntentRetryCnt;
		private int mRetryCnt;
		
		public RetryInterceptor(int retryCnt) {
			mIntentRetryCnt = retryCnt;
		}
		
		@Override
		public Response intercept(Chain chain) throws IOException {
			return getResponse(chain);
		}
		
		private Response getResponse(Chain chain) throws IOException {
			Response response;
			try {
				Request request = chain.request();
				response = chain.proceed(request);
			} catch (IOException e) {
				if(mRetryCnt < mIntentRetryCnt) {
					mRetryCnt ++;
					response = getResponse(chain);
				} else {
					throw e;
				}
			}
			
			return response;
		}
		
		public int getRetryTime() {
			return mRetryCnt;
		}
	}

}
