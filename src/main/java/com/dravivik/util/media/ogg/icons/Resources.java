/*
 * Holds classpath locations of this package's icon resources, all built from one shared folder
 * prefix.
 */
package com.dravivik.util.media.ogg.icons;

public class Resources {

	// CONSTANTS

	private static final String PATH = "/com/dravivik/util/media/ogg/icons/";

	public static final String OGG_FORMAT_PNG = PATH + "ogg_format.png";

}
