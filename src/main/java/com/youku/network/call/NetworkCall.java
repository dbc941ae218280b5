/*
 * Wraps a YKRequest for the degradable network channel and sends it either blocking, turning the
 * channel response back into a YKResponse, or asynchronously through a NetworkListener. construct
 * must run first, since it creates the network, converter and converted request that every other
 * method uses.
 */
package com.youku.network.call;

import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.degrade.DegradableNetwork;

import com.youku.httpcommunication.Profile;
import com.youku.network.Callback;
import com.youku.network.YKRequest;
import com.youku.network.YKResponse;
import com.youku.network.converter.NetworkConverter;

import java.util.concurrent.Future;

public class NetworkCall extends BaseCall {

	private Request request;
	private Future<Response> responseFuture;
	
	private Network network;
	
	@Override
	public void construct(YKRequest ykRequest) {
		this.ykRequest = ykRequest;
		network = new DegradableNetwork(Profile.mContext);
		converter = new NetworkConverter();
		request = (Request) converter.requestConvert(ykRequest);
	}
	
	@Override
	public YKResponse syncCall() {
		Response response = network.syncSend(request, null);
		
		return (YKResponse) converter.responseConvert(response);
	}

	@Override
	public void asyncCall(Callback callback) {
		responseFuture = network.asyncSend(request, null, null, new NetworkListener(callback));
	}
	
	@Override
	public void asyncUICall(Callback callback) {
		// Passing the inherited handler makes the listener post the result to that handler's
		// thread instead of calling back from a pool thread.
		responseFuture = network.asyncSend(request, null, null, new NetworkListener(handler, callback));
	}

	@Override
	public void cancel() {
		if(responseFuture != null) {
			responseFuture.cancel(true);
		}
	}
	
}
