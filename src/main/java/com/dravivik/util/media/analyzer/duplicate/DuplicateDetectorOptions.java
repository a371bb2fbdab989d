/*
 * Holds the settings for duplicate detection: a score threshold, a flag for checking only the
 * selected entries, and an enabled flag plus tolerance for each of the six metrics. The fields
 * start at the defaults, and all checks are enabled. DuplicateDetectorImpl reads the flags and
 * tolerances once, in its constructor, so changes made afterwards only affect detectors created
 * later.
 */
package com.dravivik.util.media.analyzer.duplicate;

import java.io.Serializable;

public class DuplicateDetectorOptions implements Serializable, Cloneable {

    private static final long serialVersionUID = 2847612672167778747L;

    public static final double DEFAULT_THRESHOLD = 0.3;
    /**
     * The duration tolerance is an absolute gap in the entries' own duration units; the other
     * tolerances bound the relative gap |a - b| / (a + b).
     */
    public static final double DEFAULT_DURATION_TOLERANCE = 2.0;
    /**
     * A relative gap of 0.01 lets two values differ by just under 2% of their mean: 120 against
     * 122.4 gives 2.4/242.4 ≈ 0.0099, which passes.
     */
    public static final double DEFAULT_BPM_TOLERANCE = 0.01;
    public static final double DEFAULT_RMS_TOLERANCE = 0.05;

    public static final double DEFAULT_ZERO_CROSSINGS_TOLERANCE = 0.05;

    /**
     * Default checkSelectedOnly value is true.
     */
    private boolean checkSelectedOnly = true;

    private double threshold = DEFAULT_THRESHOLD;

    private boolean durationEnabled = true;
    private double durationTolerance = DEFAULT_DURATION_TOLERANCE;

    private boolean bpmEnabled = true;
    private double bpmTolerance = DEFAULT_BPM_TOLERANCE;

    private boolean rmsEnabled = true;
    private double rmsTolerance = DEFAULT_RMS_TOLERANCE;

    private boolean peakEnabled = true;
    /**
     * The peak and peak-minus-RMS checks reuse the RMS default tolerance.
     */
    private double peakTolerance = DEFAULT_RMS_TOLERANCE;

    private boolean rmsPeakDiffEnabled = true;
    private double rmsPeakDiffTolerance = DEFAULT_RMS_TOLERANCE;

    private boolean zeroCrossingsEnabled = true;
    private double zeroCrossingsTolerance = DEFAULT_ZERO_CROSSINGS_TOLERANCE;

    /**
     * Clones only direct primitive type value fields.
     *
     * @return a new DuplicateDetectorOptions object that is a shallow copy
     * @throws CloneNotSupportedException if this object doesn't implement
     *                                    Cloneable interface
     */
    public DuplicateDetectorOptions cloneDuplicateDetectorOptions() throws CloneNotSupportedException {
        // Every field is primitive, so this shallow copy is independent of the original. Because
        // the class implements Cloneable, Object.clone does not throw here.
        return (DuplicateDetectorOptions) super.clone();
    }

    public double getDurationTolerance() {
        return durationTolerance;
    }

    /**
     * No setter checks its value. Setting a tolerance to 0 or below switches that check off in
     * DuplicateDetectorImpl even when its enabled flag is true.
     */
    public void setDurationTolerance(double durationTolerance) {
        this.durationTolerance = durationTolerance;
    }

    public double getBpmTolerance() {
        return bpmTolerance;
    }

    public void setBpmTolerance(double bpmTolerance) {
        this.bpmTolerance = bpmTolerance;
    }

    public double getRmsTolerance() {
        return rmsTolerance;
    }

    public void setRmsTolerance(double rmsTolerance) {
        this.rmsTolerance = rmsTolerance;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public boolean isDurationEnabled() {
        return durationEnabled;
    }

    /**
     * Enabling alone is not enough; the matching tolerance must also be positive for the check to
     * run.
     */
    public void setDurationEnabled(boolean durationEnabled) {
        this.durationEnabled = durationEnabled;
    }

    public boolean isBpmEnabled() {
        return bpmEnabled;
    }

    public void setBpmEnabled(boolean bpmEnabled) {
        this.bpmEnabled = bpmEnabled;
    }

    public boolean isRmsEnabled() {
        return rmsEnabled;
    }

    public void setRmsEnabled(boolean rmsEnabled) {
        this.rmsEnabled = rmsEnabled;
    }

    public boolean isCheckSelectedOnly() {
        return checkSelectedOnly;
    }

    public void setCheckSelectedOnly(boolean checkSelectedOnly) {
        this.checkSelectedOnly = checkSelectedOnly;
    }

    public boolean isPeakEnabled() {
        return peakEnabled;
    }

    public void setPeakEnabled(boolean peakEnabled) {
        this.peakEnabled = peakEnabled;
    }

    public double getPeakTolerance() {
        return peakTolerance;
    }

    public void setPeakTolerance(double peakTolerance) {
        this.peakTolerance = peakTolerance;
    }

    public boolean isRmsPeakDiffEnabled() {
        return rmsPeakDiffEnabled;
    }

    public void setRmsPeakDiffEnabled(boolean rmsPeakDiffEnabled) {
        this.rmsPeakDiffEnabled = rmsPeakDiffEnabled;
    }

    public double getRmsPeakDiffTolerance() {
        return rmsPeakDiffTolerance;
    }

    public void setRmsPeakDiffTolerance(double rmsPeakDiffTolerance) {
        this.rmsPeakDiffTolerance = rmsPeakDiffTolerance;
    }

    public boolean isZeroCrossingsEnabled() {
        return zeroCrossingsEnabled;
    }

    public void setZeroCrossingsEnabled(boolean zeroCrossingsEnabled) {
        this.zeroCrossingsEnabled = zeroCrossingsEnabled;
    }

    public double getZeroCrossingsTolerance() {
        return zeroCrossingsTolerance;
    }

    public void setZeroCrossingsTolerance(double zeroCrossingsTolerance) {
        this.zeroCrossingsTolerance = zeroCrossingsTolerance;
    }

}
