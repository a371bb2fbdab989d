package com.dravivik.util.net.filter;

import com.dravivik.util.net.InetAddressFilter;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Accepts an internet address that is accepted by at least one given filter.
 */
public final class OneOfManyInetAddressFilter implements InetAddressFilter, Serializable {
	private static final long serialVersionUID = 940843843980349312L;
	private InetAddressFilter[] filters;
	private int count;

	/**
	 * Constructor.
	 * 
	 * @exception NullPointerException if at least one filter is <code>null</code>.
	 */
	public OneOfManyInetAddressFilter(InetAddressFilter[] filters) {
		// A null array throws here. The filters are copied, so later changes to the caller's array
		// have no effect.
		final int n = filters.length;
		final InetAddressFilter[] array = new InetAddressFilter[n];
		for (int i = 0; i < n; i++) {
			InetAddressFilter f = filters[i];
			if (f == null) {
				throw new NullPointerException("Filter is null at index " + i);
			}
			array[i] = f;
		}
		count = n;
		this.filters = array;
	}

	/**
	 * @see InetAddressFilter
	 * @return <code>true</code> only if at least one filter returned <code>true</code> on the given internet address.
	 */
	public boolean accept(InetAddress addr) {
		// Stops at the first acceptance, so later filters are not consulted. An empty list rejects
		// every address.
		for (int i = 0; i < count; i++) {
			if (filters[i].accept(addr))
				return true;
		}
		return false;
	}

	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(super.toString());
		sbuf.append('[');
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sbuf.append(", ");
			}
			sbuf.append(String.valueOf(filters[i]));
		}
		sbuf.append(']');
		return sbuf.toString();
	}
}
