/*
 * Looks up a drawable glyph per character; ImageFontCache returns null for characters it does not
 * cache.
 */
package com.peltadex.view;

public interface FontCache {

    public FontChar getChar(char c);

}
