package com.peltadex.fader.impl;

/**
 * An exponential {@link FaderCurve} with variable shape based on exponent.
 * 
 */
public class ExponentialFaderCurve extends AbstractFaderCurve {

	private static final long serialVersionUID = -459795534322998200L;

	// Exponent

	private float exponent;

	/**
	 * Initializes this exponential {@link FaderCurve} with exponent 1.
	 */
	public ExponentialFaderCurve() {
		// Exponent 1 makes the curve linear: volume equals value.
		this(1f);
	}

	/**
	 * Initializes this exponential {@link FaderCurve} with a given exponent.
	 * 
	 * @param exponent
	 *            the desired exponent.
	 */
	public ExponentialFaderCurve(float exponent) {
		super();
		// Not range-checked. Zero and negative exponents are stored as given.
		this.exponent = exponent;
	}

	// --------------------- AbstractFaderCurve ---------------------
	
	/**
	 * @see com.peltadex.fader.impl.AbstractFaderCurve#getVolumeImpl(float)
	 */
	@Override
	protected float getVolumeImpl(float value) {
		// Exponent 2 at 0.5 gives 0.25, and exponent 0.5 gives about 0.707. Exponent 0 gives 1
		// everywhere, since Math.pow(0, 0) is 1.
		return (float) Math.pow(value, exponent);
	}

	// --------------------- Accessors & Modifiers ---------------------

	/**
	 * Gets the exponent for this {@link FaderCurve}.
	 * 
	 * @return the exponent for this {@link FaderCurve}.
	 */
	public float getExponent() {
		return exponent;
	}

	/**
	 * Sets the exponent for this {@link FaderCurve}.
	 * 
	 * @param exponent
	 *            the exponent for this {@link FaderCurve}.
	 */
	public void setExponent(float exponent) {
		this.exponent = exponent;
	}

	/**
	 * Returns a String representation with useful information.
	 * 
	 * @return a String representation with useful information.
	 */
	@Override
	public String toString() {
		return super.toString() + "[exponent=" + exponent + "]";
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Float.compare(exponent, ((ExponentialFaderCurve) obj).exponent) == 0;
	}

}
