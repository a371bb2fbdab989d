/*
 * Classpath locations of the keyboard's icon images.
 */
package com.peltadex.midi.keyboard.icons;

public class Resources {

	/**
	 * A leading slash makes the paths absolute within the classpath.
	 */
	private static final String PATH = "/com/peltadex/midi/keyboard/icons/";

	public static final String PELTADEX_MIDI_KEYBOARD_ICON16_PNG = PATH + "peltadex_midi_keyboard_icon16.png";

}
