package com.dravivik.util.net.filter;

import com.dravivik.util.net.InetAddressFilter;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Accepts all internet addresses, i.e. always returns <code>true</code>.
 */
public final class AcceptAllInetAddressFilter implements InetAddressFilter, Serializable {
	private static final long serialVersionUID = 4764760709476344L;

	/** Constructor. */
	public AcceptAllInetAddressFilter() {
		super();
	}

	/**
	 * @see InetAddressFilter
	 * @param addr the internet address.
	 * @return always <code>true</code>.
	 */
	public boolean accept(InetAddress addr) {
		// Even a null address is accepted, because the argument is never examined.
		return true;
	}
}
