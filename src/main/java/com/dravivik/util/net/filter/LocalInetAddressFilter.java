package com.dravivik.util.net.filter;

import com.dravivik.util.net.InetAddressFilter;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Accepts all local internet addresses, i.e. defined in {@link InetAddress#isLoopbackAddress()} and
 * {@link InetAddress#isAnyLocalAddress()}.
 */
public final class LocalInetAddressFilter implements InetAddressFilter, Serializable {
	private static final long serialVersionUID = 97877904545045054L;

	/** Constructor. */
	public LocalInetAddressFilter() {
		super();
	}

	/**
	 * @see InetAddressFilter
	 * @param addr the internet address.
	 * @return <code>true</code> if this is a loopback or wildcard address.
	 */
	public boolean accept(InetAddress addr) {
		// A null address throws NullPointerException here. Only loopback and wildcard addresses
		// pass, not private or site-local ones.
		if (addr.isLoopbackAddress()) {
			return true;
		}
		if (addr.isAnyLocalAddress()) {
			return true;
		}
		return false;
	}
}
