/*
 * Abstract enum control over five scratch mode names, with static helpers that cycle through them
 * and convert names to and from integer timecode decoder mode codes. The cycle follows array order
 * starting at Absolute, while the codes run Internal 0, Relative 1, Absolute 2, Splatter 3,
 * Ultimate 4.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.media.control.AbstractEnumControl;
import com.peltadex.waxlab.ScratchModeControl;

public abstract class AbstractScratchModeControl extends AbstractEnumControl implements ScratchModeControl {

  private static final String[] SCRATCH_MODES = {
          "Absolute",
          "Relative",
          "Splatter",
          "Ultimate",
          "Internal",
  };

  public AbstractScratchModeControl() {
    super();
    setValues(getScratchModes());
  }

  public static String[] getScratchModes() {
    String[] arr = new String[SCRATCH_MODES.length];
    System.arraycopy(SCRATCH_MODES, 0, arr, 0, arr.length);
    return arr;
  }

  /**
   * By wrap-around, the mode before "Absolute" is "Internal"; null or unknown input yields
   * "Relative", as it does in getNextScratchMode.
   */
  public static String getPrevScratchMode(Object value) {
    for (int i = 0; i < SCRATCH_MODES.length; i++) {
      if (SCRATCH_MODES[i].equals(value)) {
        return i > 0 ? SCRATCH_MODES[i - 1] : SCRATCH_MODES[SCRATCH_MODES.length - 1];
      }
    }
    return "Relative";
  }

  public static String getNextScratchMode(Object value) {
    for (int i = 0; i < SCRATCH_MODES.length; i++) {
      if (SCRATCH_MODES[i].equals(value)) {
        return i < SCRATCH_MODES.length - 1 ? SCRATCH_MODES[i + 1] : SCRATCH_MODES[0];
      }
    }
    return "Relative";
  }

  /**
   * Matching is case-sensitive, unlike the pitch mode lookup, so "relative" returns -1.
   */
  public static int getTimecodeDecoderMode(String scratchModeString) {
    if ("Absolute".equals(scratchModeString)) {
      return 2;
    } else if ("Relative".equals(scratchModeString)) {
      return 1;
    } else if ("Splatter".equals(scratchModeString)) {
      return 3;
    } else if ("Ultimate".equals(scratchModeString)) {
      return 4;
    } else if ("Internal".equals(scratchModeString)) {
      return 0;
    } else {
      return -1;
    }
  }

  public static String getScratchModeString(int timecodeDecoderMode) {
    switch (timecodeDecoderMode) {
      case 0:
        return "Internal";
      case 1:
        return "Relative";
      case 2:
        return "Absolute";
      case 3:
        return "Splatter";
      case 4:
        return "Ultimate";
      // Any unknown code, including the -1 from a failed name lookup, maps to "Relative".
      default:
        return "Relative";
    }
  }
}
