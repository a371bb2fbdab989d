package com.dravivik.util.net;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stores the pattern already masked, so a membership test needs only one AND per byte.
 */
public class InetAddressRange implements InetAddressContainer, Serializable {
	private static final long serialVersionUID = 7735278651694705566L;
	private byte[] pattern;
	private byte[] mask;

	/**
	 * Constructor.
	 * 
	 * @param pattern the address pattern.
	 * 
	 * @param mask the address mask.
	 */
	public InetAddressRange(InetAddress pattern, InetAddress mask) {
		this(pattern.getAddress(), mask.getAddress());
	}

	/**
	 * Constructor.
	 * 
	 * @param pattern the address pattern stored in array of bytes.
	 * 
	 * @param mask the address mask stored in array of bytes.
	 * 
	 * @exception IllegalArgumentException if length of pattern and mask is different.
	 */
	public InetAddressRange(byte[] pattern, byte[] mask) {
		int len = pattern.length;
		int len2 = mask.length;
		if (len2 != len) {
			throw new IllegalArgumentException("Invalid length of mask and pattern: " + len2 + " != " + len);
		}

		byte[] theMask = new byte[len];
		System.arraycopy(mask, 0, theMask, 0, len);
		byte[] thePattern = new byte[len];
		for (int i = 0; i < len; i++) {
			thePattern[i] = (byte) (pattern[i] & theMask[i]);
		}
		this.pattern = thePattern;
		this.mask = theMask;
	}

	//
	// InetAddressContainer implementation
	//

	public boolean contains(InetAddress addr) {
		if (addr == null) {
			return false;
		}
		return containsAddress(addr.getAddress());
	}

	private boolean containsAddress(byte[] addr) {
		if (addr == null) {
			return false;
		}
		int len = addr.length;
		// A 4-byte IPv4 address never matches a 16-byte IPv6 range, and the reverse also holds.
		if (len != pattern.length) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			// This compare is valid only because the constructor stored the pattern masked.
			if ((addr[i] & mask[i]) != pattern[i]) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		String p = formatAddress(pattern);
		String m = formatAddress(mask);
		return (super.toString() + "[pattern=" + p + ", mask=" + m + "]");
	}

	private String formatAddress(byte[] addr) {
		try {
			return (InetAddress.getByAddress(addr).getHostAddress());
		}
		catch (UnknownHostException e) {
			return ("" + addr);
		}
	}
}
