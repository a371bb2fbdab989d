/*
 * Mutable holder for advanced search criteria: an optional regex, a set of accepted formats and
 * min/max pairs for duration, bpm, RMS, peak RMS and frame rate. AdvancedMediaFilter reads the
 * formats and bounds once, in its constructor, so changing a bound here later does not affect a
 * filter already built.
 */
package com.dravivik.util.media.manager;

import java.util.Set;

public class AdvancedSearchOptions {
    /**
     * Not read by AdvancedMediaFilter; the getter and setter only store it.
     */
    private String   regex        = null;
    /**
     * Null means any format is allowed; the Set is handed out by reference, not copied.
     */
    private Set      formats      = null;
    /**
     * Every bound defaults to NaN, which AdvancedMediaFilter treats as no limit because its checks
     * run only for values of zero or more; a negative value switches a bound off the same way.
     */
    private double   minDuration  = Double.NaN;
    private double   maxDuration  = Double.NaN;
    private double   minBpm       = Double.NaN;
    private double   maxBpm       = Double.NaN;
    private double   minRms       = Double.NaN;
    private double   maxRms       = Double.NaN;
    private double   minPeakRms   = Double.NaN;
    private double   maxPeakRms   = Double.NaN;
    private double   minFrameRate = Double.NaN;
    private double   maxFrameRate = Double.NaN;



    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public double getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(double minDuration) {
        this.minDuration = minDuration;
    }

    public double getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    public double getMinBpm() {
        return minBpm;
    }

    public void setMinBpm(double minBpm) {
        this.minBpm = minBpm;
    }

    public double getMaxBpm() {
        return maxBpm;
    }

    public void setMaxBpm(double maxBpm) {
        this.maxBpm = maxBpm;
    }

    public double getMinRms() {
        return minRms;
    }

    public void setMinRms(double minRms) {
        this.minRms = minRms;
    }

    public double getMaxRms() {
        return maxRms;
    }

    public void setMaxRms(double maxRms) {
        this.maxRms = maxRms;
    }

    public double getMinPeakRms() {
        return minPeakRms;
    }

    public void setMinPeakRms(double minPeakRms) {
        this.minPeakRms = minPeakRms;
    }

    public double getMaxPeakRms() {
        return maxPeakRms;
    }

    public void setMaxPeakRms(double maxPeakRms) {
        this.maxPeakRms = maxPeakRms;
    }

    public double getMinFrameRate() {
        return minFrameRate;
    }

    public void setMinFrameRate(double minFrameRate) {
        this.minFrameRate = minFrameRate;
    }

    public double getMaxFrameRate() {
        return maxFrameRate;
    }

    public void setMaxFrameRate(double maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    public Set getFormats() {
        return formats;
    }

    public void setFormats(Set formats) {
        this.formats = formats;
    }

}
