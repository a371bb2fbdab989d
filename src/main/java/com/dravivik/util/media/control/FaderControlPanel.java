/*
 * Binds a FloatControl or DoubleControl to a FaderSlider by mapping its range onto integer slider
 * positions from 0 to maxSliderValue. Control changes reach the panel through ControlHandler,
 * which posts SliderUpdater to the Swing event thread to read the value into the slider. Slider
 * moves reach it through SliderChangeHandler, which writes the scaled value into the control. Two
 * flags break the loop between these paths: ignoreSliderChange mutes slider events while the panel
 * moves the slider itself, and ignorePropertyChange mutes control events while the panel writes
 * the control. setControl moves the listener to the new control, then refresh reapplies settings
 * and value.
 */
package com.dravivik.util.media.control;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Composite control for a control range, shown as a slider.
 */
public class FaderControlPanel extends JPanel implements SwingConstants
{
	private static final long serialVersionUID = -8164899011156158178L;
	/**
	 * The bound control; with null the slider rests at 0 and slider moves change nothing.
	 */
	private Control control;
	private ControlHandler controlHandler = new ControlHandler();
	/**
	 * Set while applySliderValue writes the control, so a controlChanged arriving during that
	 * write schedules no slider update.
	 */
	private boolean ignorePropertyChange;
	private SliderUpdater sliderUpdater = new SliderUpdater();
	private JPopupMenu popupMenu;
	private FaderSlider slider;
	private SliderChangeHandler sliderChangeHandler = new SliderChangeHandler();
	/**
	 * Set while the panel changes the slider itself, so the ChangeEvents this causes are not
	 * written back into the control.
	 */
	private boolean ignoreSliderChange;
	/**
	 * Slider positions run from 0 to this value; the default 1024 gives 1025 steps across the
	 * control's range.
	 */
	private int maxSliderValue = 1024;
	private int orientation = VERTICAL;
	private boolean inverted;
	private boolean snapToTicks;

	/**
	 * Property change handler.
	 */
	protected class ControlHandler implements ControlListener
	{
		@Override
		public void controlChanged(final Control control)
		{
			if(ignorePropertyChange)
				return;

			// Posting through invokeLater means the slider is only touched on the Swing event
			// thread, whatever thread the control fires on.
			SwingUtilities.invokeLater(sliderUpdater);
		}
	}

	/**
	 * Updates the slider value.
	 */
	protected class SliderUpdater implements Runnable
	{
		@Override
		public void run()
		{
			updateSliderValue();
		}
	}

	/**
	 * Slider change listener.
	 */
	protected class SliderChangeHandler implements ChangeListener
	{
		@Override
		public void stateChanged(final ChangeEvent e)
		{
			if(ignoreSliderChange)
				return;
			
			applySliderValue();
		}
	}

	public FaderControlPanel()
	{
		initFaderControlPanel();
	}

	/**
	 * Initializes the UI.
	 */
	private void initFaderControlPanel()
	{
		removeAll();

		setLayout(new GridLayout(1, 1));

		slider = new FaderSlider();
		slider.setOpaque(false);
		slider.addChangeListener(sliderChangeHandler);
		slider.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(final MouseEvent e)
			{
				super.mousePressed(e);

				// Checked on both press and release because platforms differ on which of the two
				// events is the popup trigger.
				if(e.isPopupTrigger())
				{
					showPopupMenu(e.getX(), e.getY());
					e.consume();
				}
			}

			@Override
			public void mouseReleased(final MouseEvent e)
			{
				super.mouseReleased(e);
				
				if(e.isPopupTrigger())
				{
					showPopupMenu(e.getX(), e.getY());
					e.consume();
				}
			}
		});
		
		add(slider);

		refresh();
	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setOrientation(int orientation)
	{
		this.orientation = orientation;
		refresh();
	}

	public boolean isInverted()
	{
		return inverted;
	}

	public void setInverted(final boolean inverted)
	{
		this.inverted = inverted;
	}

	public boolean isSnapToTicks()
	{
		return snapToTicks;
	}

	public void setSnapToTicks(final boolean snapToTicks)
	{
		this.snapToTicks = snapToTicks;
	}

	public int getMaxSliderValue()
	{
		return maxSliderValue;
	}

	public void setMaxSliderValue(final int maxSliderValue)
	{
		this.maxSliderValue = maxSliderValue;
	}

	public Control getControl()
	{
		return control;
	}

	public synchronized void setControl(final Control newControl)
	{
		// The listener moves only when the control really changes, so setting the same control
		// twice does not register it twice; refresh runs either way.
		if(control != newControl)
		{
			if(control != null)
			{
				control.removeControlListener(controlHandler);
			}

			control = newControl;
			
			if(control != null)
			{
				control.addControlListener(controlHandler);
			}
		}

		refresh();
	}

	/**
	 * Refreshes the UI.
	 */
	public synchronized void refresh()
	{
		try
		{
			ignoreSliderChange = true;

			String name = null;
			String tooltip = null;

			final Control ctrl = control;
			
			if(ctrl != null)
			{
				name = ctrl.getName();
				tooltip = ctrl.getTooltip();
			}
			
			// A null name keeps the slider's earlier name, while the tooltip below is set even
			// when null, which clears it.
			if(name != null)
				slider.setName(name);
			
			slider.setToolTipText(tooltip);
			
			slider.setPaintTrack(true);
			slider.setPaintTicks(false);
			slider.setPaintLabels(false);

			slider.setOrientation(orientation);
			slider.setInverted(inverted);
			slider.setSnapToTicks(snapToTicks);

			final Dimension prefSize = new Dimension();
			
			// Short across the axis and long along it: 20 by 120 pixels when vertical, 120 by 20
			// when horizontal.
			if(orientation == VERTICAL)
			{
				prefSize.width = 20;
				prefSize.height = 120;
			}
			else
			{
				prefSize.width = 120;
				prefSize.height = 20;
			}
			
			slider.setPreferredSize(prefSize);
		}
		finally
		{
			ignoreSliderChange = false;
		}

		// Runs after the finally because updateSliderValue sets and clears ignoreSliderChange on
		// its own.
		updateSliderValue();

		validate();
	}

	/** Updates the slider's value. */
	protected void updateSliderValue()
	{
		double val = 0;
		double min = 0;
		double max = 0;
		
		final Control ctrl = control;
		
		if(ctrl != null)
		{
			if(ctrl instanceof FloatControl)
			{
				final FloatControl fc = (FloatControl) ctrl;
				val = fc.getFloat();
				min = fc.getMinimum();
				max = fc.getMaximum();
			}
			else
			if(ctrl instanceof DoubleControl)
			{
				final DoubleControl dc = (DoubleControl) ctrl;
				val = dc.getDouble();
				min = dc.getMinimum();
				max = dc.getMaximum();
			}
		}
		
		// Scales the value's place in the range to slider units: for min -60, max 0, value -30 and
		// maxSliderValue 1024, (-30 + 60) * 1024 / 60 gives 512.
		final int value = (int) Math.round((val - min) * maxSliderValue / (max - min));

		try
		{
			ignoreSliderChange = true;
			// Minimum and maximum are set on each update, so a changed maxSliderValue takes effect
			// here.
			slider.setMinimum(0);
			slider.setMaximum(maxSliderValue);
			slider.setValue(value);
		}
		finally
		{
			ignoreSliderChange = false;
		}
	}

	/** Applies the slider's value. */
	protected void applySliderValue()
	{
		final Control ctrl = control;
		
		if(ctrl == null)
			return;

		final int value = slider.getValue();

		try
		{
			ignorePropertyChange = true;
			
			if(ctrl instanceof FloatControl)
			{
				final FloatControl fc = (FloatControl) ctrl;
				
				final float min = fc.getMinimum();
				final float max = fc.getMaximum();
				// Inverse of the mapping in updateSliderValue: slider 512 of 1024 over -60..0
				// gives -60 + 60 * 512 / 1024 = -30, computed in double and then narrowed to
				// float.
				float val = (float) (min + (max - min) * (double) value / maxSliderValue);
				
				// Clamps in case rounding puts the result just outside the control's range.
				if(val < min)
					val = min;
				if(val > max)
					val = max;
				
				fc.setFloat(val);
			}
			else
			if(ctrl instanceof DoubleControl)
			{
				final DoubleControl dc = (DoubleControl) ctrl;
				
				final double min = dc.getMinimum();
				final double max = dc.getMaximum();
				double val = min + (max - min) * (double) value / maxSliderValue;
				
				if(val < min)
					val = min;
				if(val > max)
					val = max;
				
				dc.setDouble(val);
			}
		}
		finally
		{
			ignorePropertyChange = false;
		}
	}

	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		slider.setEnabled(enabled);
	}

	public JPopupMenu getPopupMenu()
	{
		return popupMenu;
	}

	public void setPopupMenu(final JPopupMenu popupMenu)
	{
		this.popupMenu = popupMenu;
	}

	protected void showPopupMenu(int x, int y)
	{
		final JPopupMenu menu = popupMenu;
		
		if(menu == null)
			return;
		
		menu.show(this, x, y);
	}
}
