/*
 * Gathers absolute classpath paths to icon images as string constants, each built by prefixing one
 * shared package directory to a file name, so code elsewhere can refer to an icon by a field
 * instead of a literal path.
 */
package com.peltadex.waxlab.dvs.icons;

/**
 * Holds strings leading to resource icon files.
 */
public class Resources {
	/**
	 * Both slashes matter: the leading one makes each path absolute when handed to
	 * Class.getResource, and the trailing one separates the directory from the file names appended
	 * below.
	 */
	private static final String PATH = "/com/peltadex/waxlab/dvs/icons/";	
	
	public static final String BEATJUMP_BACKWARD_ICON16_PNG = PATH + "beatjump_backward_icon16.png";
	public static final String BEATJUMP_DECREASE_ICON16_PNG = PATH + "beatjump_decrease_icon16.png";
	public static final String BEATJUMP_FORWARD_ICON16_PNG = PATH + "beatjump_forward_icon16.png";
	public static final String BEATJUMP_INCREASE_ICON16_PNG = PATH + "beatjump_increase_icon16.png";
	public static final String CENSOR_ICON16_PNG = PATH + "censor_icon16.png";
	/**
	 * Only this icon is a GIF; all the others are PNGs.
	 */
	public static final String CORNER_ICON16_GIF = PATH + "corner_icon16.gif";
	public static final String FULLSCREEN_ICON16_PNG = PATH + "fullscreen_icon16.png";
	/**
	 * These three sizes put a hyphen before the size, unlike the other icons, and must match the
	 * file names exactly.
	 */
	public static final String GOOFY_COLOR_ICON_16_PNG = PATH + "goofy_color_icon-16.png";
	public static final String GOOFY_COLOR_ICON_24_PNG = PATH + "goofy_color_icon-24.png";
	public static final String GOOFY_COLOR_ICON_32_PNG = PATH + "goofy_color_icon-32.png";
	public static final String GOOFY_ICON16_PNG = PATH + "goofy_icon16.png";
	public static final String INSTANT_DOUBLE_ICON16_PNG = PATH + "instant_double_icon16.png";
	public static final String LAYOUT_HORIZONTAL_ICON16_PNG = PATH + "layout_horizontal_icon16.png";
	public static final String LAYOUT_VERTICAL_ICON16_PNG = PATH + "layout_vertical_icon16.png";
	public static final String SLICER_DECREASE_ICON16_PNG = PATH + "slicer_decrease_icon16.png";
	public static final String SLICER_INCREASE_ICON16_PNG = PATH + "slicer_increase_icon16.png";
	public static final String SLICER_LOOP_ICON16_PNG = PATH + "slicer_loop_icon16.png";
	public static final String SLICER_START_ICON16_PNG = PATH + "slicer_start_icon16.png";
	public static final String SLICER_STOP_ICON16_PNG = PATH + "slicer_stop_icon16.png";
	public static final String SLIP_MODE_ICON16_PNG = PATH + "slip_mode_icon16.png";
	public static final String WINDOWED_ICON16_PNG = PATH + "windowed_icon16.png";
}
