/*
 * Something that can be given a rectangular area, reports it back, and paints itself into a
 * Graphics2D.
 */
package com.peltadex.studio.common;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface Monitor {
        Rectangle getBounds();
        void getBounds(final Rectangle dst);
        void setBounds(final Rectangle bounds);
        void setBounds(final int x, final int y, final int width, final int height);
        void paint(final Graphics2D g);
}
