/*
 * Contract for a paintable element with bounds and a preferred size used by layouts; flush lets
 * implementations such as TileView drop cached images.
 */
package com.peltadex.view;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface View {

    public void paint(Graphics2D g);

    public Rectangle getBounds();

    public void setBounds(Rectangle bounds);

    public int getX();

    public int getY();

    public int getWidth();

    public int getHeight();

    public Dimension getPreferredSize();

    public void setPreferredSize(Dimension preferredSize);
    
    public void flush();

}
