/*
 * Holds a double clamped to a minimum and maximum that subclasses set, and turns each real change
 * into an applyDouble call followed by listener notification. setValue accepts any Number, or text
 * parsed as a double.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.Data;

public abstract class AbstractDoubleControl extends AbstractControl implements DoubleControl {

	private double value;

	/**
	 * Minimum and maximum start at 0, so until a subclass sets them every value clamps to 0.
	 */
	private double minimum;

	private double maximum;

	@Override
	public Object getValue() {
		return Data.toDouble(this.value);
	}

	@Override
	public void setValue(final Object value) {
		if (value == null) {
			throw new NullPointerException("value");
		} else if (value instanceof Number) {
			setDouble(((Number) value).doubleValue());
		} else {
			// Non-numeric text throws NumberFormatException before any state changes.
			final String text = value.toString();
			final double parsed = Double.parseDouble(text);
			setDouble(parsed);
		}
	}

	@Override
	public double getDouble() {
		return this.value;
	}

	@Override
	public synchronized void setDouble(double newValue) {
		if (newValue < this.minimum) {
			newValue = this.minimum;
		}
		if (newValue > this.maximum) {
			newValue = this.maximum;
		}
		if (this.value == newValue) {
			return;
		}
		this.value = newValue;
		applyDouble(newValue);
		fireControlChanged();
	}

	protected abstract void applyDouble(final double value);

	@Override
	public double getMinimum() {
		return this.minimum;
	}

	protected void setMinimum(final double minimum) {
		this.minimum = minimum;
	}

	@Override
	public double getMaximum() {
		return this.maximum;
	}

	protected void setMaximum(final double maximum) {
		this.maximum = maximum;
	}

}
