/*
 * Holds classpath locations of the plugin's icon images, each built by joining a shared folder
 * path and a file name.
 */
package com.dravivik.util.midi.plugin.icons;

public class Resources
{
	private static final String PATH = "/com/dravivik/util/midi/plugin/icons/";
	
	public static final String MIDI_ICON16_PNG = PATH + "midi_icon16.png";		
	public static final String CLEAR_LOG_GIF = PATH + "clear_log.gif";
	public static final String LOCK_GIF = PATH + "lock.gif";
}
