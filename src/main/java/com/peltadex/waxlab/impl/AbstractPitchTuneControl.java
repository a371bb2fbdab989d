/*
 * Abstract double control for a pitch tune value that its constructor limits to -1 through 1; it
 * adds nothing beyond those bounds.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.media.control.AbstractDoubleControl;
import com.peltadex.waxlab.PitchTuneControl;

public abstract class AbstractPitchTuneControl extends AbstractDoubleControl implements PitchTuneControl {
  /**
   * Minimum pitch tune value.
   */
  private static final double MIN_PITCH_TUNE = -1.0d;

  /**
   * Maximum pitch tune value.
   */
  private static final double MAX_PITCH_TUNE = 1.0d;

  public AbstractPitchTuneControl() {
    super();
    setMinimum(MIN_PITCH_TUNE);
    setMaximum(MAX_PITCH_TUNE);
  }
}
