/*
 * Builds constant resource path strings for icon images from one shared folder prefix.
 */
package com.dravivik.util.media.flac.icons;

public class Resources {
	
	/**
	 * Ends with a slash so that appended file names form a valid path.
	 */
	private static final String PATH = "/com/dravivik/util/media/flac/icons/";
	
	public static final String FLAC_FORMAT_PNG = PATH + "flac_format.png";

}
