/*
 * Supplies AbstractFaderCurve with an identity mapping: getVolumeImpl hands back its input value
 * unchanged.
 */
package com.peltadex.fader.impl;

/**
 * Linear fader curve: volume = value.
 */
public class LinearFaderCurve extends AbstractFaderCurve {

	private static final long serialVersionUID = -490290031443207964L;

	@Override
	protected float getVolumeImpl(float value) {
		return value;
	}
}
