/*
 * Holds the resource paths of the audio player's GIF icons, each built by joining one shared
 * folder prefix to a file name.
 */
package com.peltadex.audio.player.icons;

public class Resources {

    /**
     * The trailing slash lets each file name be appended directly, so changing this prefix moves
     * every icon path at once.
     */
    private static final String PATH = "/com/peltadex/audio/player/icons/";
    public static final String PELTADEX_AUDIO_PLAYER_GIF = PATH + "peltadex_audio_player.gif";
    public static final String WMAP_PLAYMODE_SHUFFLE_GIF = PATH + "wmap_playmode_shuffle.gif";
    public static final String WMAP_PLAY_GIF = PATH + "wmap_play.gif";
    public static final String WMAP_PAUSE_GIF = PATH + "wmap_pause.gif";
    public static final String WMAP_STOP_GIF = PATH + "wmap_stop.gif";
    public static final String WMAP_SHUFFLE_GIF = PATH + "wmap_shuffle.gif";
    public static final String WMAP_SKIP_NEXT_GIF = PATH + "wmap_skip_next.gif";
    public static final String WMAP_SKIP_PREV_GIF = PATH + "wmap_skip_prev.gif";
}
