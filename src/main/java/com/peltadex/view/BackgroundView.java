/*
 * Fills the area from the Graphics origin to the inherited bounds size with a settable Paint; with
 * a null Paint nothing is drawn.
 */
package com.peltadex.view;

import java.awt.Graphics2D;
import java.awt.Paint;

public class BackgroundView extends AbstractView {

    private Paint paint;

    @Override
    public void paint(Graphics2D g) {
        Paint p = paint;
        if (p != null) {
            g.setPaint(p);
            g.fillRect(0, 0, bounds.width, bounds.height);
        }
    }

    @Override
    public void flush() {
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    } 
    
}
