/*
 * Gives icon image classpath locations, built on one shared folder prefix.
 */
package com.dravivik.util.media.wave.icons;

public class Resources {
	private static final String PATH = "/com/dravivik/util/media/wave/icons/";
    public static final String WAV_FORMAT_GIF = PATH + "wav_format.gif";
}
