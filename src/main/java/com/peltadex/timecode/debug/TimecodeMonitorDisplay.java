package com.peltadex.timecode.debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A component showing the timecode shapes.
 */
public class TimecodeMonitorDisplay extends JComponent
{
    private static final long   serialVersionUID  = 1643384064078002113L;

    private Color[]             colors;

    private TimecodeMonitor     monitor;

    /**
     * Scale factor for the x, y positions of the data stored in the the
     * TimecodeMonitor.
     */
    private double              scale;

    /**
     * If enabled a resize will keep and propotional x / y dimension ratio (e.g.
     * for circle display).
     */
    private boolean             proportional;

    /**
     * Whether grid display is enabled or not.
     */
    private boolean             gridEnabled;

    /**
     * Grid foreground color.
     */
    private Color               gridColor       = Color.DARK_GRAY;

    /**
     * Grid background color.
     */
    private Color               gridBackground  = Color.BLACK;

    /**
     * Constructs a new TimecodeMonitorDisplay instance.
     */
    public TimecodeMonitorDisplay()
    {
        super();

        setBackground(Color.BLACK);
        // Opaque because paintComponent fills its whole area, so Swing need not paint the parent
        // underneath first.
        setOpaque(true);
        setPreferredSize(new Dimension(200, 200));
    }

    /**
     * Constructs a new TimecodeMonitorDisplay instance.
     */
    public TimecodeMonitorDisplay(Color[] colors, double scale)
    {
        this();

        setColors(colors);
        setScale(scale);
    }

    /**
     * Paints the display.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();

        int cx = width / 2;
        int cy = height / 2;

        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);

        if (this.proportional)
        {
            // The square is 4 pixels smaller than the shorter side, leaving a 2-pixel margin on
            // each side; example: 300x200 gives a 196x196 area.
            width = Math.min(width, height) - 4;
            height = width;
        }

        // Centres the drawn area on the component; for 300x200 in proportional mode, gx = 150 - 98
        // = 52 and gy = 100 - 98 = 2. Without proportional mode both are always 0.
        final int gx = (int) Math.round(cx - width / 2.0);
        final int gy = (int) Math.round(cy - height / 2.0);

        g.setColor(this.gridBackground);
        g.fillRect(gx, gy, width, height);

        if (this.gridEnabled)
        {
            g.setColor(this.gridColor);
            g.drawRect(gx, gy, width, height);
            g.drawLine(cx, gy, cx, gy + height);
            g.drawLine(gx, cy, gx + width, cy);
        }

        // Read once into a local so a setMonitor call during painting cannot swap or clear it
        // between the null check and the loop.
        final TimecodeMonitor mon = this.monitor;

        if (mon == null) { return; }

        // With scale 1.0 a coordinate of +/-1.0 reaches the edge of the drawn area; example: width
        // 196 gives sx = 98, so x = 0.5 is drawn 49 pixels right of centre.
        final double sx = width * this.scale / 2.0;
        final double sy = height * this.scale / 2.0;

        final Color[] cols = this.colors;

        // Without colors only the background and grid are drawn.
        if (cols == null) { return; }

        final int nc = cols.length;

        // Visits z entries, starting at index o and wrapping modulo z, so each entry is drawn
        // once; with z of 0 nothing is drawn.
        final int z = mon.capacity;
        int o = mon.offset;

        // hasPrev false marks that there is no previous point, so the first valid point only sets
        // where the next line starts.
        int px = 0, py = 0;
        boolean hasPrev = false;

        for (int i = 0; i < z; i++)
        {
            final double x = mon.leftValues[o];
            final double y = mon.rightValues[o];

            // A NaN coordinate (the only value not equal to itself) breaks the line; the next
            // valid point starts a new one.
            if ((x != x) || (y != y))
            {
                hasPrev = false;

                o = (o + 1) % z;
                continue;
            }

            final int nx = (int) Math.round(cx + x * sx);
            final int ny = (int) Math.round(cy + y * sy);

            if (hasPrev)
            {
                // Spreads the color array over the walk; example: 255 colors and z = 510 give
                // indices 0 to 254, so entries visited first get the first colors.
                g.setColor(cols[(nc * i) / z]);
                g.drawLine(px, py, nx, ny);
            }

            px = nx;
            py = ny;
            hasPrev = true;

            o = (o + 1) % z;
        }
    }

    /**
     * 
     * @return The TimecodeMonitor instance to access data for displaying.
     */
    public TimecodeMonitor getMonitor()
    {
        return this.monitor;
    }

    /**
     * 
     * @param monitor The TimecodeMonitor instance to access data for
     *        displaying.
     */
    public void setMonitor(TimecodeMonitor monitor)
    {
        this.monitor = monitor;
    }

    /**
     * 
     * @return Scale factor for the x, y positions of the data stored in the the
     *         TimecodeMonitor.
     */
    public double getScale()
    {
        return this.scale;
    }

    /**
     * 
     * @param scale Scale factor for the x, y positions of the data stored in
     *        the TimecodeMonitor.
     */
    public void setScale(double scale)
    {
        this.scale = scale;

        // doLayout does not repaint; the new scale shows on the next paint.
        doLayout();
    }

    /**
     * 
     * @return Returns true if a resize will keep and propotional x / y
     *         dimension ratio (e.g. for circle display).
     */
    public boolean isProportional()
    {
        return this.proportional;
    }

    /**
     * 
     * @param proportional true to keep an propotional x / y dimension ratio
     *        (e.g. for circle display).
     */
    public void setProportional(boolean proportional)
    {
        this.proportional = proportional;
    }

    /**
     * 
     * @return Whether grid display is enabled or not.
     */
    public boolean isGridEnabled()
    {
        return this.gridEnabled;
    }

    /**
     * 
     * @param gridEnabled Whether grid display is enabled or not.
     */
    public void setGridEnabled(boolean gridEnabled)
    {
        this.gridEnabled = gridEnabled;
    }

    /**
     * 
     * @return Array of colors of used gradient (left to right);
     */
    public Color[] getColors()
    {
        return this.colors;
    }

    /**
     * 
     * @param colors Array of colors of used gradient (left to right);
     */
    public void setColors(Color[] colors)
    {
        this.colors = colors;
    }

    /**
     * 
     * @return the grid foreground color.
     */
    public Color getGridColor()
    {
        return this.gridColor;
    }

    /**
     * 
     * @param gridColor the grid foreground color.
     */
    public void setGridColor(Color gridColor)
    {
        this.gridColor = gridColor;
    }

    /**
     * 
     * @return the grid background color.
     */
    public Color getGridBackground()
    {
        return this.gridBackground;
    }

    /**
     * 
     * @param gridBackground the grid background color.
     */
    public void setGridBackground(Color gridBackground)
    {
        this.gridBackground = gridBackground;
    }
}
