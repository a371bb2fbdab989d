/*
 * Builds constant resource-path strings for icon images by joining one shared directory prefix
 * with each file name; the leading slash makes Class.getResource resolve them from the classpath
 * root.
 */
package com.peltadex.audio.common.icons;

public class Resources {

	/**
	 * Ends in a slash, so each constant is this prefix plus a bare file name; editing it moves
	 * every path.
	 */
	private static final String PATH = "/com/peltadex/audio/common/icons/";

	public static final String PELTADEX_AUDIO_DELAY_ICON16_PNG = PATH + "peltadex_audio_delay_icon16.png";
	public static final String PELTADEX_AUDIO_DITHER_ICON16_PNG = PATH + "peltadex_audio_dither_icon16.png";
	public static final String PELTADEX_AUDIO_MONITOR_ICON16_PNG = PATH + "peltadex_audio_monitor_icon16.png";
	public static final String PELTADEX_AUDIOFILE_SOURCE_ICON16_PNG = PATH + "peltadex_audiofile_source_icon16.png";
	/**
	 * The only entry naming a .gif file instead of a .png file.
	 */
	public static final String PELTADEX_MIXER_ICON16_GIF = PATH + "peltadex_mixer_icon16.gif";
	public static final String PELTADEX_RMS_METER_ICON16_PNG = PATH + "peltadex_rms_meter_icon16.png";
	public static final String PELTADEX_STEREO_JOINER_ICON16_PNG = PATH + "peltadex_stereo_joiner_icon16.png";
	public static final String PELTADEX_STEREO_SPLITTER_ICON16_PNG = PATH + "peltadex_stereo_splitter_icon16.png";
	public static final String PELTADEX_SWITCHBOX_ICON16_PNG = PATH + "peltadex_switchbox_icon16.png";

}
