/*
 * Holds absolute classpath paths for the distribution's icons, banner, splash image and license
 * text, each formed by prefixing a file name with one shared directory.
 */
package com.peltadex.studio.dist.resources;

/**
 * distribution resource descriptor
 *
 */
public class Resources {

	/**
	 * The leading and trailing slashes make each constant an absolute classpath path and mean the
	 * file names need no separator of their own.
	 */
	private static final String PATH = "/com/peltadex/studio/dist/resources/";
	
	/**
	 * For example, PATH + "icon.ico" gives "/com/peltadex/studio/dist/resources/icon.ico".
	 */
	public static final String ICON_ICO = PATH + "icon.ico";
	public static final String ICON_PNG = PATH + "icon.png";
	public static final String ICON16_PNG = PATH + "icon16.png";
	public static final String ICON32_PNG = PATH + "icon32.png";
	public static final String BANNER_GIF = PATH + "banner.gif";
	public static final String SPLASH_PNG = PATH + "splash.png";
	public static final String LICENSE_TXT = PATH + "license.txt";
	
	public static final String WAXLAB_ICON16_JPG = PATH + "waxlab_icon16.jpg";
	
	/**
	 * This 16-pixel PNG is the icon the plugin descriptor's studio perspective uses.
	 */
	public static final String PELTADEX_ICON16_PNG = PATH + "peltadex_icon16.png";
	public static final String PELTADEX_ICON32_PNG = PATH + "peltadex_icon32.png";
	public static final String PELTADEX_ICON32_ICO = PATH + "peltadex_icon32.ico";	
}
