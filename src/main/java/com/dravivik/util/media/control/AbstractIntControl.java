/*
 * Holds an int clamped to a minimum and maximum that subclasses set, and turns each real change
 * into an applyInt call followed by listener notification. setValue accepts any Number, or text
 * parsed as an int.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.Data;

public abstract class AbstractIntControl extends AbstractControl implements IntControl {

	private int value;

	/**
	 * Both bounds start at 0, so until a subclass sets them every value clamps to 0.
	 */
	private int minimum;

	private int maximum;

	@Override
	public Object getValue() {
		return Data.toInteger(this.value);
	}

	@Override
	public void setValue(final Object value) {
		if (value == null) {
			throw new NullPointerException("value");
		} else if (value instanceof Number) {
			// intValue truncates, so a Double of 2.9 sets 2.
			setInt(((Number) value).intValue());
		} else {
			final String text = value.toString();
			// Text must be a plain integer, and anything else throws NumberFormatException.
			final int parsed = Integer.parseInt(text);
			setInt(parsed);
		}
	}

	@Override
	public int getInt() {
		return this.value;
	}

	@Override
	public synchronized void setInt(int newValue) {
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
		applyInt(newValue);
		fireControlChanged();
	}

	protected abstract void applyInt(final int value);

	@Override
	public int getMinimum() {
		return this.minimum;
	}

	protected void setMinimum(final int minimum) {
		this.minimum = minimum;
	}

	@Override
	public int getMaximum() {
		return this.maximum;
	}

	protected void setMaximum(final int maximum) {
		this.maximum = maximum;
	}

}
