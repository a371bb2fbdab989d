package com.dravivik.util.net.filter;

import com.dravivik.util.net.InetAddressContainer;
import com.dravivik.util.net.InetAddressFilter;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Accepts internet addresses from the given container ("white list").
 */
public final class AllowedInetAddressFilter implements InetAddressFilter, Serializable {
	private static final long serialVersionUID = 458907548070958704L;
	private InetAddressContainer addresses;

	/**
	 * Constructor.
	 * 
	 * @param addresses address collection.
	 */
	public AllowedInetAddressFilter(InetAddressContainer addresses) {
		super();
		// A null container is not rejected here; accept then throws NullPointerException.
		this.addresses = addresses;
	}

	/**
	 * @see InetAddressFilter
	 * @return <code>true</code> if the address is a member of address collection (allowed addresses).
	 */
	public boolean accept(InetAddress addr) {
		// With an InetAddressRange container, a null address or one of another length is rejected.
		return (addresses.contains(addr));
	}

	public String toString() {
		return (super.toString() + "[" + addresses + "]");
	}
}
