/*
 * Fits a natural cubic spline through caller-supplied sample points and evaluates it at evenly
 * spaced positions. update must run before interpolate: it keeps references to the x and y arrays
 * and fills d with second derivatives that interpolate reads. The binary search assumes x is
 * sorted ascending. Samples before the first knot take y[0] and samples after the last take
 * y[size-1].
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;

import java.util.Arrays;

/**
 * Third degree interpolation.
 *
 */
public final class CubicSplineInterpolator implements Interpolator  {

	private double[] x;
	private double[] y;
	private double[] d;
	private double[] u;
	
	private int size;
	
	/**
	 * Multiplies every second derivative; 1 keeps the plain spline, 0 leaves only the linear term,
	 * giving straight segments between knots.
	 */
	private double human;

	public CubicSplineInterpolator() {
		this(1.);
	}

	public CubicSplineInterpolator(double human) {
		setHuman(human);
	}

	public void update(double[] x, double[] y, int size) {
		this.x = x;
		this.y = y;
		this.size = size;

		// The work arrays only grow, so they are reused by later calls with the same or fewer
		// points.
		if (d == null || size > d.length)
			d = new double[size];

		if (u == null || size > u.length)
			u = new double[size];

		double p, qn, s, un;
		// With fewer than three points there is no interior knot, so the second derivatives are
		// all zero and the curve is linear or constant.
		if (size < 3) {
			Arrays.fill(d, 0, size, 0.);
		} else {
			p = qn = s = un = 0.;
			final double[] d = this.d;
			u[0] = d[0] = 0.;
			// Forward sweep of the tridiagonal solve: d temporarily holds elimination factors and
			// u the reduced right-hand side.
			for (int i = 1; i <= size - 2; i++) {
				s = (x[i] - x[(i - 1)]) / (x[(i + 1)] - x[(i - 1)]);
				p = s * d[(i - 1)] + 2.;
				d[i] = (s - 1.) / p;
				u[i] = (y[(i + 1)] - y[i]) / (x[(i + 1)] - x[i]) - (y[i] - y[(i - 1)]) / (x[i] - x[(i - 1)]);
				u[i] = (6. * u[i] / (x[(i + 1)] - x[(i - 1)]) - s * u[(i - 1)]) / p;
			}
			// Zero end conditions make d[size-1] zero, the natural-spline boundary, before
			// back-substitution turns d into second derivatives.
			un = 0.;
			qn = 0.;
			d[(size - 1)] = (un - qn * u[(size - 2)]) / (qn * d[(size - 2)] + 1.);
			for (int k = size - 2; k >= 0; k--)
				d[k] = d[k] * d[(k + 1)] + u[k];
			
			if (human != 1.)  //linear adjustment to the hump
				for (int k = 0; k < size; k++)
					d[k] *= human;
		}
	}

    public void interpolate(double mp, double mu, double[] dst, int off, int len) {	
        while (len > 0 && size > 0 && mp < x[0]) {
        	dst[off++] = y[0];
        	mp += mu;
        	len--;
        }
        int lo = 0;
        int hi = size - 1;
        while (lo<=hi) {
        	int i = (lo+hi)>>1;
        	double p = x[i];
            if (mp < p) hi = i - 1;
            else if (mp > p) lo = i + 1;
            else {
            	lo = i;
            	break;
            }
        }
        // Example: x = {0,1,2} and mp = 1.5 ends the search with lo = 2; x[2] > 1.5 moves lo to 1
        // and sets hi to 2, bracketing mp.
        if (lo < size && x[lo] > mp) {
        	if (--lo <0) {
        		lo = 0;
        		hi = 0;
        	}
        	else hi=lo+1;
        }
        else hi=lo+1;
    	
		final int end = off + len;
		
        double a, b, h = 0;
        if (hi < size) 
        	h = x[hi] - x[lo];
        while (off < end && hi < size) {
        	a = (x[hi] - mp) / h;
            b = (mp - x[lo]) / h;
            // a and b are linear weights summing to 1, and the d term adds curvature scaled by h
            // squared over 6.
            dst[off++] = y[lo] * a + y[hi] * b + (d[lo] * (a * a * a - a) + d[hi] * (b * b * b - b)) * (h * h) / 6.;
            mp += mu;
            // Once mp passes the right knot, hi skips to the first knot beyond mp; if none is
            // left, the trailing fill takes over.
            if (x[hi] <= mp) {
            	hi++;
                if (hi >= size) 
                	break;
                while (hi < size && x[hi] <= mp)
                	hi++;

                if (hi < size) {
                    lo = hi - 1;
                    h = x[hi] - x[lo];
                }
            }
        }
        
        if (off < end) {
        	// An empty spline fills with 0.
        	double p = size<1?0:y[size-1];
        	while (off < end)
        		dst[off++] = p;
        }
    }

	public double getHuman() {
		return human;
	}

	public void setHuman(double human) {
		this.human = human;
	}

}
