/*
 * Holds absolute classpath paths for icon images kept in this package.
 */
package com.peltadex.sf2player.icons;

public class Resources {
	
	private static final String PATH = "/com/peltadex/sf2player/icons/";
	public static final String DRAVIVIK_SF2PLAYER_ICON16_PNG = PATH + "dravivik_sf2player_icon16.png";
	
}
