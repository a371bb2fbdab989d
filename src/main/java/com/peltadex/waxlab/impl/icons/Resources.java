/*
 * Holds the classpath names of the add-in's icon images as string constants. Each name joins the
 * shared package folder PATH with a file name, so every name starts with a slash, and moving the
 * folder needs only PATH to change. The images must be packed in that folder of the JAR for these
 * names to resolve.
 */
package com.peltadex.waxlab.impl.icons;

/** An utility class containing all the resources necessary to pack the add-in icons inside a JAR file. */
public class Resources {

	/** Path of all the icons. */
	private static final String PATH = "/com/peltadex/waxlab/impl/icons/";
	
	/* Icons. */
	public static final String ADVANCED_ICON16_GIF           = PATH + "advanced_icon16.gif";
	public static final String INFO_ICON16_GIF               = PATH + "info_icon16.gif";
	public static final String CORNER_ICON16_GIF             = PATH + "corner_icon16.gif";
	public static final String EXPORT_ICON16_GIF             = PATH + "export_icon16.gif";
	public static final String RECORDING_ICON16_GIF          = PATH + "recording_icon16.gif";
	/**
	 * The same image is offered in two files whose names differ only in the numeric suffix.
	 */
	public static final String WAX_STUDIO_ICON16_PNG         = PATH + "wax_studio_icon16.png";
	public static final String WAX_STUDIO_ICON32_PNG         = PATH + "wax_studio_icon32.png";
	/**
	 * Play, record and scratch each have one icon per disabled, enabled and active state, and the
	 * state is the only part of the name that varies.
	 */
	public static final String FEATURE_PLAY_DISABLED_ICON16_PNG    = PATH + "feature_play_disabled_icon16.png";
	public static final String FEATURE_PLAY_ENABLED_ICON16_PNG     = PATH + "feature_play_enabled_icon16.png";
	public static final String FEATURE_PLAY_ACTIVE_ICON16_PNG      = PATH + "feature_play_active_icon16.png";
	public static final String FEATURE_RECORD_DISABLED_ICON16_PNG  = PATH + "feature_record_disabled_icon16.png";
	public static final String FEATURE_RECORD_ENABLED_ICON16_PNG   = PATH + "feature_record_enabled_icon16.png";
	public static final String FEATURE_RECORD_ACTIVE_ICON16_PNG    = PATH + "feature_record_active_icon16.png";
	public static final String FEATURE_SCRATCH_DISABLED_ICON16_PNG = PATH + "feature_scratch_disabled_icon16.png";
	public static final String FEATURE_SCRATCH_ENABLED_ICON16_PNG  = PATH + "feature_scratch_enabled_icon16.png";
	public static final String FEATURE_SCRATCH_ACTIVE_ICON16_PNG   = PATH + "feature_scratch_active_icon16.png";
	public static final String REFRESH_DEVICES_GIF           = PATH + "refresh_devices.gif";
	public static final String SCRATCH_ANALYZER_ICON48_PNG   = PATH + "scratch_analyzer_icon48.png";
	public static final String MOVIE_GENERATOR_ICON48_PNG    = PATH + "movie_generator_icon48.png";
	public static final String WAX_WIZARD_PNG                = PATH + "wax_wizard.png";
	public static final String SCRATCH_MODE_WARN_GIF         = PATH + "scratch_mode_warn.gif";
}
