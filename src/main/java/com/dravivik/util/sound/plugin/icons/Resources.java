/*
 * Holds classpath locations of the plugin's icon images as string constants, each built by
 * appending a file name to one shared package directory. A leading slash makes such a path
 * absolute from the classpath root when passed to Class.getResource, so lookup does not depend on
 * the calling class's package.
 */
package com.dravivik.util.sound.plugin.icons;

public class Resources {

	/**
	 * The trailing slash is required because each constant is a plain concatenation, for example
	 * PATH + "loop.gif" gives "/com/dravivik/util/sound/plugin/icons/loop.gif"; without it the
	 * directory and file names would run together.
	 */
	private static final String PATH = "/com/dravivik/util/sound/plugin/icons/";
	
	// icons
	public static final String ADVANCED_ICON16_GIF = PATH + "advanced_icon16.gif";
	public static final String AUDIO_ICON_GIF = PATH + "audio_icon.gif";
	public static final String BAD01_GIF = PATH + "bad01.gif";
	public static final String BAD02_GIF = PATH + "bad02.gif";
	public static final String BAD03_GIF = PATH + "bad03.gif";
	public static final String BEAT_ICON16_GIF = PATH + "beat_icon16.gif";
	public static final String BEAT_ICON24_GIF = PATH + "beat_icon24.gif";
	public static final String EVIL_ICON_GIF = PATH + "evil_icon.gif";
	public static final String FADER01_GIF = PATH + "fader01.gif";
	public static final String HALF_STAR_ICON_GIF = PATH + "half_star_icon.gif";
	public static final String LOOP_GIF = PATH + "loop.gif";
	public static final String LOOP2_GIF = PATH + "loop2.gif";
	public static final String LOOP3_GIF = PATH + "loop3.gif";
	/**
	 * Rollover entries pair with a base icon of the same stem, here LOOP3_GIF, for the hover
	 * state.
	 */
	public static final String LOOP3_ROLLOVER_GIF = PATH + "loop3_rollover.gif";
	/**
	 * This is the only PNG entry; the rest point to GIF files.
	 */
	public static final String MIDI_ICON16_PNG = PATH + "midi_icon16.png";
	public static final String NEXT_GIF = PATH + "next.gif";
	public static final String OPEN_GIF = PATH + "open.gif";
	public static final String PAUSE_GIF = PATH + "pause.gif";
	public static final String PAUSE_ROLLOVER_GIF = PATH + "pause_rollover.gif";
	public static final String PLAY_GIF = PATH + "play.gif";
	public static final String PLAY_ROLLOVER_GIF = PATH + "play_rollover.gif";
	public static final String PLAYLIST_OPEN_GIF = PATH + "playlist_open.gif";
	public static final String PLAYLIST_SAVE_GIF = PATH + "playlist_save.gif";
	public static final String PLAYMODE_SHUFFLE_GIF = PATH + "playmode_shuffle.gif";
	public static final String PLAYMODE_SHUFFLE_ROLLOVER_GIF = PATH + "playmode_shuffle_rollover.gif";
	public static final String PREVIOUS_GIF = PATH + "previous.gif";
	public static final String PUKE_ICON_GIF = PATH + "puke_icon.gif";
	public static final String RECYCLE_GIF = PATH + "recycle.gif";
	public static final String RUN_GIF = PATH + "run.gif";
	public static final String SONG_FORWARD_GIF = PATH + "song_forward.gif";
	public static final String SONG_NEXT_GIF = PATH + "song_next.gif";
	public static final String SONG_NEXT_ROLLOVER_GIF = PATH + "song_next_rollover.gif";
	public static final String SONG_PREV_GIF = PATH + "song_prev.gif";
	public static final String SONG_PREV_ROLLOVER_GIF = PATH + "song_prev_rollover.gif";
	public static final String SONG_REWIND_GIF = PATH + "song_rewind.gif";
	public static final String SOUND_GIF = PATH + "sound.gif";
	public static final String SOUND2_GIF = PATH + "sound2.gif";
	public static final String SOUND_FILES_GIF = PATH + "sound_files.gif";
	public static final String SOUND_PLAYLIST_GIF = PATH + "sound_playlist.gif";
	public static final String SOUND_PROJECT_GIF = PATH + "sound_project.gif";
	public static final String STAR_ICON_GIF = PATH + "star_icon.gif";
	public static final String STOP_PLAYBACK_GIF = PATH + "stop_playback.gif";
	public static final String STOP_PLAYBACK_ROLLOVER_GIF = PATH + "stop_playback_rollover.gif";
	public static final String TERMINATE_GIF = PATH + "terminate.gif";
	public static final String VOTEBAD_GIF = PATH + "votebad.gif";
	public static final String VOTENOT_GIF = PATH + "votenot.gif";
	/**
	 * File names must match the resource names exactly, since lookups inside a JAR are
	 * case-sensitive.
	 */
	public static final String VOTETOP_GIF = PATH + "votetop.gif";
}
