package com.dravivik.util.media.mod.icons;

/**
 * Container class for all the PNG resources that are located with this 
 * package into the icons subfolder.
 * 
 */

public class Resources {
	
	// ------------------------------------------------------	
	// Static resource-definition
	// ------------------------------------------------------
	private static final String PATH = "/com/dravivik/util/media/mod/icons/";
	
	/**
	 * Absolute path with a leading slash, so the lookup starts at the classpath root rather than
	 * the caller's package.
	 */
	public static final String MOD_FORMAT_PNG = PATH + "mod_format.png";
	
}
