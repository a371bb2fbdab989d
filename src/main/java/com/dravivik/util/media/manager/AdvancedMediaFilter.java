/*
 * Range and format filter over crate entries, built from an AdvancedSearchOptions snapshot whose
 * numeric bounds are copied into final fields at construction. accept pulls the media metadata and
 * its audio analysis from a MediaTableEntry, then applies each active check in turn and rejects on
 * the first failure. A bound is active only when it is zero or more, so the NaN defaults and
 * negative values switch it off; once a bound is active, a missing value counts as failing.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Filter;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;

import java.util.Set;

public class AdvancedMediaFilter implements Filter {
    /**
     * Held by reference, so changes to the options' Set after construction still affect this
     * filter; null means no format check.
     */
    private final Set          formats;
    private final double       minDuration;
    private final double       maxDuration;
    private final double       minBpm;
    private final double       maxBpm;
    private final double       minRms;
    private final double       maxRms;
    private final double       minPeakRms;
    private final double       maxPeakRms;
    private final double       minFrameRate;
    private final double       maxFrameRate;

    public AdvancedMediaFilter(AdvancedSearchOptions opt) {
        formats      = opt.getFormats();
        minDuration  = opt.getMinDuration();
        maxDuration  = opt.getMaxDuration();
        minBpm       = opt.getMinBpm();
        maxBpm       = opt.getMaxBpm();
        minRms       = opt.getMinRms();
        maxRms       = opt.getMaxRms();
        minPeakRms   = opt.getMinPeakRms();
        maxPeakRms   = opt.getMaxPeakRms();
        minFrameRate = opt.getMinFrameRate();
        maxFrameRate = opt.getMaxFrameRate();
    }

    public boolean accept(Object o) {
        MediaCrateEntry e  = (MediaCrateEntry)o;
        if (e == null) {
            return false;
        }

        // These stay null for entries that are not a MediaTableEntry, so such entries pass only
        // when no check is active.
        MediaTableEntry mce = null;
        MediaEntry      me  = null;
        AudioEntry      ae  = null;

        if (e instanceof MediaTableEntry) {
            mce  = (MediaTableEntry)e;
            me  = mce.getMediaEntry();
            if (me != null) {
                ae = me.getAudioEntry();
            }
        }

        // Filter by format.
        //
        if (formats != null) {
            if (me == null || !formats.contains(me.getFormat())) {
                return false;
            }
        }

        // Filter by duration.
        //
        double duration = me == null ? Double.NaN : me.getDuration();
        if (minDuration >= 0) {
            // The explicit NaN test is needed because any comparison with NaN is false; without it
            // an entry with no duration would slip past a set bound. Example: with minDuration 60
            // and duration NaN, the comparison gives false but isNaN gives true, so the entry is
            // rejected.
            if (duration < minDuration || Double.isNaN(duration)) {
                return false;
            }
        }
        if (maxDuration >= 0) {
            if (duration > maxDuration || Double.isNaN(duration)) {
                return false;
            }
        }

        // Filter by bpm.
        //
        double bpm = ae == null ? Double.NaN : ae.getBpm();
        // With minBpm 120 and maxBpm NaN, a bpm of 118 is rejected here, while 125 passes and the
        // NaN maximum skips the upper check.
        if (minBpm >= 0) {
            if (bpm < minBpm || Double.isNaN(bpm)) {
                return false;
            }
        }
        if (maxBpm >= 0) {
            if (bpm > maxBpm || Double.isNaN(bpm)) {
                return false;
            }
        }

        // RMS
        //
        double rms = ae == null ? Double.NaN : ae.getRms();
        if (minRms >= 0) {
            if (rms < minRms || Double.isNaN(rms)) {
                return false;
            }
        }
        if (maxRms >= 0) {
            if (rms > maxRms || Double.isNaN(rms)) {
                return false;
            }
        }

        // Peak RMS
        //
        double peakRms = ae == null ? Double.NaN : ae.getPeakRms();
        if (minPeakRms >= 0) {
            if (peakRms < minPeakRms || Double.isNaN(peakRms)) {
                return false;
            }
        }
        if (maxPeakRms >= 0) {
            if (peakRms > maxPeakRms || Double.isNaN(peakRms)) {
                return false;
            }
        }

        // Frame Rate
        //
        double frameRate = ae == null ? Double.NaN : ae.getFrameRate();
        if (minFrameRate >= 0) {
            if (frameRate < minFrameRate || Double.isNaN(frameRate)) {
                return false;
            }
        }
        if (maxFrameRate >= 0) {
            if (frameRate > maxFrameRate || Double.isNaN(frameRate)) {
                return false;
            }
        }

        return true;
    }
}
