/*
 * Wraps another fader curve and mirrors it along the position axis: position p reads the wrapped
 * curve at 1 - p, so at 0.25 it returns the inner curve's volume at 0.75.
 * FaderCurveUtil.getReversedFaderCurve uses getCurve to unwrap instead of nesting wrappers.
 */
package com.peltadex.fader.impl;

import com.peltadex.fader.FaderCurve;

public final class ReverseFaderCurve implements FaderCurve, Cloneable {

	private final FaderCurve curve;

	public ReverseFaderCurve(FaderCurve curve) {
		this.curve = curve;
	}

	public float getVolume(float pos) {
		return curve.getVolume(1f - pos);
	}

	@Override
	public String toString() {
		return super.toString() + "[curve=" + curve + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected final FaderCurve getCurve() {
		return curve;
	}
	
	///////////////////////////////////////////////////////////////////
	// Overrides of Object Methods
	///////////////////////////////////////////////////////////////////

	/**
	 * Create a clone.
	 */
	public FaderCurve cloneFaderCurve() throws CloneNotSupportedException {
		// The new wrapper shares the same inner curve instance.
		return new ReverseFaderCurve(curve);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		ReverseFaderCurve other = (ReverseFaderCurve) obj;
		if (curve == null) {
			if (other.curve != null) {
				return false;
			}
		} else if (!curve.equals(other.curve)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Derived only from the inner curve, consistent with equals; a null inner curve hashes to
		// 31.
		return 31 + ((curve == null) ? 0 : curve.hashCode());
	}
}
