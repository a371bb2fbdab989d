/*
 * Constant classpath locations of the icon images, each made by appending a file name to one
 * shared directory prefix.
 */
package com.peltadex.audio.jnajack.icons;

public class Resources {
    
    /**
     * The leading slash makes these paths resolve from the classpath root, not from a class's
     * package, when passed to Class.getResource.
     */
    private static final String PATH = "/com/peltadex/audio/jnajack/icons/";
    
    /**
     * Each constant is a compile-time constant expression, so the concatenation with PATH is done
     * at compile time.
     */
    public static final String JACK_AUDIO_ICON16_PNG = PATH + "jack_audio_icon16.png";
    public static final String JNAJACK_DEST_ICON16_PNG = PATH + "jnajack_dest_icon16.png";
    public static final String JNAJACK_ERROR_GIF = PATH + "jnajack_error.gif";
    public static final String JNAJACK_READY_GIF = PATH + "jnajack_ready.gif";
    public static final String JNAJACK_SOURCE_ICON16_PNG = PATH + "jnajack_source_icon16.png";
    public static final String REFRESH_JNAJACK_GIF = PATH + "refresh_jnajack.gif";
}
