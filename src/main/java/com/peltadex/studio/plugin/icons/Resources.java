/*
 * Holds classpath resource paths for the plugin's icon images, each built by prefixing the shared
 * icons package directory to a file name.
 */
package com.peltadex.studio.plugin.icons;

public class Resources {
	private static final String PATH = "/com/peltadex/studio/plugin/icons/";
	
	public static final String FILE_EXPLORER_GIF = PATH + "file_explorer.gif";
	public static final String PELTADEX_ICON16_PNG = PATH + "peltadex_icon16.png";
	public static final String PELTADEX_NEW_ICON16_GIF = PATH + "peltadex_new_icon16.gif";
	public static final String PELTADEX_OPEN_ICON16_GIF = PATH + "peltadex_open_icon16.gif";
	public static final String PELTADEX_SAVE_ICON16_GIF = PATH + "peltadex_save_icon16.gif";
}
