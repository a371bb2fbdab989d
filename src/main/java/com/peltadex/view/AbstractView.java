/*
 * Holds a view's bounds and preferred size for subclasses that paint. Bounds pass in and out only
 * as copies, while the position and size getters read the stored rectangle directly.
 */
package com.peltadex.view;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Base of the views: holds the bounds and the preferred size. Subclasses paint within
 * (0, 0, bounds.width, bounds.height); the parent translates to bounds.x/y before painting.
 */
public abstract class AbstractView implements View {

    protected Rectangle bounds = new Rectangle();
    protected Dimension preferredSize = new Dimension();

    public Rectangle getBounds() {
        // Returns a copy, so moving the returned rectangle does not move the view.
        return new Rectangle(bounds);
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = new Rectangle(bounds);
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    public Dimension getPreferredSize() {
        // Returns the stored object itself, so changing it changes this view's preferred size.
        return preferredSize;
    }

    public void setPreferredSize(Dimension preferredSize) {
        this.preferredSize = preferredSize;
    }

    public void flush() {
    }

    @Override
    public String toString() {
        // A view at (0, 5) sized 10 by 20 prints its class name followed by
        // [x=0,y=5,width=10,height=20].
        return getClass().getName() + "[x=" + bounds.x + ",y=" + bounds.y + ",width="
                + bounds.width + ",height=" + bounds.height + "]";
    }

}
