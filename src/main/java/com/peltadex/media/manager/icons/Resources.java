/*
 * Holds classpath paths of the plugin's 16-pixel icons, built from one shared folder prefix.
 */
package com.peltadex.media.manager.icons;

public class Resources {

	private static final String PATH = "/com/peltadex/media/manager/icons/";
	
	 public static final String MIDI_MAPPING_ICON16_PNG = PATH + "midi_mapping_icon16.png";
	 public static final String PELTADEX_MEDIAMANAGER_ICON16_PNG = PATH + "peltadex_mediamanager_icon16.png";
}
