/*
 * Produces a three-phase envelope over time. It ramps linearly from the start value to the peak
 * across the attack, holds the peak, then ramps from the peak to the target across the release,
 * which ends at timeLength. After that the target is held. The two overloads run the same steps
 * into double or float buffers, and the scaled copy multiplies all three durations but keeps both
 * values.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.FaderClick;
import com.peltadex.editor.FaderMove;

public class DefaultFaderClick implements FaderClick {

	private double timeLength;
	private double attackDuration;
	private double releaseDuration;
	private float peakValue;
	private float targetValue;

	/**
	 * Starts with zero durations, peak 0 and target 1.
	 */
	public DefaultFaderClick() {
		this.peakValue = 0;
		this.targetValue = 1;
	}

	public DefaultFaderClick(double timeLength, double attackDuration, double releaseDuration,
			float peakValue, float targetValue) {
		this.timeLength = timeLength;
		this.attackDuration = attackDuration;
		this.releaseDuration = releaseDuration;
		this.peakValue = peakValue;
		this.targetValue = targetValue;
	}

	public FaderMove createCopy() {
		return new DefaultFaderClick(timeLength, attackDuration, releaseDuration, peakValue, targetValue);
	}

	public FaderMove createCopy(double timeScale) {
		return new DefaultFaderClick(timeLength * timeScale, attackDuration * timeScale, releaseDuration * timeScale,
				peakValue, targetValue);
	}

	public double getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(double length) {
		this.timeLength = length;
	}

	public double getAttackDuration() {
		return attackDuration;
	}

	public void setAttackDuration(double attackDuration) {
		this.attackDuration = attackDuration;
	}

	public double getReleaseDuration() {
		return releaseDuration;
	}

	public void setReleaseDuration(double releaseDuration) {
		this.releaseDuration = releaseDuration;
	}

	public float getPeakValue() {
		return peakValue;
	}

	public void setPeakValue(float peakValue) {
		this.peakValue = peakValue;
	}

	public float getTargetValue() {
		return targetValue;
	}

	public void setTargetValue(float value) {
		this.targetValue = value;
	}

	/**
	 * sv is the start value, mp the time of the first sample and mu the time step between samples.
	 */
	public void interpolate(float sv, double mp, double mu, double[] dst, int off, int len) {
		final int end = off + len;
		if (mp < attackDuration) {
			// Example: sv = 1, peak 0, attack 4, mp = 0, mu = 1 gives u = 0.25 and n = 5, writing
			// 1, 0.75, 0.5, 0.25, 0 and moving mp to 5.
			double v = peakValue + (sv - peakValue) * (attackDuration - mp) / attackDuration;
			final double u = (sv - peakValue) * mu / attackDuration;
			// n counts the samples up to the end of this phase, capped by the room left in the
			// buffer. Advancing mp by n steps lets the next phase start at the right time.
			int n = Math.min(end - off, 1 + (int) ((attackDuration - mp) / mu));
			for (int z = off + n; off < z;) {
				dst[off++] = v;
				v -= u;
			}
			mp += n * mu;
		}
		// x is the time at which the release ramp begins.
		double x = timeLength - releaseDuration;
		if (mp < x) {
			int n = Math.min(end - off, 1 + (int) ((x - mp) / mu));
			for (int z = off + n; off < z;)
				dst[off++] = peakValue;
			mp += n * mu;
		}
		if (mp < timeLength) {
			// At mp = timeLength - releaseDuration this gives the peak, rising or falling linearly
			// to the target at timeLength.
			double v = peakValue + (targetValue - peakValue) * (mp + releaseDuration - timeLength) / releaseDuration;
			final double u = (targetValue - peakValue) * mu / releaseDuration;
			int n = Math.min(end - off, 1 + (int) ((timeLength - mp) / mu));
			for (int z = off + n; off < z;) {
				dst[off++] = v;
				v += u;
			}
		}
		// Samples past timeLength, or left over by the phases, hold the target.
		for (; off < end; dst[off++] = targetValue);
    }

	public void interpolate(float sv, double mp, double mu, float[] dst, int off, int len) {
		final int end = off + len;
		if (mp < attackDuration) {
			double v = peakValue + (sv - peakValue) * (attackDuration - mp) / attackDuration;
			final double u = (sv - peakValue) * mu / attackDuration;
			int n = Math.min(end - off, 1 + (int) ((attackDuration - mp) / mu));
			for (int z = off + n; off < z;) {
				dst[off++] = (float) v;
				v -= u;
			}
			mp += n * mu;
		}
		double x = timeLength - releaseDuration;
		if (mp < x) {
			int n = Math.min(end - off, 1 + (int) ((x - mp) / mu));
			for (int z = off + n; off < z;)
				dst[off++] = peakValue;
			mp += n * mu;
		}
		if (mp < timeLength) {
			double v = peakValue + (targetValue - peakValue) * (mp + releaseDuration - timeLength) / releaseDuration;
			final double u = (targetValue - peakValue) * mu / releaseDuration;
			int n = Math.min(end - off, 1 + (int) ((timeLength - mp) / mu));
			for (int z = off + n; off < z;) {
				dst[off++] = (float) v;
				v += u;
			}
		}
		for (; off < end; dst[off++] = targetValue);
	}

}
