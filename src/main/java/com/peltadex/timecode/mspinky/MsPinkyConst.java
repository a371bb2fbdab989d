package com.peltadex.timecode.mspinky;

/**
 * <p>
 * Constants used by the MsPinky Timecode Format.
 * </p>
 */
public interface MsPinkyConst {

    /** Pinky factor. */
    double PINKY_FACTOR = 86.1328125;
    /** Pinky count. */
    int PINKY_COUNT = 32;

    /** Default cutoff sharpness. */
    double DEFAULT_CUTOFF_SHARPNESS = 2.0;
    /** Default power threshold. */
    double DEFAULT_POWER_THRESHOLD = -20.00;

    /**
     * Codes start at zero; Torq (4) sits between the 4th generation vinyl (3) and the 5th
     * generation CD (5).
     */
    int GENERATION_1_VINYL = 0;
    int GENERATION_2_VINYL = 1;
    int GENERATION_3_VINYL = 2;
    int GENERATION_4_VINYL = 3;
    int GENERATION_TORQ_VINYL = 4;
    int GENERATION_5_CD = 5;
    int GENERATION_REFLEX_VINYL = 6;
}
