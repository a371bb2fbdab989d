package com.dravivik.util.media.library.serato;

/**
 * Lenient base64 decoder for the base64 text of Serato tags. Characters outside the base64
 * alphabet (line breaks, padding, zero bytes) are skipped, and a trailing partial group gives
 * the bytes it holds whole (a single left-over character gives none).
 */
public class Base64Decoder {

    private static final byte[] VALUES = new byte[128];

    static {
        java.util.Arrays.fill(VALUES, (byte)-1);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        for(int i = 0; i < 64; i++) {
            VALUES[alphabet.charAt(i)] = (byte)i;
        }
    }

    private Base64Decoder() {}

    /* ------------------------------------------- */

    public static byte[] decodeBase64(byte[] src, int off, int len) {
        byte[] dst = new byte[len * 3 / 4 + 3];
        int count = 0;
        int bits = 0;
        int numBits = 0;
        int end = off + len;
        for(int i = off; i < end; i++) {
            int c = (int)src[i] & 0xff;
            int v = c < 128 ? VALUES[c] : -1;
            if (v < 0) { continue; }
            bits = (bits << 6) | v;
            numBits += 6;
            if (numBits >= 8) {
                numBits -= 8;
                dst[count++] = (byte)(bits >> numBits);
            }
        }
        byte[] result = new byte[count];
        System.arraycopy(dst, 0, result, 0, count);
        return result;
    }

    /* ------------------------------------------- */

}
