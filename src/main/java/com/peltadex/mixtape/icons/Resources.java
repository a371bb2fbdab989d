/*
 * Holds classpath resource paths for the two mixtape PNG icons, each built from one shared folder
 * prefix.
 */
package com.peltadex.mixtape.icons;

public class Resources {
	private static final String PATH = "/com/peltadex/mixtape/icons/";
	
	public static final String MIXTAPE_ICON16_PNG = Resources.PATH + "mixtape_icon16.png";
	public static final String MIXTAPE_ICON32_PNG = Resources.PATH + "mixtape_icon32.png";
}
