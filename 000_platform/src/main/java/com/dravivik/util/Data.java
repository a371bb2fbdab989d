package com.dravivik.util;

/**
 * Boxing helpers and big-endian reads and writes of numbers in byte arrays.
 */
public class Data {

	private Data() {
	}

	public static Integer toInteger(int value) {
		return Integer.valueOf(value);
	}

	public static Double toDouble(double value) {
		return Double.valueOf(value);
	}

	public static Float toFloat(float value) {
		return Float.valueOf(value);
	}

	public static Byte toByte(byte value) {
		return Byte.valueOf(value);
	}

	public static short getShort(byte[] buf, int off) {
		return (short) (((buf[off] & 0xff) << 8) | (buf[off + 1] & 0xff));
	}

	public static void setShort(byte[] buf, int off, int value) {
		buf[off] = (byte) (value >> 8);
		buf[off + 1] = (byte) value;
	}

	public static int getInt(byte[] buf, int off) {
		return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8) | (buf[off + 3] & 0xff);
	}

	public static void setInt(byte[] buf, int off, int value) {
		buf[off] = (byte) (value >> 24);
		buf[off + 1] = (byte) (value >> 16);
		buf[off + 2] = (byte) (value >> 8);
		buf[off + 3] = (byte) value;
	}

	public static long getLong(byte[] buf, int off) {
		return ((long) getInt(buf, off) << 32) | (getInt(buf, off + 4) & 0xffffffffL);
	}

	public static void setLong(byte[] buf, int off, long value) {
		setInt(buf, off, (int) (value >> 32));
		setInt(buf, off + 4, (int) value);
	}

	public static float getFloat(byte[] buf, int off) {
		return Float.intBitsToFloat(getInt(buf, off));
	}

	public static void setFloat(byte[] buf, int off, float value) {
		setInt(buf, off, Float.floatToRawIntBits(value));
	}

	public static double getDouble(byte[] buf, int off) {
		return Double.longBitsToDouble(getLong(buf, off));
	}

	public static void setDouble(byte[] buf, int off, double value) {
		setLong(buf, off, Double.doubleToRawLongBits(value));
	}
}
