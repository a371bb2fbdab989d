/*
 * Builds classpath-style paths for the MIDI input and output icon images.
 */
package com.peltadex.midi.icons;

public class Resources {

	/**
	 * Shared prefix ends in a slash so file names append directly.
	 */
	private static final String PATH = "/com/peltadex/midi/icons/";

	public static final String MIDI_INPUT_PNG = PATH + "midi_input.png";
	public static final String MIDI_OUTPUT_PNG = PATH + "midi_output.png";
}
