package com.peltadex.fader.impl;

/**
 * A {@link FaderCurve} with cosine shape.
 * 
 */
public class Cosine2FaderCurve extends AbstractFaderCurve {

	private static final long serialVersionUID = 845731340616036755L;

	// --------------------- AbstractFaderCurve ---------------------
	
	/**
	 * @see com.peltadex.fader.impl.AbstractFaderCurve#getVolumeImpl(float)
	 */
	@Override
	protected float getVolumeImpl(float value) {
		// Half-cosine S-curve. It gives 0 at value 0, 0.5 at 0.5 and 1 at 1, and is flat at both
		// ends.
		return 0.5f + (float) Math.cos(Math.PI + value * Math.PI) / 2f;
	}

}
