/*
 * Builds a monotone cubic Hermite curve through given points and samples it at evenly spaced
 * positions. update keeps the x and y arrays, derives the segment slopes and one tangent per
 * point, and shrinks tangents where a segment would overshoot. interpolate finds the start segment
 * by binary search, walks forward one step per output, and fills whatever lies past the last point
 * with the last y.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;

public class HermiteSplineInterpolator implements Interpolator {
    private static final double [] EMPTY_DOUBLE_ARRAY = new double[0];
    private double [] x = EMPTY_DOUBLE_ARRAY;
    private double [] y = EMPTY_DOUBLE_ARRAY;
    private int size;
    private double human;
    private double [] slopes = EMPTY_DOUBLE_ARRAY;
    private double [] tangents = EMPTY_DOUBLE_ARRAY;

    public HermiteSplineInterpolator() {
        this(1.0);
    }

    public HermiteSplineInterpolator(double human) {
        setHuman(human);
    }

    public double getHuman() {
        return human;
    }

    public void setHuman(double human) {
        this.human = human;
    }

    @Override
    public void update(double[] x, double[] y, int n) {
        this.x = x;
        this.y = y;
        this.size = n;

        // The buffers only grow and are reused, and entries beyond the current count are never
        // read. n must be at least 2, since slopes[0] and slopes[n-2] are read below.
        if( n-1 > slopes.length ) {
            slopes = new double [ n-1 ];
        }
        
        for ( int i = 1; i < n; i++ ) {
            double span = x[i] - x[i-1];
            slopes[i-1] = ((y[i] - y[i-1])/span);
        }

        if( n > tangents.length ) {
            tangents = new double [ n ];
        }

        // End points take the slope of their one segment, while inner points average their two, so
        // slopes 2 and 4 give a tangent of 3.
        tangents[0] = slopes[0];
        for (int i = 1; i < n-1; i++) {
            tangents[i] = (slopes[i-1] + slopes[i])*0.5;
        }
        tangents[n-1] = slopes[n-2];

        //check for monotonicity
        for (int i = 0; i < n-1; i++) {
            // Zero tangents at both ends of a flat segment keep the curve level across it.
            if (slopes[i] == 0.0) {
                tangents[i] = 0.0;
                tangents[i+1] = 0.0;
            }else {
                // alpha and beta are the tangents in units of the segment slope. If the length of
                // (alpha, beta) exceeds 3, both are scaled so the length becomes 3: 9 and 9
                // (length about 12.73) become about 2.12 each. tangents[i+1] feeds the next
                // segment, so the order of adjustment matters.
                double alpha = tangents[i]/slopes[i];
                double beta = tangents[i+1]/slopes[i];
                
                double span = StrictMath.sqrt(alpha*alpha + beta*beta);
                
                //If it is out of monotonicity, adjust to mono
                if ( span > 3.0 ) {
                    double scale = 3.0/span;
                    tangents[i] = scale*alpha*slopes[i];
                    tangents[i+1] = scale*beta*slopes[i];
                }
            }
        }
    }

    @Override
    public void interpolate(double pos, double step, double[] dst, int off, int len) {
        //Determine starting point using binary search
        int min = 0,max = size-1;
        while(min <= max) {
            int i = (min+max)>>1;
            final double p = x[i];
            if(pos<p) max=i-1;
            else if(pos>p) min=i+1;
            else {
                min = i;
                break;
            }
        }

        // Moves min back to the knot at or before pos. With x = {0, 10, 20} and pos 15 the search
        // stops at min 2, so min becomes 1 and max 2.
        if( min < size && x[min] > pos ) {
            min--;
            if( min < 0 ) {
                min = 0;
                max = 0;
            }else {
                max = min+1;
            }
        }else {
            max = min+1;
        }

        final int end = off+len;

        if( max < size ) {
            double span = x[max] - x[min];
            for(;off < end;) {
                double t = (pos - x[min])/span;                

                //Cubic hermite basis
                double value = (y[min]*(1+2*t) + span*tangents[min]*t)*(1 - t)*(1 - t)
                            + (y[max]*(3-2*t) + span*tangents[max]*(t-1))*t*t;
                // Before the first knot, min and max are both 0 and span is zero, so the first y
                // is written instead.
                if( pos < x[min] ) value = y[min];

                dst[off++] = value;
                
                pos+=step;
                // Passing a knot advances max over every knot at or before pos, so a large step
                // skips whole segments. Past the last knot, the fill below takes over.
                if(x[max]<=pos) {
                    max++;
                    if(max>=size) break;
                    for(;max<size && x[max]<=pos;max++) ;
                    if(max>=size) break;

                    min = max-1;
                    span = x[max] - x[min];
                }
            }
        }

        if(off<end) {
            // Zero is used when there are no points.
            final double value = size<1?0:y[size-1];
            for(;off<end;) dst[off++] = value;
        }
    }
}
