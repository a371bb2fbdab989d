/*
 * Converts between Java text and Akai character codes, where each code is the character's index in
 * akaiChars (digits are codes 0 to 9, space is 10, 'A' is 11). Both constructors keep a private
 * byte array, and getBytes hands out a copy of it.
 */
package com.dravivik.util.media.akai;

public final class AkaiString {

	private static String akaiChars = "0123456789 ABCDEFGHIJKLMNOPQRSTUVWXYZ#+-.";

	private byte[] bytes;

	public AkaiString(final byte[] akaiString, final int ofs, final int len) {
		bytes = new byte[len];
		System.arraycopy(akaiString, ofs, bytes, 0, len);
	}

	public AkaiString(final String javaString, final int akaiLen) {
		bytes = string2Akai(javaString, akaiLen);
	}

	private static String akai2String(final byte[] akai, final int ofs, final int len) {
		String s = "";
		for (int c = 0; c < len; c++) {
			final int index = (char) akai[ofs + c];
			// A negative byte becomes a large char value, so it shows as "?" like any code past
			// the end of the table.
			if (index >= akaiChars.length()) {
				s += "?";
			} else {
				s += akaiChars.charAt(index);
			}
		}
		return s;
	}

	public byte[] getBytes() {
		final byte[] copy = new byte[bytes.length];
		System.arraycopy(bytes, 0, copy, 0, bytes.length);
		return copy;
	}

	public String getString() {
		return akai2String(bytes, 0, bytes.length);
	}

	private static byte[] string2Akai(String s, final int akaiLen) {
		byte[] result;
		if (s == null) {
			s = "";
		}
		// Short strings are padded with spaces to akaiLen: "A1" with akaiLen 3 becomes codes 11,
		// 1, 10.
		while (s.length() < akaiLen) {
			s += " ";
		}
		if (s.length() > akaiLen) {
			throw new IllegalArgumentException("String is too long (>" + akaiLen + "): " + s);
		}
		result = new byte[s.length()];
		for (int c = 0; c < result.length; c++) {
			final String ch = s.substring(c, c + 1);
			// Lowercase letters are not in the table, so they raise the exception below.
			final int i = akaiChars.indexOf(ch);
			if (i < 0) {
				throw new IllegalArgumentException("Character '" + ch + "' not valid.");
			}
			result[c] = (byte) i;
		}
		return result;
	}

	@Override
	public String toString() {
		return getString();
	}
}
