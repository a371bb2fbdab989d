/*
 * Plugin class whose constant is the MIDI plugin's identifier.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.Plugin;

public class MidiPlugin extends Plugin {

	public static final String MIDI_PLUGIN_ID = "com.dravivik.util.midi.plugin";

}
