/*
 * Reduces a sampled timecode signal to a sparse, offset-ordered list of (millisecond offset,
 * value) points that a cubic spline can rebuild within a peak absolute error limit. The first
 * phase records the signal's turning points, plus its first and last frames. The second phase
 * repeatedly fits the spline, scans every frame for the largest error and adds points where it is
 * too large. Points are staged by add() and merged into the sorted x/y arrays by apply(), which
 * must run before the interpolator is updated. cancel(), getProgress() and getPeakError() read or
 * write volatile fields, so they can be called from another thread while the analysis runs.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.Interpolator;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.TimecodeModelAnalyzer;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.model.TimecodeModel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeltaDexTimecodeModelAnalyzer implements TimecodeModelAnalyzer
{
    private static final Logger logger = Logger.getLogger(PeltaDexTimecodeModelAnalyzer.class.getName());

    private final TimecodeModel model;
    private final int maxPoints;
    private final double maxErrorRate;
    /**
     * peakError falls to the smallest per-pass maximum error seen, starting from MAX_VALUE.
     * maxPeakError starts at -1 and only rises when a pass is no better than the best so far;
     * getProgress() derives its fraction from both.
     */
    private volatile double peakError, maxPeakError;
    private volatile boolean cancel;

    /**
     * size counts the valid, offset-sorted entries of x and y; after apply() both arrays are
     * exactly that long.
     */
    private int size;
    private double[] x;
    private double[] y;

    /**
     * addCount counts the staged points in nx/ny that are not yet merged into x/y.
     */
    private int addCount;
    private double[] nx;
    private double[] ny;

    public PeltaDexTimecodeModelAnalyzer(TimecodeModel model, int maxPoints, double maxErrorRate)
    {
        if (maxErrorRate <= 0) {
            throw new IllegalArgumentException("Invalid maximum error rate: " + maxErrorRate);
        }
        if (maxPoints < 2) {
            throw new IllegalArgumentException("Invalid maximum points: " + maxPoints);
        }
        this.model = model;
        this.maxPoints = maxPoints;
        this.maxErrorRate = maxErrorRate;

        this.peakError = Double.MAX_VALUE;
        this.maxPeakError = -1.0;
        this.cancel = false;
        this.size = 0;
        // Initial capacity of 1000; apply() later replaces x and y with exact-size arrays, while
        // add() grows nx and ny.
        this.x = new double[1000];
        this.y = new double[x.length];
        this.nx = new double[x.length];
        this.ny = new double[x.length];
        this.addCount = 0;
    }

    @Override
    public synchronized WaxEditorItem analyzeTimecodeModel() throws IOException
    {
        float frameRate = model.getFrameRate();
        long frames = model.getFrameLength();
        if (frames < 1L) {
            return new DefaultWaxEditorItem(new DefaultScratchEditorModel());
        }
        // Blocks are one second of frames: at 30 fps, bufSize is 30 and millisPerFrame is about
        // 33.33.
        int bufSize = (int)frameRate;
        double[] b = new double[bufSize];
        double millisPerFrame = 1000.0 / frameRate;

        long p = 1L;
        double human = 1.0;
        Interpolator inter = new CubicSplineInterpolator(human);
        model.get(0L, b, 0, 1);
        add(0.0, b[0]);
        // A single-frame model yields an empty item; the point just staged is never merged.
        if (frames < 2L) {
            return new DefaultWaxEditorItem(new DefaultScratchEditorModel());
        }

        // track peaks...
        double mPeak = 0;
        long mPeakOfs = -1;
        boolean forward = true;
        long lastPointOfs = Long.MIN_VALUE;
        // A 10 ms spacing converted to frames: at 30 fps this truncates to 0, so any later turning
        // point qualifies; at 1000 fps it is 10 frames.
        long minPeakPointDist = (long)(10 / millisPerFrame);
        while (p < frames && !cancel) {
            // read next block...
            int n = (int)Math.min(bufSize, frames - p);
            model.get(p, b, 0, n);
            for (int i = 0; i < n; i++) {
                double m = b[i];
                // mPeak follows the signal in its current direction. When the direction reverses,
                // the extreme just passed is recorded. Equal samples change nothing, so a plateau
                // keeps its first frame.
                if (m > mPeak) {
                    // positive peak...
                    if (! forward) {
                        // negative slope to positive...
                        if (mPeakOfs >= 0 && mPeakOfs > lastPointOfs + minPeakPointDist) {
                            add(mPeakOfs * millisPerFrame, mPeak);
                            lastPointOfs = mPeakOfs;
                        }
                        forward = true;
                    }
                    mPeak = m;
                    mPeakOfs = p + i;
                } else if (m < mPeak) {
                    // negative peak...
                    if (forward) {
                        // positive slope to negative...
                        if (mPeakOfs >= 0 && mPeakOfs > lastPointOfs + minPeakPointDist) {
                            add(mPeakOfs * millisPerFrame, mPeak);
                            lastPointOfs = mPeakOfs;
                        }
                        forward = false;
                    }
                    mPeak = m;
                    mPeakOfs = p + i;
                }
            }
            p += n;
        }
        // The last frame is added so the spline covers the whole length.
        model.get(frames-1L, b, 0, 1);
        add((frames-1L) * millisPerFrame, b[0]);
        // Phase-one points were staged in increasing offset order, which the merge in apply()
        // relies on.
        apply();
        int np = size;
        int peakPoints = np;

        // phase 2: subdivide the largest errors (above a timing threshold) until the required error
        // rate is achieved or point count is reached.
        int maxPnts = maxPoints;
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Timecode peak points: " + peakPoints);
        }
        double maxErr = maxErrorRate;
        // Error points found within one pass must be about a second apart: 30 frames at 30 fps.
        long minPeakErrorDist = (long)(1000 / millisPerFrame);
        double[] s = new double[bufSize];
        double prevPeakErr = Double.MAX_VALUE;
        long prevPeakErrPos = -1;
        double peakErr = -1.0;
        double peakErrVal;
        long peakErrPos;

        while (true) {
            // analyze...
            inter.update(x, y, size);
            p = 0;
            peakErr = 0;
            peakErrPos = -1;
            peakErrVal = 0.0;
            while (p < frames && !cancel) {
                // read next block...
                int n = (int)Math.min(bufSize, frames - p);
                model.get(p, b, 0, n);
                inter.interpolate(p * millisPerFrame, millisPerFrame, s, 0, n);
                for (int i = 0; i < n; i++) {
                    double err = Math.abs(b[i] - s[i]);
                    if (err > peakErr) {
                        // peakErr is a running maximum over the pass. When a new maximum appears
                        // more than minPeakErrorDist frames after the previous one, that previous
                        // one is staged as an extra point if it exceeds maxErr. This lets one pass
                        // add several points. A position of 0 is excluded because frame 0 is
                        // already a point.
                        if (peakErrPos + minPeakErrorDist < p + i && peakErr > maxErr && peakErrPos > 0L && np < maxPnts) {
                            add(peakErrPos * millisPerFrame, peakErrVal);
                            np++;
                            if (logger.isLoggable(Level.FINER)) {
                                logger.finer("errorPoint: pos=" + peakErrPos + ", peakErr="
                                             + peakErr + ", value=" + peakErrVal);
                            }
                        }
                        peakErr = err;
                        peakErrPos = p + i;
                        peakErrVal = b[i];
                    }
                }
                p += n;
            }
            // peakError keeps the best pass seen. Only a pass that fails to improve can raise
            // maxPeakError.
            if (peakErr < peakError) {
                peakError = peakErr;
            } else if (peakErr > maxPeakError) {
                maxPeakError = peakErr;
            }

            // add another point to fix the largest timecode peak error...
            if (!(peakErr > maxErr) || peakErrPos <= 0L || peakErrPos == prevPeakErrPos || np >= maxPnts || cancel) {
                apply();
                break;
            }
            add(peakErrPos * millisPerFrame, peakErrVal);
            np++;
            apply();
            prevPeakErr = peakErr;
            prevPeakErrPos = peakErrPos;
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("peakError: pos=" + peakErrPos + ", peakErr="
                             + peakErr + ", value=" + peakErrVal);
            }
        }
        // size counts every merged point, including those staged inside the scan.
        np = size;

        // update output model...
        if (cancel) {
            logger.info("Operation cancelled.");
        }
        if (peakErrPos == prevPeakErrPos && peakErrPos >= 0) {
            logger.warning("Same peak error position: " + peakErrPos);
        }
        if (logger.isLoggable(Level.FINE)) {
            if (! cancel) {
                logger.fine("Done: totalPoints=" + np + ", peakPoints=" + peakPoints + ", errorPoints="
                             + (np - peakPoints) + ", peakErr=" + peakErr + ", maxErr=" + maxErr
                             + ", prevErr=" + prevPeakErr);
            } else {
                logger.fine("Done: totalPoints=" + np + ", peakPoints=" + peakPoints + ", errorPoints="
                             + (np - peakPoints) + ", peakErr=" + prevPeakErr);
            }
        }

        // Point 0 is carried as the start value; the model gets the points from index 1, size-1 of
        // them, with values relative to the start value (as items hold them).
        double startValue = y[0];
        int num = size - 1;
        for (int i = 1; i < size; i++) {
            y[i] -= startValue;
        }
        DefaultScratchEditorModel sem = new DefaultScratchEditorModel(x, 1, y, 1, num);
        DefaultWaxEditorItem item = new DefaultWaxEditorItem(sem);
        item.setStartTime(0.0);
        item.setStartValue(startValue);

        // compute the model error rate to make sure it is in the ball park...
        if (logger.isLoggable(Level.FINE)) {
            // The model error rate needs another full pass over the frames, so it is computed only
            // when FINE logging is on.
            double overallErrorRate = computeModelErrorRate(sem, startValue, inter, model);
            logger.fine("Model error rate: " + (Math.round(overallErrorRate * 10000.0) / 10000.0)
                        + " timecode ms./frame");
            if (overallErrorRate > maxErr) {
                logger.warning("Unexpected model error rate: " + overallErrorRate + " > " + maxErr);
            }
        }

        return item;
    }

    @Override
    public void cancel()
    {
        cancel = true;
    }

    @Override
    public double getProgress()
    {
        // elapsed is how far the best pass error has dropped below the worst one that did not
        // improve; range is the distance from that worst error to the target rate.
        double elapsed = maxPeakError - peakError;
        if (elapsed <= 0.0) {
            return 0.0;
        }
        double range = maxPeakError - maxErrorRate;
        if (range <= 0.0) {
            return 1.0;
        }
        double p = elapsed / range;
        if (p <= 0.0) {
            p = 0.0;
        } else if (p >= 1.0) {
            p = 1.0;
        } else {
            // Raising the ratio to the 512th power keeps progress near zero until the ratio is
            // almost 1: 0.99 gives about 0.006, while 0.999 gives about 0.6.
            p = Math.pow(p, 512.0);
        }
        return p;
    }

    @Override
    public TimecodeModel getTimecodeModel()
    {
        return model;
    }

    @Override
    public double getMaxErrorRate()
    {
        return maxErrorRate;
    }

    @Override
    public int getMaxPointCount()
    {
        return maxPoints;
    }

    @Override
    public double getPeakError()
    {
        return peakError;
    }

    /**
     * Stages a point for apply(). The merge expects staged points in ascending offset order, which
     * both phases produce by scanning forward.
     */
    protected void add(double o, double v)
    {
        if (addCount >= nx.length) {
            // addCount equals the current capacity here, so the staging arrays double in size.
            double[] newX = new double[addCount * 2];
            System.arraycopy(nx, 0, newX, 0, addCount);
            nx = newX;
            double[] newY = new double[addCount * 2];
            System.arraycopy(ny, 0, newY, 0, addCount);
            ny = newY;
        }
        nx[addCount] = o;
        ny[addCount] = v;
        addCount++;
    }

    protected void apply()
    {
        if (addCount < 1) {
            return;
        }
        int newCount = size + addCount;
        double[] newX = new double[newCount];
        double[] newY = new double[newCount];
        int o = 0;
        int no = 0;
        int i;
        for (i = 0; i < newCount; i++) {
            // This is a two-way merge of sorted lists. On equal offsets the staged point goes
            // first, and both are kept. For example, x = [0, 100] with staged [50] becomes [0, 50,
            // 100].
            if (o >= size || (no < addCount && !(x[o] < nx[no]))) {
                newX[i] = nx[no];
                newY[i] = ny[no];
                no++;
            } else {
                newX[i] = x[o];
                newY[i] = y[o];
                o++;
            }
        }
        if (i != newCount) {
            throw new RuntimeException("Unexpected number of points: " + i + " != " + newCount);
        }
        x = newX;
        y = newY;
        size = newCount;
        addCount = 0;
    }

    /**
     * Rebuilds absolute points from the item's relative ones and returns the mean absolute error
     * per frame against the expected signal. The spline is refit inside the given interpolator,
     * replacing its earlier points.
     */
    protected double computeModelErrorRate(ScratchEditorModel model, double startValue, Interpolator inter, TimecodeModel expected) throws IOException
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("computeModelErrorRate: model=" + model + ", expected=" + expected);
        }

        // setup...
        int np = model.getTimecodePointCount();
        double[] x = new double[np + 1];
        double[] y = new double[np + 1];
        model.getTimecodePointOffsets(0, x, 1, np);
        model.getTimecodePointValues(0, y, 1, np);
        // Slot 0 is the start point at offset 0. Its value of 0 becomes startValue in the loop
        // below, like the other relative values.
        x[0] = 0.0;
        y[0] = 0.0;
        for (int i = 0; i <= np; i++) {
            y[i] += startValue;
        }
        inter.update(x, y, np + 1);

        // read and compare...
        float frameRate = expected.getFrameRate();
        // Only frames up to the last point's offset are compared, converted from milliseconds and
        // capped at the expected length.
        long frames = (long)(x[np] * frameRate / 1000);
        long expectedFrames = expected.getFrameLength();
        if (frames > expectedFrames) {
            frames = expectedFrames;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("comparing frames: " + frames + " of " + expectedFrames);
        }
        int bufSize = (int)frameRate;
        double[] b1 = new double[bufSize];
        double[] b2 = new double[bufSize];
        double mu = 1000.0 / frameRate;
        double err = 0.0;
        for (int p = 0; p < frames; ) {
            // read next block...
            int n = (int)Math.min(bufSize, frames - p);
            expected.get(p, b1, 0, n);
            inter.interpolate(p * mu, mu, b2, 0, n);
            for (int i = 0; i < n; i++) {
                err += Math.abs(b2[i] - b1[i]);
            }
            p += n;
        }
        // With zero compared frames, this division gives NaN.
        double errorRate = err / (double)frames;
        return errorRate;
    }
}
