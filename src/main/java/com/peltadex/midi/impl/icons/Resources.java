/*
 * Holds classpath resource paths for two icon images, each built by appending a file name to one
 * shared directory prefix.
 */
package com.peltadex.midi.impl.icons;

// ========================================================================
/**
 * Resource paths of the icons package.
 * 
 */
public class Resources {
	// ====================================================================

    // --------------------------------------------------------------------
	// static field(s)
    // --------------------------------------------------------------------

	private final static String PATH = 
			"/com/peltadex/midi/impl/icons/";
	
	/**
	 * Both parts are compile-time constants, so callers inline this value and must be recompiled
	 * when PATH changes.
	 */
	public static final String MIDI_DEST_ICON16_PNG = 
			Resources.PATH + "midi_dest_icon16.png";
	
	/**
	 * Shares the same directory prefix as the destination icon.
	 */
	public static final String MIDI_SOURCE_ICON16_PNG = 
			Resources.PATH + "midi_source_icon16.png";
}
