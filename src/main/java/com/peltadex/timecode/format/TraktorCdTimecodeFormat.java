/*
 * Defines the Traktor CD variant on the V1 vinyl settings, with the same register, taps, switch
 * flags and amplitudes. It uses seed 6560880 and the longest lengths of the three, and is passed
 * to LfsrTimecodeFormat with priority 890.1 and a tooltip.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

/**
 * Traktor LFSR CD timecode format.
 */
public class TraktorCdTimecodeFormat extends LfsrTimecodeFormat {
    /**
     * Traktor CD.
     */
    public static class Definition extends LfsrTimecodeDefinition {
        public Definition() {
            setName("Traktor-V1C");
            setTitle("Traktor V1C (CD)");
            setResolution(2000);
            setBits(23);
            setTaps(266304);
            setSeed(6560880);
            setLeadIn(3600.0);
            // 3,307,200 slots at 2000 per second is 1,653.6 seconds; safe stops 27,200 slots
            // earlier.
            setLength(3307200);
            setSafe(3280000);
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
     * Create Traktor CD timecode format.
     */
    public TraktorCdTimecodeFormat() {
        super(new Definition());
        setPriority(890.1);
        setTooltip("Traktor Scratch timecode CD");
    }
}
