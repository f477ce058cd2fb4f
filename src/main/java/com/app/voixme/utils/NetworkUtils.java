/*
 * Walks every network interface and its addresses in enumeration order and returns, as text, the
 * first non-loopback address of the requested family.
 */
package com.app.voixme.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

	/**
	 * First address of this machine that is not a loopback one, "" when there is none.
	 */
	public static String getIpAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					// A false useIPv4 selects any address that is not an Inet4Address, so an IPv6
					// one.
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("NetworkUtils", "No address", e);
		}
		return "";
	}
}
