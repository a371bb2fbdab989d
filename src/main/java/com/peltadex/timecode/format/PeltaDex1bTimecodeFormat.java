/*
 * Describes side B of the PeltaDex v1 family. Definition shares every constant with side A except
 * the seed, and the constructor gives the format priority 800.8 and its own tooltip. main builds
 * an Lfsr from the definition's bits and taps, starts at 1 rather than at the seed, applies one
 * forward step per slot and prints the hex value it lands on.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.impl.Lfsr;

/**
 * Wax Monster Version 1 (Side B) Timecode Format.
 */
public final class PeltaDex1bTimecodeFormat extends LfsrTimecodeFormat {
    /**
     * 96,000 slots per minute times 24 gives 2,304,000 steps, twice the table length below.
     */
    protected static final int PELTADEX_TIMECODE_V1B_SLOT = PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_MINUTE * 24;  // 24 minutes

    protected static final int PELTADEX_TIMECODE_V1B_LENGTH = 1152000;
    /**
     * This is the only definition value that differs from side A, so both sides walk the same taps
     * from different starting codes.
     */
    protected static final int PELTADEX_TIMECODE_V1B_SEED = 3203298;

    /**
     * Wax Monster Version 1 (Side B).
     */
    public static class Definition extends LfsrTimecodeDefinition {
        public Definition() {
            setName("WaxMonster1b");
            setTitle("Wax Monster v1 (Side B)");
            setSwitchPhase(false);
            setSwitchPolarity(false);
            setSwitchPrimary(true);

            setResolution(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_RATE);
            setBits(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_BITS);
            setTaps(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_TAPS);
            setSeed(PELTADEX_TIMECODE_V1B_SEED);
            setLength(PELTADEX_TIMECODE_V1B_LENGTH);
            setSafe(getLength());

            setAmp(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_AMP);
            setAmp0(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_AMP0);
            setAmp1(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_AMP1);
            setAngle(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_ANGLE);
            setRange(PeltaDexTimecodeConst.PELTADEX_TIMECODE_V1_RANGE);
        }
    }

    /**
     * Create Wax Monster Version 1 (Side B) timecode format.
     */
    public PeltaDex1bTimecodeFormat() {
        super(new Definition());
        setPriority(800.8);
        setTooltip("Wax Monster timecode vinyl (Side B)");
    }

    /**
     * Generate Wax Monster Version 1 (Side B) timecode value at a given slot.
     * @param args Command-line arguments.
     */
    public static void main(String[] args) {
        int i, seed = 1;
        int tc = seed;
        Definition def = new Definition();
        Lfsr lfsr = new Lfsr(def.getBits(), def.getTaps());

        int slot = PELTADEX_TIMECODE_V1B_SLOT;
        // Each pass is one forward step, so 2,304,000 register updates run before the print.
        for (i = 0; i < slot; i++) {
            tc = lfsr.fwd(tc);
        }

        System.out.println("Timecode at slot #" + slot + " => 0x" + Integer.toHexString(tc));
    }
}
