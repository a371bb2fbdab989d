/*
 * A Swing component that paints an ordered array of View objects, each in its own coordinate
 * space, over an optional background fill, then lets the owning MultiLinePanel draw a foreground
 * on top. Size and opacity are cached from setBounds and setOpaque, so paintComponent reads fields
 * instead of querying the component.
 */
package com.peltadex.waxlab.view;

import com.peltadex.view.View;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class MultiLineContent extends JComponent {
    private static final long serialVersionUID = -3032998034577244321L;

    /**
     * Shared empty array used as the default, so views is never null.
     */
    public static final View[] NONE = new View[0];

    private View[] views;

    private boolean opaque;

    private Paint back;

    /**
     * Reused as the output rectangle for getClipBounds, which saves an allocation on each paint.
     */
    private Rectangle clip;

    private int width;

    private int height;

    private MultiLinePanel linePanel;

    public MultiLineContent() {
        this.views = NONE;
        clip = getBounds();
        width = clip.width;
        height = clip.height;
        opaque = isOpaque();
    }

    public MultiLinePanel getLinePanel() {
        return linePanel;
    }

    public void setLinePanel(MultiLinePanel linePanel) {
        this.linePanel = linePanel;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Rectangle r = g2d.getClipBounds(clip);
        if (r != clip && r != null) {
            // clipping bounds changed, update cache.
            clip = r;
        }
        // The fill covers the whole cached size, not just the clip, and is skipped when no paint
        // is set.
        if (opaque) {
            Paint p = this.back;
            if (p != null) {
                g2d.setPaint(p);
                g2d.fillRect(0, 0, width, height);
            }
        }
        View[] views = this.views;
        
        int n = views.length;
        int tx, ty;
        tx = ty = 0;        
        // Clip saved before the loop, so each view's narrower clip can be undone.
        Rectangle clip = g2d.getClipBounds();
        for (int i = 0; i < n; i++) {
            View v = views[i];
            Rectangle vb = v.getBounds();
            // Only views whose bounds meet the clip are painted, in array order, so later views
            // draw over earlier ones.
            if (r.intersects(vb)) {
                tx = vb.x;
                ty = vb.y;
                // change the origin of the graphics to the origin of the view being painted
                g2d.translate(tx, ty);
                // Narrows the clip to the view's own size, so the view cannot draw outside its
                // bounds.
                g2d.clipRect(0, 0, vb.width, vb.height);
                v.paint(g2d);
                g2d.translate(-tx, -ty);
                g2d.setClip(clip);
            }
        }
        MultiLinePanel lp = this.linePanel;
        if (lp != null) {
            
            // Drawn after every view, so the foreground sits on top.
            lp.paintViewForeground(g2d);
        }
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        opaque = isOpaque;
        super.setOpaque(isOpaque);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        super.setBounds(x, y, width, height);
    }

    public Paint getBack() {
        return back;
    }

    public void setBack(Paint back) {
        this.back = back;
    }

    public View[] getViews() {
        return views;
    }

    public void setViews(View[] views) {
        // Rejects null, so paintComponent can read the array's length without a check.
        if (views == null) {
            throw(new NullPointerException());
        }
        this.views = views;
    }

    public void repaintView(View view) {
        repaint(view.getBounds());
    }
}
