/*
 * Gathers the channel's three events (response code with headers, body stream, finish) into one
 * YKResponse and hands it to the callback. Each event is moved onto the default thread pool, so
 * their tasks can run in any order; the synchronized blocks, finishEvent and the isInputStreamGet
 * and isNeedCallFinish flags decide which task calls onFinish. Headers supply a content length
 * that sizes the body buffer when the stream reports none.
 */
package com.youku.network.call;

import android.os.Handler;

import anetwork.channel.NetworkCallBack;
import anetwork.channel.NetworkEvent;
import anetwork.channel.aidl.ParcelableInputStream;

import com.alibaba.analytics.utils.Logger;
import com.youku.httpcommunication.Utils;
import com.youku.network.Callback;
import com.youku.network.YKResponse;
import com.youku.network.YKThreadPoolExecutorFactory;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

public class NetworkListener implements NetworkCallBack.FinishListener, NetworkCallBack.ResponseCodeListener,
		NetworkCallBack.InputStreamListener {
	
	private YKResponse ykResponse = YKResponse.newInstance();
	private boolean isInputStreamGet = false;
	private boolean isNeedCallFinish = false;
	/**
	 * Written by the header task and read when the body is parsed; stays 0 if headers have not
	 * been handled yet.
	 */
	private int contentLength = 0;
	
	private Handler handler;
	private Callback callback;
	private NetworkEvent.FinishEvent finishEvent;
	
	public NetworkListener(Callback callback) {
		this(null, callback);
	}

	public NetworkListener(Handler handler, Callback callback) {
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public boolean onResponseCode(final int code, final Map<String, List<String>> headers, Object arg2) {
		YKThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().submit(new Runnable() {
			@Override
			public void run() {
				onResponseCodeRun(code, headers);
			}
		});
		
		return false;
	}

	@Override
	public void onInputStreamGet(final ParcelableInputStream inputStream, Object userData) {
		// Set on the caller's thread before the read task is queued, so a finish task that runs
		// first already knows a body is coming and leaves completion to onInputStreamRun.
		synchronized (this) {
			isInputStreamGet = true;
		}
		YKThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().submit(new Runnable() {
			@Override
			public void run() {
				onInputStreamRun(inputStream);
			}
		});
	}

	@Override
	public void onFinished(final NetworkEvent.FinishEvent event, Object arg1) {
		YKThreadPoolExecutorFactory.getDefaultThreadPoolExecutor().submit(new Runnable() {
			@Override
			public void run() {
				onFinishedRun(event);
			}
		});
	}
	
	private void onInputStreamRun(ParcelableInputStream inputStream) {
		synchronized (this) {
			isInputStreamGet = true;
			try {
				// A read or parse failure is stored as error code -3002 with the exception, and
				// completion still proceeds, so the callback sees the failure.
				ykResponse.setBytedata(parseInputStream(inputStream));
			} catch (Exception e) {
				ykResponse.setYkErrorCode(-3002);
				ykResponse.setError(e);
			}
			
			if(finishEvent != null) {
				onFinish();
			} else {
				// No finish event yet: mark the body as done so onFinishedRun completes
				// immediately when it arrives.
				isNeedCallFinish = true;
			}
		}
	}
	
	private byte[] parseInputStream(ParcelableInputStream inputStream) throws Exception {
		ByteArrayOutputStream out = null;
		try {
			int len = inputStream.length();
			// Uses the header length when the stream gives none, e.g. a length of 0 with
			// "content-length: 512" starts a 512-byte buffer; this is only an initial capacity,
			// because the buffer grows as it is written.
			len = len <= 0 ? contentLength : len;
			out = new ByteArrayOutputStream(len);
			
			byte[] buffer = new byte[4096];
			int readLen = -1;
			while ((readLen = (inputStream.read(buffer))) != -1) {
				out.write(buffer, 0, readLen);
			}
		} finally {
			// Both streams are closed whatever happens; close errors are logged and not rethrown,
			// so they never replace a read error or the result.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d("HttpCommunication.YKNetwork", "ParcelableInputStream close error" + e);
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d("HttpCommunication.YKNetwork", "ByteArrayOutputStream close error" + e);
				}
			}
		}
		
		return out.toByteArray();
	}
	
	private void onResponseCodeRun(int code, Map<String, List<String>> headers) {
		synchronized (this) {
			ykResponse.setConnHeadFields(headers);
			contentLength = parseResLength(headers);
		}
	}
	
	/**
	 * Returns 0 for a missing, blank or non-numeric header, e.g. "abc" fails parseInt and falls
	 * through to 0.
	 */
	private int parseResLength(Map<String, List<String>> headers) {
		String strLen = getSingleHeaderFieldByKey(headers, "content-length");
		if(Utils.isNotBlank(strLen)) {
			try {
				int len = Integer.parseInt(strLen);
				return len;
			} catch (Exception e) {}
		}
		return 0;
	}
	
	private String getSingleHeaderFieldByKey(Map<String, List<String>> headers, String key) {
		List<String> list = getHeaderFieldByKey(headers, key);
		
		if(list != null && !list.isEmpty()) {
			return list.get(0);
		}
		
		return null;
	}
	
	/**
	 * Header names are matched ignoring case, and only the first value of the first matching name
	 * is used by the caller.
	 */
	private List<String> getHeaderFieldByKey(Map<String, List<String>> headers, String key) {
		if(headers == null || headers.isEmpty() || Utils.isBlank(key)) {
			return null;
		}
		
		for(Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if(key.equalsIgnoreCase(entry.getKey())) {
				return entry.getValue();
			}
		}
		
		return null;
	}

	private void onFinishedRun(NetworkEvent.FinishEvent event) {
		synchronized (this) {
			finishEvent = event;
			// Finish right away if no body has been announced, or if the body came and is waiting on this
			// event. If the body has come but has not yet finished, onInputStreamRun completes it.
			if(!isInputStreamGet || isNeedCallFinish) {
				onFinish();
			}
		}
	}
	
	/**
	 * Callers call this only after finishEvent is assigned, so the code, description and
	 * statistics are read from a non-null event.
	 */
	private void onFinish() {
		ykResponse.setResponseCode(finishEvent.getHttpCode());
		ykResponse.setDesc(finishEvent.getDesc());
		ykResponse.setStatisticData(finishEvent.getStatisticData());
		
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
