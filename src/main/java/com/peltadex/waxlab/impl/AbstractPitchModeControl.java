/*
 * Abstract enum control whose values are four pitch mode names, with static helpers that step
 * through the names in a cycle and convert names to and from integer pitch mode codes. The cycle
 * follows array order (Normal, Custom, Deck, BPM), which differs from the code order: Normal 0,
 * Custom 1, BPM 2, Deck 3.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.media.control.AbstractEnumControl;
import com.peltadex.waxlab.PitchModeControl;

public abstract class AbstractPitchModeControl extends AbstractEnumControl implements PitchModeControl {
    private static final String[] PITCH_MODES = {
        "Normal",
        "Custom",
        "Deck",
        "BPM"
    };

    public AbstractPitchModeControl() {
        super();
        setValues(getPitchModes());
    }

    public static String[] getPitchModes() {
        String[] arr = new String[PITCH_MODES.length];
        System.arraycopy(PITCH_MODES, 0, arr, 0, arr.length);
        return arr;
    }

    /**
     * Wraps around, so the mode before "Normal" is "BPM"; a null or unknown value yields "Normal".
     */
    public static String getPrevPitchMode(Object value) {
        for (int i = 0; i < PITCH_MODES.length; i++) {
            if (PITCH_MODES[i].equals(value)) {
                return i > 0 ? PITCH_MODES[i - 1] : PITCH_MODES[PITCH_MODES.length - 1];
            }
        }
        return "Normal";
    }

    /**
     * After "BPM" comes "Normal", and a null or unknown value also yields "Normal".
     */
    public static String getNextPitchMode(Object value) {
        for (int i = 0; i < PITCH_MODES.length; i++) {
            if (PITCH_MODES[i].equals(value)) {
                return i < PITCH_MODES.length - 1 ? PITCH_MODES[i + 1] : PITCH_MODES[0];
            }
        }
        return "Normal";
    }

    /**
     * Matching ignores case, so "bpm" gives 2. Null or unknown names fall back to 1, the Custom
     * code, and getPitchModeString maps any unknown code back to "Custom" as well.
     */
    public static int getScratchPlayerPitchMode(String pitchMode) {
        if ("Normal".equalsIgnoreCase(pitchMode)) {
            return 0;
        } else if ("Custom".equalsIgnoreCase(pitchMode)) {
            return 1;
        } else if ("BPM".equalsIgnoreCase(pitchMode)) {
            return 2;
        } else if ("Deck".equalsIgnoreCase(pitchMode)) {
            return 3;
        }
        return 1;
    }

    public static String getPitchModeString(int scratchPlayerPitchMode) {
        switch (scratchPlayerPitchMode) {
            case 0:
                return "Normal";
            case 1:
                return "Custom";
            case 2:
                return "BPM";
            case 3:
                return "Deck";
            default:
                return "Custom";
        }
    }

    @Override
    public int getPitchMode() {
        return getPitchMode(getValue());
    }

    public int getPitchMode(Object v) {
        // String.valueOf turns null into "null", which then falls back to the Custom code.
        String modeName = String.valueOf(v);
        return getScratchPlayerPitchMode(modeName);
    }
}
