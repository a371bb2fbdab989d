/*
 * Draws a character sequence as a row of cached glyphs starting at the Graphics origin, advancing
 * by each glyph's width; textWidth sums the same widths, so it matches what paint covers.
 */
package com.peltadex.view;

import java.awt.Graphics2D;

public class TextView extends AbstractView {

    private FontCache font;
    private CharSequence text;

    public TextView() {
    }

    public TextView(FontCache font, CharSequence text) {
        this();
        this.font = font;
        this.text = text;
    }

    public void flush() {
    }

    public void paint(Graphics2D g) {
        // Fields are read once into locals so the null checks and the loop use the same text and
        // cache.
        CharSequence cs = text;
        if (cs == null) {
            return;
        }
        FontCache f = font;
        if (f == null) {
            return;
        }

        int n = cs.length();
        int x = 0;
        int y = 0;

        for (int i = 0; i < n; ++i) {
            FontChar c = f.getChar(cs.charAt(i));
            // Characters the cache has no glyph for are skipped without advancing x.
            if (c != null) {
                c.draw(g, x, y);
                x += c.getWidth();
            }
        }
    }

    public FontCache getFont() {
        return font;
    }

    public void setFont(FontCache font) {
        this.font = font;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /**
     * Example: glyph widths 7, 5 and 7 give 19; characters without a glyph add nothing.
     */
    public int textWidth() {
        CharSequence cs = text;
        if (cs == null) {
            return 0;
        }
        FontCache f = font;
        if (f == null) {
            return 0;
        }

        int n = cs.length();
        int w = 0;

        for (int i = 0; i < n; ++i) {
            FontChar c = f.getChar(cs.charAt(i));
            if (c != null) {
                w += c.getWidth();
            }
        }
        return w;
    }

    @Override
    public String toString() {
        return super.toString() + "[text=" + text + "]";
    }

}
