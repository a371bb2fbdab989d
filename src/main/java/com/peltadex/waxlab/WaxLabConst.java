/*
 * Shared numeric constants: platter rotation periods in milliseconds for two speeds, and int codes
 * for sample encodings and channel layouts.
 */
package com.peltadex.waxlab;

public interface WaxLabConst {
    /**
     * 60000 ms divided by 33⅓ rotations gives 1800 ms per turn.
     */
    public final static double ROTATION_MILLIS_33RPM = 1800d;

    /**
     * 60000 ms divided by 45 gives about 1333.33 ms per turn, computed in double.
     */
    public final static double ROTATION_MILLIS_45RPM = 1000d * 60 / 45d;

    /**
     * Sample-type codes run from 1 to 5, so 0 is not one of them.
     */
    public final static int SAMPLE_TYPE_SIGNED_16 = 1;
    public final static int SAMPLE_TYPE_SIGNED_24 = 2;
    public final static int SAMPLE_TYPE_SIGNED_32 = 3;
    public final static int SAMPLE_TYPE_FLOAT_32 = 4;
    public final static int SAMPLE_TYPE_FLOAT_64 = 5;

    public final static int FRAME_TYPE_MONO = 1;
    public final static int FRAME_TYPE_STEREO = 2;
}
