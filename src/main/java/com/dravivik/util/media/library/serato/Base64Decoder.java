package com.dravivik.util.media.library.serato;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Lenient base64 decoder for the base64 text of Serato tags. Characters outside the base64
 * alphabet (line breaks, padding, zero bytes) are skipped, and a trailing partial group gives
 * the bytes it holds whole (a single left-over character gives none), which java.util.Base64
 * alone refuses.
 */
public class Base64Decoder {

    private Base64Decoder() {}

    public static byte[] decodeBase64(byte[] src, int off, int len) {
        String text = new String(src, off, len, StandardCharsets.ISO_8859_1).replaceAll("[^A-Za-z0-9+/]", "");
        return Base64.getDecoder().decode(text.substring(0, text.length() - (text.length() % 4 == 1 ? 1 : 0)));
    }
}
