package com.dravivik.util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base class of settings beans kept in {@link Preferences}.
 */
public abstract class PreferencesObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * @param setDefaults whether to call {@link #setDefaults()} now
	 */
	protected PreferencesObject(boolean setDefaults) {
		if (setDefaults) {
			setDefaults();
		}
	}

	/** Sets every value to its default. */
	protected void setDefaults() {
	}

	/**
	 * Copies every instance field (except final ones) that this object's class and the class of
	 * {@code other} share, from {@code other} into this object.
	 */
	protected void setFieldValues(Object other) {
		if (other == null) {
			return;
		}
		for (Class c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (!c.isInstance(other)) {
				continue;
			}
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(this, f.get(other));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot copy " + f + ": " + e, e);
				}
			}
		}
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/** @return the class name */
	public String toString() {
		return getClass().getName();
	}
}
