/*
 * Ramps linearly from a start value to a target across timeLength, writing into double or float
 * buffers; the scaled copy multiplies only the duration.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderMove;

/**
 * A simple interpolation moving over a fixed time.
 *
 */
public class DefaultFaderMove implements FaderMove {

	private double timeLength;
	private float targetValue;

	public DefaultFaderMove() {
	}

	public DefaultFaderMove(double timeLength, float targetValue) {
		this.targetValue = targetValue;
		this.timeLength = timeLength;
	}

	public FaderMove createCopy() {
		return new DefaultFaderMove(timeLength, targetValue);
	}

	public FaderMove createCopy(double timeScale) {
		return new DefaultFaderMove(timeLength * timeScale, targetValue);
	}

	public double getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(double length) {
		this.timeLength = length;
	}

	public float getTargetValue() {
		return targetValue;
	}

	public void setTargetValue(float value) {
		this.targetValue = value;
	}

	/**
	 * The slope x is applied to mp and stepped by x*mu. Nothing clamps at timeLength, so later
	 * samples continue the line. Example: sv = 0, target 1, timeLength 2, mp = 0, mu = 1 gives 0,
	 * 0.5, 1, 1.5.
	 */
	public void interpolate(float sv, double mp, double mu, double[] dst, int off, int len) {
		double x = (targetValue - sv) / timeLength;
		double v = sv + mp * x;
		double u = x * mu;
		for (final int end = off + len; off < end; v += u)
			dst[off++] = v;
	}

	public void interpolate(float sv, double mp, double mu, float[] dst, int off, int len) {
		double x = (targetValue - sv) / timeLength;
		double v = sv + mp * x;
		double u = x * mu;
		for (final int end = off + len; off < end; v += u)
			dst[off++] = (float) v;
	}

}
