/*
 * Maps a position to a volume with a cosine whose argument advances by Math.PI / 2 per unit of
 * position.
 */
package com.peltadex.fader.impl;

/**
 * A {@link FaderCurve} with cosine shape.
 * 
 */
public class Cosine1FaderCurve extends AbstractFaderCurve {

	private static final long serialVersionUID = -1252637262249186758L;

	private static final double PI15 = 4.71238898038469;
	private static final double PID2 = Math.PI / 2.0;

	// --------------------- AbstractFaderCurve ---------------------
	
	/**
	 * @see com.peltadex.fader.impl.AbstractFaderCurve#getVolumeImpl(float)
	 */
	@Override
	protected float getVolumeImpl(float value) {
		// Position 0 gives cos(4.712...), close to 0; position 1 gives the cosine of about 6.283,
		// close to 1.
		return (float) Math.cos(PI15 + value * PID2);
	}

}
