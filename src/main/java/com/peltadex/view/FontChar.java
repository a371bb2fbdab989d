/*
 * Glyph that draws itself at a point and reports its pixel width and height.
 */
package com.peltadex.view;

import java.awt.Graphics2D;

public interface FontChar {

    public void draw(Graphics2D g, int x, int y);

    public int getWidth();

    public int getHeight();

}
