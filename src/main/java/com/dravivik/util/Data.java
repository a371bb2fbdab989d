/*
 * Static helpers only, as the private constructor allows no instance: boxing through the valueOf
 * methods, and reads and writes of numbers at a byte offset in an array. Each call wraps the array
 * in a fresh ByteBuffer, whose default order is big-endian, and uses its absolute get and put, so
 * nothing is kept between calls.
 */
package com.dravivik.util;

import java.nio.ByteBuffer;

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

	/**
	 * The offset must leave room for the whole value; for example, off 9 in a 10-byte array throws
	 * IndexOutOfBoundsException, because a short needs 2 bytes.
	 */
	public static short getShort(byte[] buf, int off) {
		return ByteBuffer.wrap(buf).getShort(off);
	}

	/**
	 * Only the low 16 bits are kept, so the value 0x12345 writes the bytes 0x23 and 0x45 at off
	 * and off+1.
	 */
	public static void setShort(byte[] buf, int off, int value) {
		ByteBuffer.wrap(buf).putShort(off, (short) value);
	}

	public static int getInt(byte[] buf, int off) {
		return ByteBuffer.wrap(buf).getInt(off);
	}

	public static void setInt(byte[] buf, int off, int value) {
		ByteBuffer.wrap(buf).putInt(off, value);
	}

	public static long getLong(byte[] buf, int off) {
		return ByteBuffer.wrap(buf).getLong(off);
	}

	public static void setLong(byte[] buf, int off, long value) {
		ByteBuffer.wrap(buf).putLong(off, value);
	}

	public static float getFloat(byte[] buf, int off) {
		return ByteBuffer.wrap(buf).getFloat(off);
	}

	public static void setFloat(byte[] buf, int off, float value) {
		ByteBuffer.wrap(buf).putFloat(off, value);
	}

	public static double getDouble(byte[] buf, int off) {
		return ByteBuffer.wrap(buf).getDouble(off);
	}

	public static void setDouble(byte[] buf, int off, double value) {
		ByteBuffer.wrap(buf).putDouble(off, value);
	}
}
