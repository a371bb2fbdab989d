package com.peltadex.fader.impl;

/**
 * Sharp fader curve: full volume for any value above zero.
 */
public class SharpFaderCurve extends AbstractFaderCurve {

	private static final long serialVersionUID = 4839730210394020922L;

	@Override
	protected float getVolumeImpl(float value) {
		// Zero, negative or NaN positions give silence.
		return (value > 0f) ? 1.0f : 0f;
	}
}
