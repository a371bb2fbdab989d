package com.dravivik.util.swing;

import java.awt.event.AdjustmentEvent;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A scroll bar over a long range. The long values are kept exactly; the int model of the bar shows
 * them divided by a scale that keeps the range within int. As in a JScrollBar, the value stays
 * within minimum and maximum minus extent, and adjustment listeners hear of every change of the
 * long value.
 */
public class LongJScrollBar extends JScrollBar
{

	private static final long serialVersionUID = 4410387752214396508L;

	/**
	 * The largest int range used, with room to spare for value plus extent.
	 */
	private static final long MAX_INT_RANGE = Integer.MAX_VALUE / 4;

	private long longMinimum = 0;

	private long longMaximum = 100;

	private long longExtent = 10;

	private long longValue = 0;

	private long longUnit = 1;

	private long longBlock = 10;

	private long scale = 1;

	/**
	 * Set while this class writes the int model, so the model's change is not read back.
	 */
	private boolean updatingModel;

	public LongJScrollBar()
	{
		super(HORIZONTAL);
		getModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				if (!updatingModel) {
					handleModelChanged();
				}
			}
		});
		updateModel();
	}

	public long getLongValue()
	{
		return longValue;
	}

	public void setLongValue(long value)
	{
		long old = longValue;
		longValue = clamp(value);
		int oldInt = getModel().getValue();
		updateModel();
		// The bar fires when its int value moves; a change within one scale step fires here.
		if (old != longValue && oldInt == getModel().getValue()) {
			fireAdjustmentValueChanged(AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK,
			        getModel().getValue());
		}
	}

	public void setLongMinimum(long minimum)
	{
		longMinimum = minimum;
		if (longMaximum < minimum) {
			longMaximum = minimum;
		}
		setLongValue(longValue);
	}

	public long getLongMaximum()
	{
		return longMaximum;
	}

	public void setLongMaximum(long maximum)
	{
		longMaximum = Math.max(maximum, longMinimum);
		setLongValue(longValue);
	}

	public void setLongExtent(long extent)
	{
		longExtent = Math.max(0, extent);
		setLongValue(longValue);
	}

	public void setLongUnit(long unit)
	{
		longUnit = unit;
	}

	public void setLongBlock(long block)
	{
		longBlock = block;
	}

	public int getUnitIncrement(int direction)
	{
		return (int) Math.max(1, longUnit / scale);
	}

	public int getBlockIncrement(int direction)
	{
		return (int) Math.max(1, longBlock / scale);
	}

	private long clamp(long value)
	{
		long extent = Math.min(longExtent, longMaximum - longMinimum);
		long max = longMaximum - extent;
		if (value > max) {
			value = max;
		}
		if (value < longMinimum) {
			value = longMinimum;
		}
		return value;
	}

	/**
	 * Writes the long range into the int model.
	 */
	private void updateModel()
	{
		long range = longMaximum - longMinimum;
		scale = Math.max(1, (range + MAX_INT_RANGE - 1) / MAX_INT_RANGE);
		int max = (int) (range / scale);
		int extent = (int) Math.min(max, longExtent / scale);
		int value = (int) Math.min(max - extent, (longValue - longMinimum) / scale);
		BoundedRangeModel model = getModel();
		boolean wasUpdating = updatingModel;
		updatingModel = true;
		try {
			model.setRangeProperties(value, extent, 0, max, model.getValueIsAdjusting());
		} finally {
			updatingModel = wasUpdating;
		}
	}

	/**
	 * The user moved the bar: the long value follows, unless it already lies in the same step.
	 */
	private void handleModelChanged()
	{
		BoundedRangeModel model = getModel();
		int value = model.getValue();
		if (value >= model.getMaximum() - model.getExtent()) {
			// The end of the bar is the end of the long range, whatever the rounding.
			longValue = clamp(longMaximum);
		} else if ((longValue - longMinimum) / scale != value) {
			longValue = clamp(longMinimum + value * scale);
		}
	}

}
