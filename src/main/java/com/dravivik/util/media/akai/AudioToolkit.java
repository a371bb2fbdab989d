/*
 * Reads and writes integers packed into byte arrays, mostly little-endian, for the Akai block
 * parsers.
 */
package com.dravivik.util.media.akai;

import com.dravivik.util.Data;

public final class AudioToolkit {

	private AudioToolkit() {
	}

	public static Integer getByte(final byte[] data, final int ofs) {
		return Data.toInteger(getByte(data[ofs]));
	}

	/**
	 * Maps a signed byte to 0..255: -1 becomes 255 and -128 becomes 128.
	 */
	public static int getByte(final byte b) {
		int x = b;
		if (x < 0) {
			x = 256 - Math.abs(x);
		}
		return x;
	}

	public static Integer getInt1(final byte[] data, final int ofs) {
		// The low byte is unsigned and the high byte signed, giving a signed 16-bit little-endian
		// value: {0x34, 0xFF} reads as 52 - 256 = -204. getInt2 does the same with the byte order
		// reversed, and getWord1 keeps both bytes unsigned.
		return Data.toInteger(getByte(data[ofs]) + data[ofs + 1] * 256);
	}

	public static Integer getInt2(final byte[] data, final int ofs) {
		return Data.toInteger(getByte(data[ofs + 1]) + data[ofs] * 256);
	}

	public static Integer getLong1(final byte[] data, final int ofs) {
		// The int arithmetic wraps, so a top byte of 128 or more yields a negative result, the
		// signed 32-bit value.
		return Data.toInteger(
				getByte(data[ofs]) + getByte(data[ofs + 1]) * 256 + getByte(data[ofs + 2]) * 65536 + getByte(data[ofs + 3]) * 256 * 65536);
	}

	public static Byte getShort(final byte[] data, final int ofs) {
		return Data.toByte(data[ofs]);
	}

	public static Integer getWord1(final byte[] data, final int ofs) {
		return Data.toInteger(getByte(data[ofs]) + getByte(data[ofs + 1]) * 256);
	}

	public static void setInt1(final byte[] data, final int ofs, final int value) {
		data[ofs] = (byte) (value & 255);
		data[ofs + 1] = (byte) (value >> 8 & 255);
	}

	public static void setLong1(final byte[] data, final int ofs, final int v) {
		data[ofs] = (byte) (v & 255);
		data[ofs + 1] = (byte) (v >> 8 & 255);
		data[ofs + 2] = (byte) (v >> 16 & 255);
		data[ofs + 3] = (byte) (v >> 24 & 255);
	}
}
