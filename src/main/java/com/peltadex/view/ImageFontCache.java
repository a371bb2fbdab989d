/*
 * Caches one rendered glyph per character code below 256, created lazily on first lookup and first
 * draw. Each glyph is drawn once with the font, colours and antialiasing into a BufferedImage
 * matching the target Graphics' configuration, then copied on every later draw. When a
 * VolatileImage has been set up for a glyph, draws go through it, revalidating and refilling it
 * from the BufferedImage whenever its contents are lost.
 */
package com.peltadex.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.ImageCapabilities;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

public class ImageFontCache implements FontCache {

    /**
     * Size of the glyph table; characters 0 to 255 are cached.
     */
    private static final int DEFAULT_INIT_RANGE = 256;
    private Font font;
    private FontMetrics metrics;
    private int height;
    private int ascent;
    private Color background;
    private Color foreground;
    /**
     * A java.awt.Transparency constant passed when creating the glyph images.
     */
    private int transparency;
    private CharImpl[] chars;
    /**
     * SRC composite, so refilling the volatile copy replaces its pixels, alpha included, instead
     * of blending over old contents.
     */
    protected AlphaComposite alphaSrc;
    ImageCapabilities capsAccelerated;

    protected class CharImpl implements FontChar {

        final char c;
        final int w;
        final int h;
        BufferedImage bi;
        VolatileImage vi;
        Graphics2D vg;

        public CharImpl(char c, int w, int h) {
            this.c = c;
            this.w = w;
            this.h = h;
        }

        public int getWidth() {
            return w;
        }

        public int getHeight() {
            return h;
        }

        public void draw(Graphics2D g, int x, int y) {
            GraphicsConfiguration gc = g.getDeviceConfiguration();

            // The BufferedImage is rendered once and matches the configuration of the first
            // Graphics the glyph is drawn to.
            if (bi == null) {
                bi = gc.createCompatibleImage(w, h, transparency);
                Graphics2D ig = (Graphics2D) bi.getGraphics();
                paintChar(c, ig, 0, 0, w, h);
                ig.dispose();
            }

            if (vi == null) {
                g.drawImage(bi, x, y, null);
            } else {
                // validate and contentsLost cover the volatile copy being lost between filling and
                // drawing; the loop draws again until a draw survives.
                do {
                    switch (vi.validate(gc)) {
                        case VolatileImage.IMAGE_RESTORED:
                            restore();
                            break;
                        case VolatileImage.IMAGE_INCOMPATIBLE:
                            setupVolatileImage(gc);
                            // If no volatile image could be created, the glyph is not drawn this
                            // time.
                            if (vi == null) {
                                return;
                            }
                            break;
                    }
                    g.drawImage(vi, x, y, null);
                } while (vi.contentsLost());
            }
        }

        /**
         * Tries an accelerated image with the cache's transparency, then the default compatible
         * image; returns false, leaving vi null, if neither is created, otherwise replaces the old
         * Graphics and fills the new image.
         */
        protected boolean setupVolatileImage(GraphicsConfiguration config) {
            VolatileImage vi = null;
            try {
                vi = config.createCompatibleVolatileImage(w, h,
                        capsAccelerated, transparency);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (vi == null) {
                vi = config.createCompatibleVolatileImage(w, h);

                if (vi == null) {
                    this.vi = null;
                    return false;
                }
            }

            this.vi = vi;

            if (vg != null) {
                vg.dispose();
            }

            vg = vi.createGraphics();
            vg.setComposite(alphaSrc);

            restore();
            return true;
        }

        protected void restore() {
            // Refill offscreen
            vg.drawImage(bi, 0, 0, null);
        }
    }

    public ImageFontCache(FontMetrics metrics, Color background,
            Color foreground, int transparency) {
        this.metrics = metrics;
        this.font = metrics.getFont();
        this.height = metrics.getHeight();
        this.ascent = metrics.getMaxAscent();
        this.background = background;
        this.foreground = foreground;
        this.transparency = transparency;

        int num = DEFAULT_INIT_RANGE;
        chars = new CharImpl[num];

        boolean accelerated = true;
        capsAccelerated = new ImageCapabilities(accelerated);

        alphaSrc = AlphaComposite.getInstance(AlphaComposite.SRC);
    }

    public FontChar getChar(char c) {
        // char is unsigned, so only codes 0 to 255 are cached; for example 'A' (65) gets an entry
        // of width charWidth('A') and the line height, while 8364 returns null.
        if (c < chars.length) {
            CharImpl fc = chars[c];
            if (fc == null) {
                int w = metrics.charWidth(c);
                fc = new CharImpl(c, w, height);
                chars[c] = fc;
            }
            return fc;
        } else {
            return null;
        }
    }

    protected void paintChar(char c, Graphics2D g, int x, int y, int w, int h) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(x, y, w, h);
        }
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, 
                            RenderingHints.VALUE_ANTIALIAS_ON);

        g.setRenderingHint( RenderingHints.KEY_RENDERING,
                            RenderingHints.VALUE_RENDER_QUALITY);
        g.setColor(foreground);
        g.setFont(font);
        // Drawing at y plus the maximum ascent places the baseline so the tallest glyphs start at
        // the image top.
        g.drawString(String.valueOf(c), x, y + ascent);
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public Font getFont() {
        return font;
    }

    public FontMetrics getMetrics() {
        return metrics;
    }

}
