/*
 * Wraps another Interpolator, passing updates through unchanged and clamping every interpolated
 * output into the range 0 to 1.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;

/**
 * A composite Interpolator that forces values between 0..1, discarding overshoots.
 * 
 */
public class FaderInterpolator implements Interpolator {
	private final Interpolator inter;
	
	
	public FaderInterpolator(Interpolator inter) {
		this.inter = inter;
	}

	public void update(double[] x, double[] y, int n) {
		inter.update(x, y, n);
	}

	public void interpolate(double mp, double mu, double[] dst, int off, int len) {
		inter.interpolate(mp, mu, dst, off, len);
		// Only the len slots starting at off are clamped, for example -0.2 becomes 0 and 1.3
		// becomes 1; the rest of dst is left untouched.
		for (int end = off + len; off < end; off++) {
			double v = dst[off];
			if (v < 0)
				dst[off] = 0;
			else if (v > 1)
				dst[off] = 1;
		}
	}

}
