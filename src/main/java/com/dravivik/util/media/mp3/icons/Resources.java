/*
 * Holds the classpath resource path of the MP3 format icon, built from one shared directory
 * prefix.
 */
package com.dravivik.util.media.mp3.icons;

public class Resources {
	private static final String PATH = "/com/dravivik/util/media/mp3/icons/";

	public static final String MP3_FORMAT_GIF = PATH + "mp3_format.gif";
}
