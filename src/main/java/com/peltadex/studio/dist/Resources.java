package com.peltadex.studio.dist;

/**
 * distribution resource descriptor
 *
 */
public class Resources {

	/**
	 * The leading slash makes this an absolute classpath path, e.g.
	 * "/com/peltadex/studio/dist/distribution.properties".
	 */
	private static final String PATH = "/com/peltadex/studio/dist/";
	
	public static final String DISTRIBUTION_PROPERTIES = PATH + "distribution.properties";
	
}
