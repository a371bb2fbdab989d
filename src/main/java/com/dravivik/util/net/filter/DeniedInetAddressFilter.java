package com.dravivik.util.net.filter;

import com.dravivik.util.net.InetAddressContainer;
import com.dravivik.util.net.InetAddressFilter;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Accepts internet addresses not present in the given container ("black list").
 */
public final class DeniedInetAddressFilter implements InetAddressFilter, Serializable {
	private static final long serialVersionUID = 457894705747098980L;
	private InetAddressContainer addresses;

	/**
	 * Constructor.
	 * 
	 * @param addresses address collection.
	 */
	public DeniedInetAddressFilter(InetAddressContainer addresses) {
		super();
		this.addresses = addresses;
	}

	/**
	 * @see InetAddressFilter
	 * @return <code>true</code> if the address is not a member of address collection (denied addresses).
	 */
	public boolean accept(InetAddress addr) {
		// Negating contains means that, with an InetAddressRange container, a null address and any
		// address of another length are accepted.
		return (!addresses.contains(addr));
	}

	public String toString() {
		return (super.toString() + "[" + addresses + "]");
	}
}
