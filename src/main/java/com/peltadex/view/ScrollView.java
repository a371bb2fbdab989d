/*
 * Paints its child views shifted by the scroll position, so a child point at position (40, 15)
 * lands on the Graphics origin.
 */
package com.peltadex.view;

import java.awt.Dimension;
import java.awt.Graphics2D;

public class ScrollView extends AbstractView {

    public static final View[] NO_VIEWS = new View[0];

    private View[] views = NO_VIEWS;
    private ScrollPos position = new ScrollPos();
    private Dimension viewSize = new Dimension();

    @Override
    public void paint(Graphics2D g) {
        int vx = (int) position.x;
        int vy = (int) position.y;

        g.translate(-vx, -vy);
        for (View v : views) {
            v.paint(g);
        }
        // Undoing the shift leaves the caller's Graphics unchanged for later painting.
        g.translate(vx, vy);
    }

    public void flush() {
    }

    public ScrollPos getPosition() {
        return position;
    }

    public void setPosition(ScrollPos position) {
        this.position = position;
    }

    public Dimension getViewSize() {
        return viewSize;
    }

    public void setViewSize(Dimension viewSize) {
        this.viewSize = viewSize;
    }

    public View[] getViews() {
        return views;
    }

    public void setViews(View[] views) {
        // Null is rejected so paint can always loop over the array; NO_VIEWS is the empty default.
        if (views == null) {
            throw new NullPointerException("views");
        }
        this.views = views;
    }

}
