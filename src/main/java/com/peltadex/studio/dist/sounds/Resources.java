package com.peltadex.studio.dist.sounds;

/**
 * distribution sound resource descriptor
 *
 */
public class Resources {

	/**
	 * The leading slash makes this an absolute classpath path, and the trailing slash is needed
	 * for concatenation.
	 */
	private static final String PATH = "/com/peltadex/studio/dist/sounds/";	

	/**
	 * This resolves to "/com/peltadex/studio/dist/sounds/get_out_the_waxlab_002.mp3".
	 */
	public static final String GET_OUT_THE_WAXLAB_002_MP3 = PATH + "get_out_the_waxlab_002.mp3";
		
}
