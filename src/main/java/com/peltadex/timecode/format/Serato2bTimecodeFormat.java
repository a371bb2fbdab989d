/*
 * Fills an LfsrTimecodeDefinition with the CV02 side B register width, taps, seed, lead-in,
 * lengths and amplitude values, and passes it to LfsrTimecodeFormat with a priority and a tooltip.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

/**
 * Serato LFSR CV02 (Side B) Timecode Format.
 */
public class Serato2bTimecodeFormat extends LfsrTimecodeFormat {
    /**
     * Serato CV02 (Side B).
     */
    public static class Definition extends LfsrTimecodeDefinition {
        /**
         * No switch flags are set here, so the definition's defaults apply.
         */
        public Definition() {
            setName("Serato-CV02B");
            setTitle("Serato CV02B (Side B)");
            setResolution(1000);
            setBits(20);
            setTaps(323800);
            setSeed(39173);
            setLeadIn(3600.0);
            setLength(922000);
            // Safe sits 5,000 slots short of the 922,000-slot length.
            setSafe(917000);
            setAmp(0.495);
            setAmp1(1.0);
            setAmp0(0.75);
            setAngle(0.0625);
            setRange(1.0);
        }
    }

    /**
     * Create Serato CV02 (Side B) timecode format.
     */
    public Serato2bTimecodeFormat() {
        super(new Definition());
        setPriority(900.8);
        setTooltip("Serato DJ timecode vinyl (Side B)");
    }
}
