package com.peltadex.fader.midi;

import com.peltadex.fader.FaderConfig;
import com.peltadex.midi.MidiMapping;

/**
 * The MIDI fader configuration.
 */
public interface MidiFaderConfig extends FaderConfig
{
	/**
	 * @return The MIDI mapping of the fader or <code>null</code> if none.
	 */
	public MidiMapping getMidiMapping();
}
