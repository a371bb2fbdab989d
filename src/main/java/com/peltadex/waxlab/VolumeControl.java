/*
 * A DoubleControl for volume whose named default factor is 1, the value TimecodeLineConfig uses
 * for its fader volumes.
 */
package com.peltadex.waxlab;

import com.dravivik.util.media.control.DoubleControl;

public interface VolumeControl extends DoubleControl {
    public final static double DEFAULT_VOLUME_FACTOR = 1;
}
