/*
 * Holds absolute, slash-led resource path strings for four template zip archives, each formed by
 * prefixing a file name with one shared package directory.
 */
package com.peltadex.studio.templates;

public class Resources {
	/**
	 * Ends with a slash so each constant below is a plain concatenation.
	 */
	private final static String PATH = "/com/peltadex/studio/templates/";
	
	public final static String AUDIOPLAYERJAVA_ZIP = PATH + "AudioPlayerJava.zip";
	public final static String AUDIOPLAYERASIO_ZIP = PATH + "AudioPlayerAsio.zip";
	public final static String AUDIOPLAYERASIOWITHMIDI_ZIP = PATH + "AudioPlayerAsioWithMidi.zip";
	public final static String AUDIOPLAYERJACK_ZIP = PATH + "AudioPlayerJack.zip";

}
