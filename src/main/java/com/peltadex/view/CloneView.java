/*
 * Forwards paint and flush unchanged to a replaceable wrapped View, using the caller's Graphics as
 * is; while no view is wrapped both calls do nothing.
 */
package com.peltadex.view;

import java.awt.Graphics2D;

public class CloneView extends AbstractView {

    private View view;

    public CloneView(View view) {
        this.view = view;
    }

    @Override
    public void flush() {
        View v = view;
        if (v != null) {
            v.flush();
        }
    }

    @Override
    public void paint(Graphics2D g) {
        View v = view;
        if (v != null) {
            v.paint(g);
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
 
}
