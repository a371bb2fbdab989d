package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;

/**
 * Both update and interpolate always throw UnsupportedOperationException.
 */
public class ExponentialSplineInterpolator implements Interpolator {

	/* (non-Javadoc)
	 * @see com.peltadex.editor.Interpolator#update(double[], double[], int)
	 */
	@Override
	public void update(double[] x, double[] y, int n) {
		throw new UnsupportedOperationException("TODO");
	}

	/* (non-Javadoc)
	 * @see com.peltadex.editor.Interpolator#interpolate(double, double, double[], int, int)
	 */
	@Override
	public void interpolate(double mp, double mu, double[] dst, int off, int len) {
		throw new UnsupportedOperationException("TODO");
	}

}
