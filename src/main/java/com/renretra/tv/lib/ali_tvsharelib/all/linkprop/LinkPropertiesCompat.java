/*
 * Wraps the link-properties object that the connectivity manager returns for one connection type,
 * reached only through reflection, and picks an IPv4 gateway from it. create fetches the raw
 * object once and stores it with the type. getRoutes reflects its route list into RouteInfoCompat
 * wrappers. getGateway walks those routes, keeps the ones whose interface name matches the stored
 * type or is missing, and returns the first usable IPv4 gateway. Caught reflection failures are
 * logged and give a null object, an empty route list or a null gateway instead of an exception.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.linkprop;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * android SDK has a hidden class android.net.LinkProperties, it holds routing info.
 * here we provide similar interface to it, calling its methods by reflection.
 */
public class LinkPropertiesCompat {
	
	private String tag() {
		return LogEx.tag(this); // fetch tag dynamic 
	}
	

	@Nullable
	public static LinkPropertiesCompat create(ConnectivityMgr.ConnectivityType type) {
		// NONE has no SDK network type to pass to getLinkProperties, so callers must ask only for
		// a real connection type.
		AssertEx.logic((null != type) && (ConnectivityMgr.ConnectivityType.NONE != type));
		
		LogEx.i("", "type: " + type);
		LinkPropertiesCompat obj = null;
		
		try {
            // getLinkProperties(int) is looked up on the runtime class of the connectivity manager
            // and called with the SDK network type constant carried by the type's param.
            Object rawLinkProperties = SharelibCtx.connMgr().getClass().getMethod("getLinkProperties", int.class)
                       .invoke(SharelibCtx.connMgr(), type.param().mSdkVal);

            if (null != rawLinkProperties) {
            	LogEx.i("", "invoke getLinkProperties succ: " + rawLinkProperties.getClass().getName());
            	obj = new LinkPropertiesCompat();
            	obj.mConnType = type;
            	obj.mRawLinkProperties = rawLinkProperties;
            } else {
            	LogEx.e("", "invoke getLinkProperties failed");
            }
		}  catch (IllegalAccessException e) {
			LogEx.e("", e.toString());
		} catch (InvocationTargetException e) {
			LogEx.e("", e.toString());
		} catch (NoSuchMethodException e) {
			LogEx.e("", e.toString());
		} catch (java.lang.NoSuchMethodError e) {
			LogEx.e("", e.toString());
		}
		
		// Stays null on any caught failure or when the call returns null, so callers must check
		// it.
		return obj;
		
	}

	private LinkPropertiesCompat () {
	}
	
	@NonNull
	public List<RouteInfoCompat> getRoutes() {
		List<RouteInfoCompat> routes = new ArrayList<RouteInfoCompat>();
		
		try {
			Object rawRes = mRawLinkProperties.getClass().getMethod("getRoutes").invoke(mRawLinkProperties);
            Object[] rawRoutes;
            // The raw result is copied to an array whether it is a List or another Collection;
            // anything else, including null, gives no routes.
            if (rawRes instanceof List<?>) {
            	rawRoutes = ((List<?>) rawRes).toArray();
            } else if (rawRes instanceof Collection<?>) {
            	rawRoutes = ((Collection<?>) rawRes).toArray();
            } else {
            	rawRoutes = null;
            }
            
            if (null == rawRoutes) {
            	LogEx.e(tag(), "invoke getRoutes failed");
            } else {
            	for (Object rawRoute: rawRoutes) {
            		routes.add(RouteInfoCompat.create(rawRoute));
            	}
            }
		} catch (IllegalAccessException e) {
			LogEx.e(tag(), e.toString());
		} catch (InvocationTargetException e) {
			LogEx.e(tag(), e.toString());
		}  catch (NoSuchMethodException e) {
			LogEx.e(tag(), e.toString());
		}
		
		return routes;
	}
	
	private Object mRawLinkProperties;
	/**
	 * Used by getGateway to match route interface names against this connection type.
	 */
	private ConnectivityMgr.ConnectivityType mConnType;

	@Nullable
	public InetAddress getGateway() {
		InetAddress gateway = null;
		boolean foundValidGateway = false;
		
		// Routes are tried in the order getRoutes returned them; the first one that passes all
		// checks wins.
		for (RouteInfoCompat routeInfoCompat: getRoutes()) {
			if (StrUtil.isValidStr(routeInfoCompat.getInterface())) {
				if (!mConnType.param().isNetworkInterfaceNameMatch(routeInfoCompat.getInterface())) {
					continue; // not belong to current connection
				}
			} // route items without interface name are accepted too
			
			gateway = routeInfoCompat.getGateway();
			if (null != gateway) {
				if (gateway.isAnyLocalAddress()
						|| gateway.isLinkLocalAddress()
						|| gateway.isLoopbackAddress()
						|| gateway.isMulticastAddress()
						|| (!StrUtil.isIPv4Address(gateway.getHostAddress()))
				) { // invalid for us, maybe IPv6 address etc
					continue;
				}
			} else {
				continue;
			}
			
			foundValidGateway = true;
			break;
		}
		
		if (foundValidGateway) {
			return gateway;
		} else {
			return null;
		}
	}
	
}
