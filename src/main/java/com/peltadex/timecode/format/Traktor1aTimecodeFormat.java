/*
 * Builds the Traktor V1A definition: a 23-bit register with taps 266304, its own seed and lengths,
 * all three switch flags on and the Traktor amplitude values. It passes this to LfsrTimecodeFormat
 * with priority 890.9 and a tooltip; the V1B and CD formats share the width, taps and flags.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

/**
 * Traktor LFSR Version 1a (Side A) Timecode Format.
 */
public class Traktor1aTimecodeFormat extends LfsrTimecodeFormat {
    /**
     * Traktor Version 1a (Side A).
     */
    public static class Definition extends LfsrTimecodeDefinition {
        public Definition() {
            setName("Traktor-V1A");
            setTitle("Traktor V1A (Side A)");
            setResolution(2000);
            setBits(23);
            setTaps(266304);
            setSeed(1796784);
            setLeadIn(3600.0);
            // At a resolution of 2000, 1,500,000 slots is 750 seconds; safe stops 20,000 slots
            // earlier.
            setLength(1500000);
            setSafe(1480000);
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
     * Create Traktor Version 1a (Side A) timecode format.
     */
    public Traktor1aTimecodeFormat() {
        super(new Definition());
        setPriority(890.9);
        setTooltip("Traktor Scratch timecode vinyl (Side A)");
    }
}
