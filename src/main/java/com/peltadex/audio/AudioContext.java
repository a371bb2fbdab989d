/*
 * Gives audio code access to the studio it belongs to.
 */
package com.peltadex.audio;

import com.peltadex.studio.Studio;

public interface AudioContext {
    public Studio getStudio ();
}
