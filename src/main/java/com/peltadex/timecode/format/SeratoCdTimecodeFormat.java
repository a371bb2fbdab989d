/*
 * Builds the CV01 CD definition (a 20-bit register with its own taps and seed, a lead-in, lengths
 * and amplitudes) and registers it through LfsrTimecodeFormat with priority 900.1 and a tooltip.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

/**
 * Serato LFSR CD Timecode Format.
 */
public class SeratoCdTimecodeFormat extends LfsrTimecodeFormat {
    /**
     * Serato CD.
     */
    public static class Definition extends LfsrTimecodeDefinition {
        /**
         * Switch flags are left at the definition's defaults.
         */
        public Definition() {
            setName("Serato-CV01");
            setTitle("Serato CV01 (CD)");
            setResolution(1000);
            setBits(20);
            setTaps(216404);
            setSeed(985911);
            setLeadIn(3600.0);
            setLength(903600);
            // Safe ends 3,800 slots before the 903,600-slot length.
            setSafe(899800);
            setAmp(0.495);
            setAmp1(1.0);
            setAmp0(0.75);
            setAngle(0.0625);
            setRange(1.0);
        }
    }

    /**
     * Create Serato CD timecode format.
     */
    public SeratoCdTimecodeFormat() {
        super(new Definition());
        setPriority(900.1);
        setTooltip("Serato DJ timecode CD");
    }
}
