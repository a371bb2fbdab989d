/*
 * Paints its child views in array order, so later ones cover earlier ones, and forwards flush to
 * each child; the caller's array is kept, not copied.
 */
package com.peltadex.view;

import java.awt.Graphics2D;

public class ContainerView extends AbstractView {

    private View[] views;

    public ContainerView(View[] views) {
        this.views = views;
    }

    @Override
    public void paint(Graphics2D g) {
        for (View v : views) {
            v.paint(g);
        }
    }

    @Override
    public void flush() {
        for (View v : views) {
            v.flush();
        }
    }

    public View[] getViews() {
        return views;
    }

    public void setViews(View[] views) {
        this.views = views;
    }

}
