/*
 * Produces evenly spaced samples along a piecewise-linear curve through anchor points, which
 * update stores by reference without copying. interpolate binary-searches for the segment holding
 * the first position, then walks forward by mu per output value. Before the first anchor it holds
 * the first anchor's value, and after the last anchor it holds the last anchor's value.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;

public class LinearInterpolator implements Interpolator {

    private double[]    x;
    private double[]    y;
    private int     size;

    /**
     * Update the interpolator with a new set of anchor points.
     */
    public void update(double[] x, double[] y, int n) {
        this.x = x;
        this.y = y;
        this.size = n;
    }

    /**
     * Interpolate y values from anchor points.
     */
    public void interpolate(double mp, double mu, double[] dst,
                            int off, int len) {
        int lo = 0;
        int hi = size-1;
        int i = 0;
        double p = 0.0;
        // The search leaves lo at the matching anchor or at the first anchor greater than mp.
        while (lo <= hi) {
            i = (lo + hi) >> 1;
            p = x[i];
            if (mp < p) {
                hi = i - 1;
            } else if (mp > p) {
                lo = i + 1;
            } else {
                lo = i;
                break;
            }
        }
        // Past the last anchor point the remaining values are filled below
        if (lo < size && x[lo] > mp) {
            --lo;
            if (lo < 0) {
                // Before the first anchor point the values take the first anchor's value.
                while (len > 0 && mp < x[0]) {
                    dst[off++] = y[0];
                    mp += mu;
                    --len;
                }
                hi = 1;
                while (hi < size && x[hi] <= mp) {
                    hi++;
                }
                lo = hi - 1;
            } else {
                hi = lo + 1;
            }
        } else {
            hi = lo + 1;
        }
        int end = off + len;
        if (hi < size) {
            // The weights come from the distance to each end: with x 0 and 10, y 0 and 100, mp 2.5
            // gives a 0.75 and b 0.25, so the output is 25.
            double h = x[hi] - x[lo];
            while (off < end) {
                double a = (x[hi] - mp)/h;
                double b = (mp - x[lo])/h;
                dst[off++] = y[lo]*a + y[hi]*b;
                mp += mu;
                // Once mp reaches the right anchor, hi moves past every anchor at or before mp, so
                // one large step can cross several segments.
                if (x[hi] <= mp) {
                    ++hi;
                    if (hi >= size) {
                        break;
                    }
                    while (hi < size && x[hi] <= mp) {
                        // Skip this segment
                        hi++;
                    }        
                    if (hi >= size) {
                        break;
                    }
                    lo = hi - 1;
                    h = x[hi] - x[lo];
                }
            }
        }
        if (off < end) {
            // With no anchors the remaining values are 0.0.
            p = size < 1 ? 0.0 : y[size-1];
            while (off < end) {
                dst[off++] = p;
            }
        }
    }
}
