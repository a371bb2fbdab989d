/*
 * Describes one LFSR timecode format for the base class. The nested Definition fills an
 * LfsrTimecodeDefinition with the shared PeltaDex v1 constants plus this side's own seed and
 * length, and the constructor hands a fresh Definition to LfsrTimecodeFormat along with a priority
 * and a tooltip. main is a standalone tool: it builds an Lfsr from the definition's bits and taps,
 * steps it forward once per slot and prints the register value it reaches.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.impl.Lfsr;

/**
 * Wax Monster Version 1 (Side A) Timecode Format.
 */
public final class PeltaDex1aTimecodeFormat extends LfsrTimecodeFormat {
    /**
     * 96,000 slots per minute times 12 gives 1,152,000, the same count as the table length below.
     */
    protected static final int PELTADEX_TIMECODE_V1A_SLOT = PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_MINUTE * 12;  // 12 minutes

    /**
     * LfsrTable generates this many codes forward from the seed and throws if any code repeats; at
     * 1600 slots per second this spans 720 seconds.
     */
    protected static final int PELTADEX_TIMECODE_V1A_LENGTH = 1152000;
    protected static final int PELTADEX_TIMECODE_V1A_SEED = 12205789;

    /**
     * Wax Monster Version 1 (Side A).
     */
    public static class Definition extends LfsrTimecodeDefinition {
        public Definition() {
            setName("WaxMonster1a");
            setTitle("Wax Monster v1 (Side A)");
            setSwitchPhase(false);
            setSwitchPolarity(false);
            setSwitchPrimary(true);

            setResolution(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_RATE);
            setBits(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_BITS);
            setTaps(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_TAPS);
            setSeed(PELTADEX_TIMECODE_V1A_SEED);
            setLength(PELTADEX_TIMECODE_V1A_LENGTH);
            setSafe(getLength());

            setAmp(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_AMP);
            setAmp0(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_AMP0);
            setAmp1(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_AMP1);
            setAngle(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_ANGLE);
            setRange(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_RANGE);
        }
    }

    /**
     * Create Wax Monster Version 1 (Side A) timecode format.
     */
    public PeltaDex1aTimecodeFormat() {
        super(new Definition());
        setPriority(800.9);
        setTooltip("Wax Monster timecode vinyl (Side A)");
    }

    /**
     * Generate Wax Monster Version 1 (Side A) timecode value at a given slot.
     * @param args Command-line arguments.
     */
    public static void main(String[] args) {
        // The walk starts from 1, not from the side's seed.
        int i, seed = 1;
        int tc = seed;
        Definition def = new Definition();
        Lfsr lfsr = new Lfsr(def.getBits(), def.getTaps());

        int slot = PELTADEX_TIMECODE_V1A_SLOT;
        for (i = 0; i < slot; i++) {
            tc = lfsr.fwd(tc);
        }

        System.out.println("Timecode at slot #" + slot + " => 0x" + Integer.toHexString(tc));
    }
}
