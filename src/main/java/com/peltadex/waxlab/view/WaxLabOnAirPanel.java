/*
 * Shows a borderless, optionally round, optionally always-on-top window filled with the panel's
 * background color, and lets the user drag it around. The constructor creates an undecorated
 * JFrame as owner and a JWindow whose content pane is this panel; the panel keeps that window and
 * a windowBounds rectangle, which setWindowBounds and dragging update together with the window
 * position. refresh applies the elliptical shape and the always-on-top flag only where SwingTools
 * reports support, using the window size at the moment it runs. The two mouse handlers, registered
 * on the window, move it by the pointer's travel while dragging is enabled.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.Tools;
import com.dravivik.util.swing.SwingTools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;

public class WaxLabOnAirPanel extends JPanel
{
    private static final long serialVersionUID = -2955606901634187713L;

    private Window window;

    private Rectangle windowBounds;

    private boolean alwaysOnTop;

    private boolean dragWindowEnabled;

    /**
     * Set on press when dragging is enabled and cleared on release; the drag handler checks it
     * together with dragWindowEnabled, so turning dragging off mid-drag stops movement.
     */
    private boolean windowDrag;

    /**
     * Pointer position in screen coordinates at the last press or drag: window origin plus the
     * event's offset inside the window.
     */
    private int windowDragX;

    private int windowDragY;

    protected class MouseHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);
            if (dragWindowEnabled)
            {
                windowDrag = true;
                windowDragX = window.getX()+e.getX();
                windowDragY = window.getY()+e.getY();
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);
            windowDrag = false;
        }
    }

    protected class MouseMotionHandler extends MouseMotionAdapter
    {
        public void mouseDragged(MouseEvent e)
        {
            super.mouseDragged(e);
            if (windowDrag && dragWindowEnabled)
            {
                int dragX = window.getX()+e.getX();
                int dragY = window.getY()+e.getY();

                // Movement since the previous event. Example: window at x 50 and press at event x
                // 10 store 60; a drag event at x 15 gives 65, so the window moves 5 to x 55.
                int moveX = dragX-windowDragX;
                int moveY = dragY-windowDragY;

                // Storing the new reference keeps moves incremental: after moving to 55, the
                // pointer still at screen 65 arrives as event x 10, giving 65 again and a move of
                // 0.
                windowDragX = dragX;
                windowDragY = dragY;

                // windowBounds is updated before moving so getWindowBounds reports the dragged
                // position.
                windowBounds.x = window.getX()+moveX;
                windowBounds.y = window.getY()+moveY;
                window.setLocation(windowBounds.x, windowBounds.y);
            }
        }
    }

    public WaxLabOnAirPanel()
    {
        initStatusInfoPanel();
        refresh();
    }

    public static void main(String[] args)
    {
        try
        {
            // Demo showing a 100 by 100 red window at 50,50, round where shaping is supported,
            // kept on top and draggable. setAlwaysOnTop comes after setWindowBounds, so its
            // refresh shapes the window at the new size.
            WaxLabOnAirPanel panel = new WaxLabOnAirPanel();
            panel.setBackground(Color.RED);
            panel.setWindowBounds(new Rectangle(50, 50, 100, 100));
            panel.setAlwaysOnTop(true);
            panel.setDragWindowEnabled(true);
            panel.setWindowVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void initStatusInfoPanel()
    {
        // Starts 30 by 30 at 10,10; the window stays hidden until setWindowVisible(true).
        windowBounds = new Rectangle(10, 10, 30, 30);
        JFrame frame = new JFrame();
        frame.setUndecorated(true);

        JWindow window = new JWindow(frame);
        // The panel is the window's whole content, so its paintComponent draws the window surface.
        window.setContentPane(this);

        window.addMouseListener(new MouseHandler());
        window.addMouseMotionListener(new MouseMotionHandler());

        window.setBounds(windowBounds);

        this.window = window;
    }

    protected void paintComponent(Graphics g)
    {
        // Fills the whole area with the background color without calling the superclass, so
        // setBackground alone decides the color.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public boolean isWindowVisible()
    {
        return window.isVisible();
    }

    public void setWindowVisible(boolean windowVisible)
    {
        window.setVisible(windowVisible);
    }

    public Rectangle getWindowBounds()
    {
        // Returns a copy, so callers can't change the stored rectangle.
        return new Rectangle(windowBounds);
    }

    public void setWindowBounds(Rectangle windowBounds)
    {
        // Copies the values into the existing rectangle instead of keeping the caller's object.
        this.windowBounds.setBounds(windowBounds);
        window.setBounds(this.windowBounds);
        Tools.ensureWindowFitsScreen(window);
    }

    public boolean isAlwaysOnTop()
    {
        return alwaysOnTop;
    }

    public void setAlwaysOnTop(boolean alwaysOnTop)
    {
        this.alwaysOnTop = alwaysOnTop;
        refresh();
    }

    public void refresh()
    {
        // Uses the window's current size; the ellipse spans the full bounds, so a square window
        // becomes a circle.
        int width = window.getWidth();
        int height = window.getHeight();
        if (SwingTools.supportsWindowShape(window))
        {
            Shape shape = new Ellipse2D.Double(0, 0, width, height);
            SwingTools.setWindowShape(window, shape);
        }
        if (SwingTools.supportsWindowAlwaysOnTop(window))
        {
            SwingTools.setWindowAlwaysOnTop(window, alwaysOnTop);
        }
    }

    public boolean isDragWindowEnabled()
    {
        return dragWindowEnabled;
    }

    public void setDragWindowEnabled(boolean dragWindowEnabled)
    {
        this.dragWindowEnabled = dragWindowEnabled;
    }
}
