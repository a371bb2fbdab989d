package com.peltadex.timecode.debug;

import com.dravivik.util.Timer;
import com.peltadex.studio.Studio;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A meter displaying the shape of the timecode signal.
 */
public class TimecodeMonitorPanel extends JPanel
{
    private static final long       serialVersionUID       = -3989876747869783146L;

    private static final Logger     logger                 = Logger.getLogger(TimecodeMonitorPanel.class.getName());

    private static Color[]          pixelColors;

    /**
     * Runs on the event dispatch thread. The flag is cleared before repainting so that a timer
     * tick arriving during the repaint queues another one.
     */
    protected class Update implements Runnable
    {
        @Override
        public void run()
        {
            updatePending = false;
            display.repaint();
        }
    }

    private final Update            update                 = new Update();

    /**
     * Timer callback. It queues at most one Update at a time, so ticks that arrive while the event
     * queue is busy are dropped instead of piling up.
     */
    protected class UpdateLater implements Runnable
    {
        @Override
        public void run()
        {
            if (!updatePending)
            {
                updatePending = true;

                SwingUtilities.invokeLater(update);
            }
        }
    }

    private final UpdateLater       updateLater            = new UpdateLater();

    /**
     * Written from the timer callback and from the event dispatch thread, hence volatile.
     */
    private volatile boolean        updatePending          = false;

    private Studio                  studio;

    private TimecodeMonitorDevice   device;

    private TimecodeMonitor         monitor;

    private Timer                   timer;

    /**
     * Default of 100 ms gives ten repaints per second. The value is applied to the timer when
     * setStudio creates it, or at once through setDelay.
     */
    private int                     delay                  = 100;

    private TimecodeMonitorDisplay  display;

    private boolean                 refreshing;

    private boolean                 meter;

    /**
     * Scaling factor for the shape display.
     */
    private double                  meterScale;

    private boolean                 gridEnabled;

    /**
     * If enabled a resize will keep and propotional x / y dimension ratio (e.g.
     * for circle display).
     */
    private boolean                 proportional;

    protected class MouseHandler extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            super.mousePressed(e);

            // Platforms differ on whether press or release is the popup trigger, so both handlers
            // check it.
            if (e.isPopupTrigger())
            {
                showMonitorPopup(e.getComponent(), e.getX(), e.getY());

                e.consume();
                return;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            super.mouseReleased(e);

            if (e.isPopupTrigger())
            {
                showMonitorPopup(e.getComponent(), e.getX(), e.getY());

                e.consume();
                return;
            }
        }
    }

    private MouseHandler            mouseHandler           = new MouseHandler();

    protected class HierarchyHandler implements HierarchyListener
    {
        @Override
        public void hierarchyChanged(HierarchyEvent e)
        {
            final long flags = e.getChangeFlags();

            // Only visibility changes matter: the update timer runs only while the panel is
            // showing.
            if ((flags & HierarchyEvent.SHOWING_CHANGED) != 0L)
            {
                startStopMeter();
            }
        }

    }

    private HierarchyHandler        hierarchyHandler       = new HierarchyHandler();

    /**
     * 
     * The popup menu for a monitor panel.
     */
    private JPopupMenu              popupMenu;

    /**
     * Popup menu entry for showing timecode meter.
     */
    private JCheckBoxMenuItem       popupItemTimecodeMeter;

    /**
     * Constructs a new TimecodeMonitorPanel instance.
     */
    public TimecodeMonitorPanel()
    {
        super();

        // A 1x1 grid makes the display fill the whole panel.
        setLayout(new GridLayout(1, 1));

        initTimecodeMonitorPanel();
    }

    /**
     * Initializes the TimecodeMonitorPanel.
     */
    protected void initTimecodeMonitorPanel()
    {
        // create the timecode meter display

        this.display = new TimecodeMonitorDisplay(getPixelColors(), 1.0);
        this.display.setOpaque(true);
        add(this.display);

        this.addHierarchyListener(this.hierarchyHandler);
        addMouseListener(this.mouseHandler);
        // The display covers the panel, so clicks land on the display; without this listener the
        // popup would never open over it.
        this.display.addMouseListener(this.mouseHandler);

        // create the popup menu

        this.popupMenu = new JPopupMenu();

        // create the popup-menu entry for changing the refresh rate of the
        // device.

        JMenuItem popupItemRefreshRate = new JMenuItem("Refresh Rate...");

        this.popupMenu.add(popupItemRefreshRate);

        popupItemRefreshRate.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showRefreshRateDialog();
            }
        });

        popupItemRefreshRate.setToolTipText("Set refresh rate...");

        // create the popup-menu entry for changing the meter scale factor

        JMenuItem popupItemMeterScale = new JMenuItem("Scale...");

        this.popupMenu.add(popupItemMeterScale);

        popupItemMeterScale.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showMeterScaleDialog();
            }
        });

        popupItemMeterScale.setToolTipText("Set display scale factor...");

        // create the popup-menu entry for enabling/disabling the timecode meter
        // of the device.

        this.popupItemTimecodeMeter = new JCheckBoxMenuItem("Timecode Meter");

        this.popupMenu.add(this.popupItemTimecodeMeter);

        this.popupItemTimecodeMeter.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // While refreshing is set, menu state changes are not passed on to setMeter.
                if (!refreshing)
                {
                    setMeter(e.getStateChange() == ItemEvent.SELECTED);
                }
            }
        });

        this.popupItemTimecodeMeter.setToolTipText("Toggle timecode meter (on/off)");
    }

    /**
     * 
     * @return A shared array of pixel colors for timecode shape displays.
     */
    public static Color[] getPixelColors()
    {
        // The array is created once and shared by every caller, so changing an element changes
        // every display using it.
        if (TimecodeMonitorPanel.pixelColors == null)
        {
            final int num = 255;
            final Color[] cols = new Color[num];

            for (int i = 0; i < num; i++)
            {
                // Green ramp from 0 to 254; the loop stops before 255.
                cols[i] = new Color(0, i, 0);
            }

            TimecodeMonitorPanel.pixelColors = cols;
        }

        return TimecodeMonitorPanel.pixelColors;
    }

    /**
     * 
     * @return The delay between two timecode measurements of the
     *         TimecodeMonitor in milliseconds.
     */
    public int getDelay()
    {
        return this.delay;
    }

    /**
     * 
     * @param delay The delay between two timecode measurements of the
     *        TimecodeMonitor in milliseconds.
     */
    public void setDelay(int delay)
    {
        this.delay = delay;

        // If no timer exists yet, the new delay is used when setStudio creates one.
        final Timer tmr = this.timer;

        if (tmr != null)
        {
            tmr.setDelay(delay);
        }
    }

    /**
     * 
     * @return The TimecodeMonitorDevice instance to control if required or
     *         <code>null</code> if not set.
     */
    public TimecodeMonitorDevice getDevice()
    {
        return this.device;
    }

    /**
     * 
     * @param device The TimecodeMonitorDevice instance to control if required
     *        or <code>null</code>.
     */
    public void setDevice(TimecodeMonitorDevice device)
    {
        this.device = device;
    }

    /**
     * 
     * @return The Studio instance used to create the update timer for the
     *         meter.
     */
    public Studio getStudio()
    {
        return this.studio;
    }

    /**
     * 
     * @param studio The Studio instance used to create the update timer for the
     *        meter.
     */
    public void setStudio(Studio studio)
    {
        // The timer is only created here, so startStopMeter does nothing until a studio is set.
        // The old timer is stopped, and the new one starts at once if the meter should run.
        if (this.studio == studio) { return; }

        final Timer old = this.timer;

        if ((old != null) && old.isActive())
        {
            old.stop();
        }

        this.studio = studio;

        Timer tmr = null;

        if (studio != null)
        {
            tmr = studio.createTimer(this.updateLater, this.delay);
        }

        this.timer = tmr;

        startStopMeter();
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
     * @param newMonitor The TimecodeMonitor instance to access data for
     *        displaying.
     */
    public synchronized void setMonitor(TimecodeMonitor newMonitor)
    {
        if (this.monitor == newMonitor) { return; }

        this.monitor = newMonitor;

        startStopMeter();
    }

    /**
     * 
     * @return Whether the timecode meter display is enabled (true) or not
     *         (false).
     */
    public boolean isMeter()
    {
        return this.meter;
    }

    /**
     * 
     * @param meter Whether to enable the timecode meter (true) or not (false).
     */
    public synchronized void setMeter(boolean meter)
    {
        // This early return ends the loop started by setSelected below, which fires the item
        // listener and calls setMeter again with the same value.
        if (this.meter == meter) { return; }

        this.meter = meter;

        if (this.popupItemTimecodeMeter.isSelected() != meter)
        {
            this.popupItemTimecodeMeter.setSelected(meter);
        }

        TimecodeMonitorDevice dev = this.device;

        // The device is only told when its flag differs, so repeated calls cause no redundant
        // device updates.
        if ((dev != null) && (dev.isMeterEnabled() != meter))
        {
            dev.setMeterEnabled(meter);
        }

        startStopMeter();
    }

    /**
     * Starts or stops the timecode meter.
     */
    protected void startStopMeter()
    {
        final Timer tmr = this.timer;

        if (tmr == null) { return; }

        final TimecodeMonitor mon = this.monitor;

        // The meter stops if any of these holds: no monitor, meter off, or panel not showing.
        if ((mon == null) || !this.meter || !isShowing())
        {
            // The display drops the monitor first; the queued Update then repaints once, so an
            // empty grid replaces the last shape.
            this.display.setMonitor(null);

            if (tmr.isActive())
            {
                // The guard skips building the message string when FINER is off.
                if (TimecodeMonitorPanel.logger.isLoggable(Level.FINER))
                {
                    TimecodeMonitorPanel.logger.finer("Stopping TimecodeMonitor update timer: " + this.timer);
                }

                tmr.stop();
                SwingUtilities.invokeLater(this.update);
            }
        }
        else
        {
            // The display gets the monitor before the timer starts, so the first tick already has
            // data to draw.
            this.display.setMonitor(mon);

            if (!tmr.isActive())
            {
                if (TimecodeMonitorPanel.logger.isLoggable(Level.FINER))
                {
                    TimecodeMonitorPanel.logger.finer("Starting TimecodeMonitor update timer: " + this.timer);
                }

                tmr.start();
            }
        }
    }

    /**
     * Shows popup menu of the monitor.
     * 
     * @param comp The component over which the click occurred.
     * 
     * @param x The x-coordinate of the popup menu's position on the screen.
     * 
     * @param y The y-coordinate of the popup menu's position on the screen.
     */
    protected void showMonitorPopup(Component comp, int x, int y)
    {
        if ((this.popupMenu != null) && (comp != null))
        {
            this.popupMenu.show(comp, x, y);
        }
    }

    /**
     * Opens an input dialog to change the device refresh rate.
     */
    protected void showRefreshRateDialog()
    {
        final TimecodeMonitorDevice dev = this.device;

        if ((dev == null) || this.refreshing) { return; }

        double oldRate = dev.getRefreshRate();

        // A device rate of zero or less falls back to 27.0 as the dialog's starting value.
        if (oldRate <= 0.0)
        {
            oldRate = 27.0;
        }

        final String message = "Refresh Rate: > 0.0 .. max. 1000.0 / sec.";
        final String initialSelectionValue = String.valueOf(oldRate);

        String newValue = JOptionPane.showInputDialog(this, message, initialSelectionValue);

        // A null result means the dialog was cancelled; blank or unparsable input is also ignored
        // without a message.
        if (newValue == null) { return; }

        newValue = newValue.trim();

        if (newValue.length() < 1) { return; }

        final double newRate;

        try
        {
            newRate = Double.parseDouble(newValue);
        }
        catch (NumberFormatException e)
        {
            return;
        }

        // Values outside (0, 1000] are dropped without a message; NaN fails both comparisons and
        // is dropped too.
        if ((newRate > 0.0) && (newRate <= 1000.0))
        {
            try
            {
                dev.setRefreshRate(newRate);
            }
            catch (Exception e)
            {
                // Device errors are only logged, not shown to the user.
                TimecodeMonitorPanel.logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * 
     * @return Scaling factor for the shape display.
     */
    public double getMeterScale()
    {
        return this.meterScale;
    }

    /**
     * 
     * @param meterScale Scaling factor for the shape display.
     */
    public void setMeterScale(double meterScale)
    {
        this.meterScale = meterScale;

        // Only this panel's display is rescaled; the scale dialog writes to the device instead.
        this.display.setScale(meterScale);
    }

    /**
     * Opens an input dialog to change the device meter scale factor.
     */
    protected void showMeterScaleDialog()
    {
        final TimecodeMonitorDevice dev = this.device;

        if ((dev == null) || this.refreshing) { return; }

        double oldScale = dev.getMeterScale();

        if (oldScale <= 0.0)
        {
            oldScale = 1.0;
        }

        final String message = "Scale Factor: 1 = normal / 0.1 .. max. 10.0";
        final String initialSelectionValue = String.valueOf(oldScale);

        String newValue = JOptionPane.showInputDialog(this, message, initialSelectionValue);

        if (newValue == null) { return; }

        newValue = newValue.trim();

        if (newValue.length() < 1) { return; }

        final double newScale;

        try
        {
            newScale = Double.parseDouble(newValue);
        }
        catch (NumberFormatException e)
        {
            return;
        }

        // Both bounds are inclusive; NaN fails the comparison and is dropped.
        if ((newScale >= 0.1) && (newScale <= 10.0))
        {
            try
            {
                dev.setMeterScale(newScale);
            }
            catch (Exception e)
            {
                TimecodeMonitorPanel.logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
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
        if (this.gridEnabled == gridEnabled) { return; }

        this.gridEnabled = gridEnabled;

        this.display.setGridEnabled(gridEnabled);

        // Revalidate and repaint so the change shows without waiting for the next timer tick.
        this.display.validate();
        this.display.repaint();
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
        if (this.proportional == proportional) { return; }

        this.proportional = proportional;

        this.display.setProportional(proportional);

        this.display.validate();
        this.display.repaint();
    }
}
