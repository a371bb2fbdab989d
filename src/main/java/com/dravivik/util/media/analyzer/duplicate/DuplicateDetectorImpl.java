/*
 * Scores how alike two media entries are on a 0.0 to 1.0 scale, where 0.0 means the same and 1.0
 * means unrelated. The constructor reads the options once and decides which checks run: duration,
 * BPM, RMS, peak, peak-minus-RMS and zero crossings. compareMediaEntry runs the enabled checks in
 * a fixed order. Any check that finds missing data or a gap at or beyond its tolerance ends the
 * comparison at 1.0. Otherwise the result is the mean of the per-check scores. The protected
 * getters turn a missing audio entry into NaN or -1, which the checks then reject.
 */
package com.dravivik.util.media.analyzer.duplicate;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaEntry;

public class DuplicateDetectorImpl implements DuplicateDetector {

    /**
     * Kept only for getOptions; later setter calls on this object do not change the flags and
     * tolerances copied below.
     */
    private final DuplicateDetectorOptions options;

    private final double durationTolerance;
    private final boolean durationCheck;
    private final double bpmTolerance;
    private final boolean bpmCheck;
    private final double rmsTolerance;
    private final boolean rmsCheck;
    private final double peakTolerance;
    private final boolean peakCheck;
    private final double rmsPeakDiffTolerance;
    private final boolean rmsPeakDiffCheck;

    private final double zeroCrossingsTolerance;
    private final boolean zeroCrossingsCheck;

    /**
     * A check runs only when it is enabled and its tolerance is strictly positive, so a tolerance
     * of 0 or less switches the check off instead of rejecting every pair; a detector built with
     * defaults runs all six checks.
     */
    public DuplicateDetectorImpl(DuplicateDetectorOptions options) {
        this.options = options;

        durationTolerance = options.getDurationTolerance();
        durationCheck = durationTolerance > 0.0 && options.isDurationEnabled();

        bpmTolerance = options.getBpmTolerance();
        bpmCheck = bpmTolerance > 0.0 && options.isBpmEnabled();

        rmsTolerance = options.getRmsTolerance();
        rmsCheck = rmsTolerance > 0.0 && options.isRmsEnabled();

        peakTolerance = options.getPeakTolerance();
        peakCheck = peakTolerance > 0.0 && options.isPeakEnabled();

        rmsPeakDiffTolerance = options.getRmsPeakDiffTolerance();
        rmsPeakDiffCheck = rmsPeakDiffTolerance > 0.0 && options.isRmsPeakDiffEnabled();

        zeroCrossingsTolerance = options.getZeroCrossingsTolerance();
        zeroCrossingsCheck = zeroCrossingsTolerance > 0.0 && options.isZeroCrossingsEnabled();
    }

    protected DuplicateDetectorOptions getOptions() {
        return options;
    }

    @Override
    public double compareMediaEntry(MediaEntry a, MediaEntry b) {
        Resource ares = a.getResource();
        Resource bres = b.getResource();
        // Two entries with equal non-null resources score 0.0 before any metric is read. Both a
        // and b must be non-null, since getResource is called on each.
        if (ares != null && bres != null && ares.equals(bres)) {
            return 0.0;
        }

        // result sums the per-check scores, each in [0, 1), and resultCount counts the checks that
        // ran; the final score is their mean.
        double result = 0.0;
        int resultCount = 0;

        if (durationCheck) {
            double va = a.getDuration();
            double vb = b.getDuration();
            // Written as a negated test so that a NaN duration also fails, because every
            // comparison with NaN is false.
            if (!(va >= 0.0 && vb >= 0.0)) {
                return 1.0;
            }

            // Duration uses an absolute gap scaled by the tolerance, not the relative diff used by
            // the other checks: 180 and 181 with tolerance 2.0 score 0.5, while 180 and 182 return
            // 1.0 because the gap must be strictly below the tolerance.
            double diff = Math.abs(va - vb);
            if (!(diff < durationTolerance)) {
                return 1.0;
            }

            result += (diff / durationTolerance);
            resultCount++;
        }
        if (bpmCheck) {
            double va = getBpm(a);
            double vb = getBpm(b);
            // Both BPMs must be positive, and the NaN that getBpm returns for a missing audio
            // entry fails this test too.
            if (!(va > 0.0 && vb > 0.0)) {
                return 1.0;
            }

            double diff = diff(va, vb, bpmTolerance);
            if (!(diff < 1.0)) {
                return 1.0;
            }

            result += diff;
            resultCount++;
        }
        if (rmsCheck) {
            double va = getRms(a);
            // RMS, peak and peak-minus-RMS have no sign guard of their own; NaN from a missing
            // value is mapped to 1.0 inside diff.
            double vb = getRms(b);

            double diff = diff(va, vb, rmsTolerance);
            if (!(diff < 1.0)) {
                return 1.0;
            }

            result += diff;
            resultCount++;
        }
        if (peakCheck) {
            double va = getPeak(a);
            double vb = getPeak(b);

            double diff = diff(va, vb, peakTolerance);
            if (!(diff < 1.0)) {
                return 1.0;
            }

            result += diff;
            resultCount++;
        }
        if (rmsPeakDiffCheck) {
            double va = getRmsPeakDiff(a);
            double vb = getRmsPeakDiff(b);

            double diff = diff(va, vb, rmsPeakDiffTolerance);
            if (!(diff < 1.0)) {
                return 1.0;
            }

            result += diff;
            resultCount++;
        }
        if (zeroCrossingsCheck) {
            double va = getZeroCrossings(a);
            double vb = getZeroCrossings(b);
            // Catches the -1 that getZeroCrossings returns for a missing audio entry, and also
            // rejects a count of zero.
            if (!(va > 0.0 && vb > 0.0)) {
                return 1.0;
            }

            double diff = diff(va, vb, zeroCrossingsTolerance);
            if (!(diff < 1.0)) {
                return 1.0;
            }

            result += diff;
            resultCount++;
        }

        // With no check enabled, entries with different resources always score as totally
        // different.
        if (resultCount < 1) {
            return 1.0;
        } else {
            return result / resultCount;
        }
    }

    /**
     * Returns a value between 0.0 and 1.0 which represents how different
     * the value of va and vb is according to the margin given by tolerance.
     * 0.0 means va and vb are equals. 1.0 means they are the most different as
     * possible according to the interval represented by tolerance.
     *
     * @param va        first value
     * @param vb        second value
     * @param tolerance positive value which represents how different can be
     *                  va and vb.
     *                  Smaller value means more precise, larger value means more loose
     *                  tolerance interval.
     * @return difference of va and vb where 0.0 is the same and 1.0 is totally
     *                  different relative to the tolerance margin
     */
    protected double diff(double va, double vb, double tolerance) {
        // NaN stands for a value the getters could not read, so it counts as the largest
        // difference.
        if (Double.isNaN(va) || Double.isNaN(vb)) {
            return 1.0;
        }

        // Relative gap |va - vb| / (va + vb): 120 and 121 give 1/241 ≈ 0.00415, which scores 0.415
        // with tolerance 0.01. If va + vb is 0, the result is NaN or infinite and falls through to
        // 1.0.
        double diff = Math.abs((va - vb) / (va + vb));
        // The diff >= 0.0 test also rejects NaN, which can come from 0/0.
        if (diff < tolerance && diff >= 0.0) {
            return diff / tolerance;
        } else {
            return 1.0;
        }
    }

    /**
     * Returns NaN when the entry or its audio entry is null so that the checks treat the value as
     * missing.
     */
    protected double getBpm(MediaEntry me) {
        if (me != null) {
            AudioEntry ae = me.getAudioEntry();
            if (ae != null) {
                return ae.getBpm();
            }
        }
        return Double.NaN;
    }

    protected double getRms(MediaEntry me) {
        if (me != null) {
            AudioEntry ae = me.getAudioEntry();
            if (ae != null) {
                return ae.getRms();
            }
        }
        return Double.NaN;
    }

    protected double getPeak(MediaEntry me) {
        if (me != null) {
            AudioEntry ae = me.getAudioEntry();
            if (ae != null) {
                return ae.getPeakRms();
            }
        }
        return Double.NaN;
    }

    protected double getRmsPeakDiff(MediaEntry me) {
        if (me != null) {
            AudioEntry ae = me.getAudioEntry();
            if (ae != null) {
                double rms = ae.getRms();
                double peak = ae.getPeakRms();
                // The difference is only taken when both values are non-negative; otherwise NaN
                // marks it as missing.
                if (rms >= 0.0 && peak >= 0.0) {
                    return peak - rms;
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Returns a long, with -1 as the marker for no audio entry, because a long cannot hold NaN.
     */
    protected long getZeroCrossings(MediaEntry me) {
        if (me != null) {
            AudioEntry ae = me.getAudioEntry();
            if (ae != null) {
                return ae.getZeroCrossings();
            }
        }
        return -1;
    }

}
