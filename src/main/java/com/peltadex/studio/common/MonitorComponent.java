/*
 * Swing component that hosts one Monitor: layout stretches the monitor over the whole component,
 * and painting fills the area being repainted with a background paint before the monitor draws on
 * top.
 */
package com.peltadex.studio.common;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class MonitorComponent extends JComponent {
        private static final long serialVersionUID = 1785102995315389663L;
        private Monitor monitor;
        /**
         * Black by default; setting null skips the background fill.
         */
        private Paint backgroundPaint = Color.BLACK;
        
        public MonitorComponent() {
                super();
        }

        @Override
        public void doLayout() {
                super.doLayout();
                // The field is read once, so a concurrent setMonitor can't make it null between
                // the check and the call.
                final Monitor mon = monitor;
                if (null != mon)
                        mon.setBounds(0, 0, getWidth(), getHeight());
        }
        
        @Override
        protected void paintComponent(final Graphics g) {
                final Graphics2D g2d = (Graphics2D) g;
                // With no clip there is no area to paint, so nothing is drawn, monitor included.
                final Rectangle r = g.getClipBounds();
                if (null == r)
                        return;
                
                final Paint paint = backgroundPaint;
                if (null != paint) {
                        g2d.setPaint(paint);
                        g2d.fillRect(r.x, r.y, r.width, r.height);
                }

                final Monitor mon = monitor;
                if (null != mon)
                        mon.paint(g2d);
        }

        public Paint getBackgroundPaint() {
                return backgroundPaint;
        }

        public void setBackgroundPaint(Paint backgroundPaint) {
                this.backgroundPaint = backgroundPaint;
        }

        public Monitor getMonitor() {
                return monitor;
        }

        public void setMonitor(Monitor monitor) {
                this.monitor = monitor;
                // Invalidating marks the component for the next layout pass, where doLayout gives
                // the new monitor its bounds.
                invalidate();
        }
}
