/*
 * Looks up address details for a given non-NONE connectivity type, returning strings, with an
 * empty string when nothing is found or a lookup fails. The IP and MAC searches walk all network
 * interfaces and take the first one that is up, not loopback, and whose name matches the type's
 * param. The gateway comes from LinkPropertiesCompat. The singleton holds no state, so create and
 * free only manage the instance.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.connectivity;

import com.renretra.tv.lib.ali_tvsharelib.all.linkprop.LinkPropertiesCompat;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr.ConnectivityType;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.aop.assist.tools.WifiInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;

public class _ConnProp {
	// singleton
	private static _ConnProp mInst = null;
	static public void createInst() {
		AssertEx.logic(null == mInst);
		mInst = new _ConnProp();
	}
	static public void freeInstIf() {
		if (null != mInst) {
			_ConnProp tmp = mInst;
			mInst = null;
			tmp.closeObj();
		}
	}
	static public _ConnProp getInst() {
		AssertEx.logic(null != mInst);
		return mInst;
	}
	static public boolean haveInst() {return null != mInst;}
	private _ConnProp() {}
	private void closeObj() {}

	// public: op
	public String getIPAddress(ConnectivityType connType) {
		String ipAddr = "";

		AssertEx.logic(null != connType && ConnectivityType.NONE != connType);
		LogEx.i(tag(), "hit, type: " + connType);

		boolean isOK = false;
		try {
			// Only the first interface yielding a usable value is taken, because isOK blocks later
			// matches. A null enumeration makes Collections.list throw NullPointerException, which
			// is caught and gives an empty result.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if (!isOK && !nif.isLoopback() && nif.isUp() && connType.param().isNetworkInterfaceNameMatch(nif.getName())) {
					String curIpStr = getNetworkInterfaceIPAddress(nif);
					// An interface without a usable IPv4 address does not end the search; the next
					// matching interface is tried.
					if (StrUtil.isValidStr(curIpStr)) {
						ipAddr = curIpStr;
						LogEx.i(tag(), "network interface: " + nif + ", found ip: " + ipAddr);
						isOK = true;
					}
				}
		} catch (SocketException errMsg) {
			LogEx.e(tag(), errMsg);
		} catch (NullPointerException errMsg) {
			LogEx.e(tag(), errMsg);
		}

		return isOK ? ipAddr : "";
	}
	public String getMacAddress(ConnectivityType connType) {
		String macAddr = "";

		AssertEx.logic(null != connType && ConnectivityType.NONE != connType);
		LogEx.i(tag(), "hit, type: " + connType);

		boolean isOK = false;
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
				if(!isOK && !nif.isLoopback() && nif.isUp() && connType.param().isNetworkInterfaceNameMatch(nif.getName())) {
					byte[] mac = WifiInfo.getHardwareAddress(nif);
					if (null != mac && 0 < mac.length) {
						macAddr = StrUtil.formatMacAddress(mac);
						// An invalid formatted MAC leaves isOK false and the search continues; if
						// no interface gives a valid one, the return discards it for an empty
						// string.
						if (StrUtil.isValidMacAddress(macAddr))
							isOK = true;
					}
				}
		} catch (SocketException errMsg) {
			LogEx.e(tag(), errMsg);
		} catch (NullPointerException errMsg) {
			LogEx.e(tag(), errMsg);
		}

		return isOK ? macAddr : "";
	}

	public String getGatewayIp(ConnectivityType connType) {
		AssertEx.logic(null != connType && ConnectivityType.NONE != connType);

		LinkPropertiesCompat lpc = LinkPropertiesCompat.create(connType);
		// Either a null LinkPropertiesCompat or a null gateway yields an empty string.
		InetAddress ia = null != lpc ? lpc.getGateway() : null;
		return null != ia ? ia.getHostAddress() : "";
	}

	// private: help-logic
	private String getNetworkInterfaceIPAddress(NetworkInterface nif) {
		boolean isFound = false;
		String nifIpStr = null;
		// Takes the first address that is not wildcard, link-local, loopback or multicast and is
		// IPv4; an IPv6 address passes the filter but is not accepted, so scanning goes on.
		for (Iterator<InetAddress> it=Collections.list(nif.getInetAddresses()).iterator(); !isFound && it.hasNext(); ) {
			InetAddress addr = it.next();
			if ((!addr.isAnyLocalAddress() && !addr.isLinkLocalAddress() && !addr.isLoopbackAddress() && !addr.isMulticastAddress())) {
				nifIpStr = addr.getHostAddress();
				if (StrUtil.isIPv4Address(nifIpStr))
					isFound = true;
			}
		}
		return isFound ? nifIpStr : "";
	}

	private String tag() {return LogEx.tag(this);}
}
