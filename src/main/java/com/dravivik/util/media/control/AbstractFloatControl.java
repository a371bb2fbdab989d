/*
 * Holds a float clamped to a minimum and maximum that subclasses set, and turns each real change
 * into an applyFloat call followed by listener notification. setValue accepts any Number, or text
 * parsed as a float.
 */
package com.dravivik.util.media.control;

import com.dravivik.util.Data;

public abstract class AbstractFloatControl extends AbstractControl implements FloatControl {

	private float value;

	/**
	 * Both bounds start at 0, so until a subclass sets them every value clamps to 0.
	 */
	private float minimum;

	private float maximum;

	@Override
	public Object getValue() {
		return Data.toFloat(this.value);
	}

	@Override
	public void setValue(final Object value) {
		if (value == null) {
			throw new NullPointerException("value");
		} else if (value instanceof Number) {
			setFloat(((Number) value).floatValue());
		} else {
			// Non-numeric text throws NumberFormatException and leaves the value unchanged.
			final String text = value.toString();
			final float parsed = Float.parseFloat(text);
			setFloat(parsed);
		}
	}

	@Override
	public float getFloat() {
		return this.value;
	}

	@Override
	public synchronized void setFloat(float newValue) {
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
		applyFloat(newValue);
		fireControlChanged();
	}

	protected abstract void applyFloat(final float value);

	@Override
	public float getMinimum() {
		return this.minimum;
	}

	protected void setMinimum(final float minimum) {
		this.minimum = minimum;
	}

	@Override
	public float getMaximum() {
		return this.maximum;
	}

	protected void setMaximum(final float maximum) {
		this.maximum = maximum;
	}

}
