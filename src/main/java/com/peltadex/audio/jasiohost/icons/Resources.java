/*
 * Holds classpath locations of the icon images for this package as string constants built from one
 * shared folder prefix.
 */
package com.peltadex.audio.jasiohost.icons;

/**
 * An aggregator for graphics resources.
 */
public class Resources {
    
    /**
     * The leading slash makes each path absolute on the classpath, so lookups do not depend on the
     * calling class's package.
     */
    private static final String PATH = "/com/peltadex/audio/jasiohost/icons/";
    public static final String ASIO_AUDIO_ICON16_PNG = PATH + "asio_audio_icon16.png";
    public static final String ASIO_DEST_ICON16_PNG = PATH + "asio_dest_icon16.png";
    public static final String ASIO_ICON16_ORANGE4_PNG = PATH + "asio_icon16_orange4.png";
    public static final String ASIO_SOURCE_ICON16_PNG = PATH + "asio_source_icon16.png";
    public static final String MISSING_ASIO_DEVICE_ICON16_PNG = PATH + "missing_asio_device_icon16.png";
    public static final String REFRESH_DEVICES_GIF = PATH + "refresh_devices.gif";
    
}
