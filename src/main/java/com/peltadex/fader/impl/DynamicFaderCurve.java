package com.peltadex.fader.impl;

import com.peltadex.fader.FaderCurve;

/**
 * A decorator for a {@link FaderCurve} that allows you to
 * alter the nature of the volume curve dynamically.
 * 
 */
public class DynamicFaderCurve implements FaderCurve, Cloneable {

	// Backing curve

	private FaderCurve curve;

	/**
	 * Initializes this dynamic {@link FaderCurve}.
	 * 
	 * @param curve
	 *            the backing {@link FaderCurve}. Must not be <code>null</code>.
	 */
	public DynamicFaderCurve(FaderCurve curve) {
		// Unlike setCurve, there is no null check here. A null curve surfaces only as a
		// NullPointerException from getVolume.
		this.curve = curve;
	}

	// --------------------- FaderCurve ---------------------

	/**
	 * Gets the volume as pass-through of the backing faderCurve.
	 * 
	 * @param pos
	 *            the position for which to obtain the volume value.
	 * @return the volume value for a given position.
	 */
	@Override
	public float getVolume(float pos) {
		// Delegates on every call, so a curve swapped in through setCurve takes effect on the next
		// call.
		return this.curve.getVolume(pos);
	}

	// --------------------- Getters & Setters ---------------------

	/**
	 * Gets the backing {@link FaderCurve}.
	 * 
	 * @return the backing {@link FaderCurve}.
	 */
	public FaderCurve getCurve() {
		return curve;
	}

	/**
	 * Sets the backing {@link FaderCurve}.
	 * 
	 * @param curve
	 *            the new backing {@link FaderCurve}. Must not be
	 *            <code>null</code>.
	 */
	public void setCurve(FaderCurve curve) {
		if (curve == null) {
			throw new IllegalArgumentException("Invalid FaderCurve: " + curve);
		}
		this.curve = curve;
	}

	/**
	 * Returns a String representation with useful information.
	 * 
	 * @return a String representation with useful information.
	 */
	@Override
	public String toString() {
		return super.toString() + "[curve=" + curve + "]";
	}

	public FaderCurve cloneFaderCurve() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy. The clone shares the same backing curve instance, so
		// changes to that curve show through both.
		return (FaderCurve) super.clone();
	}

	/**
	 * Checks this instance for equality with the given object.
	 * 
	 * @param obj
	 *            the object to compare with.
	 * @return whether the given object is equal to this instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Equal only when the classes match exactly and the backing curves are equal. A subclass
		// instance never equals a plain DynamicFaderCurve.
		if (getClass() != obj.getClass())
			return false;
		DynamicFaderCurve other = (DynamicFaderCurve) obj;
		// Covers a null curve, which only the constructor can store.
		if (curve == null) {
			if (other.curve != null)
				return false;
		} else if (!curve.equals(other.curve))
			return false;
		return true;
	}

	/**
	 * Returns a hash code consistent with {@link #equals(Object)}.
	 * 
	 * @return a hash code for this instance.
	 */
	@Override
	public int hashCode() {
		return 31 + ((curve == null) ? 0 : curve.hashCode());
	}

}
