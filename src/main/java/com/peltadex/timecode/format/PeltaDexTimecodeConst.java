/*
 * Holds the register width, taps, rate and amplitude settings shared by both PeltaDex v1 sides.
 */
package com.peltadex.timecode.format;

class PeltaDexTimecodeConst {
    protected static final int PELTADEX_TIMECODE_V1_RATE = 1600;
    protected static final int PELTADEX_TIMECODE_V1_BITS = 24;
    protected static final int PELTADEX_TIMECODE_V1_TAPS = 0x800402;
    protected static final int PELTADEX_TIMECODE_V1_SEED = 1;
    /**
     * (1 << 24) - 1 = 16,777,215; each side sets its own shorter length instead.
     */
    protected static final int PELTADEX_TIMECODE_V1_LENGTH = (1 << PELTADEX_TIMECODE_V1_BITS) - 1;
    /**
     * 1600 × 60 = 96,000 slots, the unit that both sides' slot constants multiply.
     */
    protected static final int PELTADEX_TIMECODE_V1_MINUTE = PELTADEX_TIMECODE_V1_RATE * 60;

    protected static final double PELTADEX_TIMECODE_V1_AMP = 0.5;
    protected static final double PELTADEX_TIMECODE_V1_AMP0 = 0.75;
    protected static final double PELTADEX_TIMECODE_V1_AMP1 = 1.0;
    protected static final double PELTADEX_TIMECODE_V1_ANGLE = 0.0;
    protected static final double PELTADEX_TIMECODE_V1_RANGE = 0.25;
}
