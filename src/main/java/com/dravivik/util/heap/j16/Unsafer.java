package com.dravivik.util.heap.j16;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import sun.misc.Unsafe;

/**
 * Access to sun.misc.Unsafe for UnsafePage, and copies between native memory and byte arrays.
 */
final class Unsafer {
	private static final Logger logger = Logger.getLogger(Unsafer.class.getName());
	private static final Unsafe unsafe = initUnsafe();

	private Unsafer() {
	}

	private static Unsafe initUnsafe() {
		try {
			final Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			return (Unsafe) f.get(null);
		} catch (final Throwable e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Null when Unsafe cannot be reached.
	 */
	static Unsafe getUnsafe() {
		return unsafe;
	}

	/**
	 * Copies len bytes from native address addr to arr[ofs], where base is the array base offset
	 * of byte[].
	 */
	static void copyToArray(final long addr, final byte[] arr, final long base, final int ofs, final int len) {
		if( ofs<0 || len<0 || ofs+len>arr.length ) throw new IndexOutOfBoundsException();
		unsafe.copyMemory(null, addr, arr, base + ofs, len);
	}

	/**
	 * Copies len bytes from arr[ofs] to native address addr.
	 */
	static void copyFromArray(final byte[] arr, final long base, final int ofs, final long addr, final int len) {
		if( ofs<0 || len<0 || ofs+len>arr.length ) throw new IndexOutOfBoundsException();
		unsafe.copyMemory(arr, base + ofs, null, addr, len);
	}
}
