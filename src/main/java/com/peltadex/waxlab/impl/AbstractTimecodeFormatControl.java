package com.peltadex.waxlab.impl;

import com.dravivik.util.media.control.AbstractEnumControl;
import com.peltadex.waxlab.TimecodeFormatControl;

/**
 * Abstract enum control for timecode formats that, unlike the other mode controls, installs no
 * value list of its own.
 */
public abstract class AbstractTimecodeFormatControl extends AbstractEnumControl implements TimecodeFormatControl {

  public AbstractTimecodeFormatControl() {
    super();
  }

}
