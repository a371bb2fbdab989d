package com.dravivik.util;

/**
 * Small system helpers.
 */
public class Sys {

	private Sys() {
	}

	/** Copies doubles like {@link System#arraycopy}. */
	public static void doubleCopy(double[] src, int srcPos, double[] dst, int dstPos, int length) {
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

	/** Prints a line to standard output. */
	public static void println(String s) {
		System.out.println(s);
	}
}
