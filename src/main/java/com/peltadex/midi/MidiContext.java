/*
 * Gives MIDI code access to the Studio it runs in.
 */
package com.peltadex.midi;

import com.peltadex.studio.Studio;

public interface MidiContext
{
  public Studio getStudio();
}
