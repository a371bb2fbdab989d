/*
 * Defines Traktor V1B with the same 23-bit register, taps, lead-in, switch flags and amplitudes as
 * V1A, but with seed 7100226 and longer lengths. It is handed to LfsrTimecodeFormat with priority
 * 890.8 and a tooltip.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

/**
 * Traktor LFSR Version 1b (Side B) Timecode Format.
 */
public class Traktor1bTimecodeFormat extends LfsrTimecodeFormat {
    /**
     * Traktor Version 1b (Side B).
     */
    public static class Definition extends LfsrTimecodeDefinition {
        public Definition() {
            setName("Traktor-V1B");
            setTitle("Traktor V1B (Side B)");
            setResolution(2000);
            setBits(23);
            setTaps(266304);
            // 7100226 fits within 23 bits, being below 2^23 = 8,388,608.
            setSeed(7100226);
            setLeadIn(3600.0);
            // 2,110,000 slots at a resolution of 2000 is 1,055 seconds; safe stops 20,000 slots
            // earlier.
            setLength(2110000);
            setSafe(2090000);
            setSwitchPrimary(true);
            setSwitchPolarity(true);
            setSwitchPhase(true);
            setAmp(0.545);
            setAmp1(1.0);
            setAmp0(0.795);
            setAngle(0.75);
            setRange(0.25);
        }
    }

    /**
     * Create Traktor Version 1b (Side B) timecode format.
     */
    public Traktor1bTimecodeFormat() {
        super(new Definition());
        setPriority(890.8);
        setTooltip("Traktor Scratch timecode vinyl (Side B)");
    }
}
