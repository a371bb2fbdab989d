/*
 * Holds absolute classpath paths to icon images, each built by prefixing a file name with this
 * package's resource folder.
 */
package com.peltadex.midi.jmidi.icons;

public class Resources {

    private static final String PATH = "/com/peltadex/midi/jmidi/icons/";
	public static final String MISSING_MIDI_DEVICE_ICON16_PNG = PATH + "missing_midi_device_icon16.png";
	public static final String REFRESH_DEVICES_GIF = PATH + "refresh_devices.gif";
	
}
