/*
 * Builds icon image paths by joining one shared folder prefix with each file name.
 */
package com.dravivik.util.media.icons;

/**
 * Holds icons' paths.
 * 
 */
public class Resources {
	/**
	 * The trailing slash lets each file name be appended directly.
	 */
	private static final String PATH = "/com/dravivik/util/media/icons/";
	public static final String BUTTON_BROWSE_GIF = PATH + "button-browse.gif";
	public static final String BUTTON_SETTINGS_GIF = PATH + "button-settings.gif";
	public static final String PL_ITEM_GIF = PATH + "pl_item.gif";
}
