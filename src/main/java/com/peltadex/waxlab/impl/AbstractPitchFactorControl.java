/*
 * Abstract double control for a pitch factor, limited to -10 through 10 by default, with static
 * helpers that write and read ranges as "min/max" text. setPitchRange replaces both bounds and
 * then calls adjustPitchValue, which pulls the current value back inside the new range. Listeners
 * are notified whether or not the value had to move.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.media.control.AbstractDoubleControl;
import com.peltadex.waxlab.PitchFactorControl;

public abstract class AbstractPitchFactorControl extends AbstractDoubleControl implements PitchFactorControl {

  //pitch ranges formatted as "min/max"
  private static final String[] COMMON_PITCH_RANGES = {
      formatPitchRange(92, 108),
      formatPitchRange(90, 110),
      formatPitchRange(84, 116),
      formatPitchRange(68, 132),
      formatPitchRange(50, 150),
      formatPitchRange(36, 164),
      formatPitchRange(0, 200),
      formatPitchRange(-100, 100),
      formatPitchRange(-200, 200),
  };

  /**
   * Default minimum pitch factor.
   */
  private static final double MIN_PITCH_FACTOR = -10.0;

  /**
   * Default maximum pitch factor.
   */
  private static final double MAX_PITCH_FACTOR = 10.0;

  public AbstractPitchFactorControl() {
    super();
    setMinimum(MIN_PITCH_FACTOR);
    setMaximum(MAX_PITCH_FACTOR);
  }

  public void setPitchRange(double pitchMin, double pitchMax) {
    setMinimum(pitchMin);
    setMaximum(pitchMax);
    adjustPitchValue();
  }

  /**
   * Clamps against the smaller and the larger bound, whichever is stored as the minimum, so a
   * range set as (10, -10) acts like (-10, 10); a value of 12 becomes 10.
   */
  protected void adjustPitchValue() {
    double value = getDouble();
    double pitchMin = getMinimum();
    double pitchMax = getMaximum();
    double min = Math.min(pitchMin, pitchMax);
    double max = Math.max(pitchMin, pitchMax);
    if (value < min) {
      value = min;
      setDouble(value);
    } else if (value > max) {
      value = max;
      setDouble(value);
    } else {
      // The value is already in range but the bounds may have changed, so a change event is still
      // fired.
      fireControlChanged();
    }
  }

  /**
   * Returns a copy so callers cannot alter the shared static table.
   */
  public static final String[] getCommonPitchRanges() {
    String[] arr = new String[COMMON_PITCH_RANGES.length];
    System.arraycopy(COMMON_PITCH_RANGES, 0, arr, 0, arr.length);
    return arr;
  }

  public static final String formatPitchRange(double pitchMin, double pitchMax) {
    //whole numbers are written without a trailing ".0"
    String sMin = "" + pitchMin;
    // For example 92.0 prints as "92.0" and becomes "92", and -100.0 becomes "-100", while 1.5
    // keeps its decimal.
    if (sMin.endsWith(".0")) {
      sMin = sMin.substring(0, sMin.length() - 2);
    }
    String sMax = "" + pitchMax;
    if (sMax.endsWith(".0")) {
      sMax = sMax.substring(0, sMax.length() - 2);
    }
    return sMin + "/" + sMax;
  }

  public static final double[] parsePitchRange(String range) throws NumberFormatException {
    if (range == null) {
      return null;
    }
    // Splits on the first slash, so "-100/100" yields {-100, 100}. A null range or one with no
    // slash returns null, and a side that is not a number throws NumberFormatException from
    // Double.parseDouble.
    int x = range.indexOf('/');
    if (x < 0) {
      return null;
    }
    String sMin = range.substring(0, x).trim();
    String sMax = range.substring(x + 1).trim();
    double pitchMin = Double.parseDouble(sMin);
    double pitchMax = Double.parseDouble(sMax);
    return new double[]{pitchMin, pitchMax};
  }

}
