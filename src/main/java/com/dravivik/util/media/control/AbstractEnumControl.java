/*
 * Holds one value chosen from a list of allowed values that a subclass supplies through setValues.
 * setValue rejects values outside the list, and a real change goes to applyValue and then to
 * listeners.
 */
package com.dravivik.util.media.control;

public abstract class AbstractEnumControl extends AbstractControl implements EnumControl {

	private Object value;

	private Object[] values;

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public synchronized void setValue(final Object newValue) {
		// With no list set nothing is supported, so every call throws until setValues has run.
		if (!isValueSupported(newValue)) {
			throw new IllegalArgumentException("Value is not supported: " + newValue);
		}

		final Object oldValue = this.value;
		// Change is detected by reference here, while isValueSupported matches with equals.
		if (oldValue == newValue) {
			return;
		}

		this.value = newValue;
		applyValue(newValue);
		fireControlChanged();
	}

	@Override
	public Object[] getValues() {
		final Object[] array = this.values;
		final int count = array == null ? 0 : array.length;
		final Object[] copy = new Object[count];
		if (count > 0) {
			System.arraycopy(array, 0, copy, 0, count);
		}
		return copy;
	}

	/**
	 * Null is supported only when the list holds a null entry, and any other value matches with
	 * equals.
	 */
	@Override
	public boolean isValueSupported(final Object value) {
		final Object[] array = this.values;
		if (array != null) {
			if (value == null) {
				for (int i = 0; i < array.length; i++) {
					if (array[i] == null) {
						return true;
					}
				}
			} else {
				for (int i = 0; i < array.length; i++) {
					if (value.equals(array[i])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected void setValues(final Object[] values) {
		this.values = values;
	}

	protected abstract void applyValue(final Object value);

}
