/*
 * Abstract double control for a BPM value, limited to 1 through 250 by its constructor, plus a
 * table of fixed BPM constants. Every SYNC_BPM constant, from about 33.33 up to 200, lies inside
 * that range. DEFAULT_SYNC_BPM reuses the SYNC_BPM_133 entry rather than holding a value of its
 * own.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.media.control.AbstractDoubleControl;
import com.peltadex.waxlab.PitchBpmControl;

public abstract class AbstractPitchBpmControl extends AbstractDoubleControl implements PitchBpmControl {
    public static final double SYNC_BPM_33 = 33.333333333333336;

    public static final double SYNC_BPM_66 = 66.66666666666667;

    public static final double SYNC_BPM_76 = 76.19047619047619;

    public static final double SYNC_BPM_80 = 80.0;

    public static final double SYNC_BPM_88 = 88.88888888888889;

    public static final double SYNC_BPM_100 = 100.0;

    public static final double SYNC_BPM_106 = 106.66666666666667;

    public static final double SYNC_BPM_114 = 114.28571428571429;

    public static final double SYNC_BPM_118 = 118.51851851851852;

    public static final double SYNC_BPM_133 = 133.33333333333334;

    public static final double SYNC_BPM_152 = 152.38095238095238;

    public static final double SYNC_BPM_160 = 160.0;

    public static final double SYNC_BPM_177 = 177.77777777777777;

    public static final double SYNC_BPM_200 = 200.0;

    public static final double DEFAULT_SYNC_BPM = SYNC_BPM_133;

    public AbstractPitchBpmControl() {
        super();
        // The bounds are set once here, and a subclass can change them by calling these setters
        // again.
        setMinimum(1.0);
        setMaximum(250.0);
    }

}
