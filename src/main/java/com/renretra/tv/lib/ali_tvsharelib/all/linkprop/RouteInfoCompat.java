/*
 * Wraps one raw route object and reads its interface name and gateway through reflection by method
 * name, logging lookup or invoke failures and returning null for them.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.linkprop;

import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

/*
 * android SDK has a hidden class android.net.RouteInfo.
 * here we provide similar interface to it, calling its methods by reflection.
 */
public class RouteInfoCompat {
	
	private String tag() {
		return LogEx.tag(this); // fetch tag dynamic 
	}
	
	@Nullable
	public static RouteInfoCompat create(Object rawRouteInfo) {
		// The raw object is kept as it is; its class is only checked later, when a getter looks up
		// its method.
		AssertEx.logic(null != rawRouteInfo);
		
		RouteInfoCompat obj = new RouteInfoCompat();
		obj.mRaw = rawRouteInfo;
		
		return obj;
	}
	
	private RouteInfoCompat() {
	}

	private Object mRaw;

	public String getInterface() {
		Object rawItf = null;
		
		try {
			rawItf = mRaw.getClass().getMethod("getInterface").invoke(mRaw);
		} catch (IllegalAccessException e) {
			LogEx.e(tag(), e.toString());
		} catch (InvocationTargetException e) {
			LogEx.e(tag(), e.toString());
		}  catch (NoSuchMethodException e) {
			LogEx.e(tag(), e.toString());
		}
		
		// A null result passes through the cast as null; a result that is not a String would throw
		// ClassCastException, which is not caught.
		return String.class.cast(rawItf);
	}
	
	public InetAddress getGateway() {
		Object rawAddr = null;
		
		try {
			rawAddr = mRaw.getClass().getMethod("getGateway").invoke(mRaw);
			
		} catch (IllegalAccessException e) {
			LogEx.e(tag(), e.toString());
		} catch (InvocationTargetException e) {
			LogEx.e(tag(), e.toString());
		}  catch (NoSuchMethodException e) {
			LogEx.e(tag(), e.toString());
		}
		
		// As in getInterface, null stays null, while a result that is not an InetAddress throws
		// ClassCastException.
		return InetAddress.class.cast(rawAddr);
	}
}
