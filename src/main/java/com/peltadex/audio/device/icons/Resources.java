/*
 * Holds string constants naming icon image files, each formed by prefixing a file name with one
 * shared package directory path.
 */
package com.peltadex.audio.device.icons;

public class Resources {

    /**
     * The trailing slash lets each file name be appended directly, e.g. giving
     * /com/peltadex/audio/device/icons/audio_source_icon16.png.
     */
    private static final String PATH = "/com/peltadex/audio/device/icons/";

    public static final String AUDIO_SOURCE_ICON16_PNG = PATH + "audio_source_icon16.png";
    public static final String AUDIO_TARGET_ICON16_PNG = PATH + "audio_target_icon16.png";
    public static final String MISSING_AUDIO_DEVICE_ICON16_PNG = PATH + "missing_audio_device_icon16.png";
    public static final String REFRESH_AUDIO_DEVICES_ICON16_GIF = PATH + "refresh_audio_devices_icon16.gif";
    public static final String SHOW_CONTROL_PANEL_ICON16_GIF = PATH + "show_control_panel_icon16.gif";
}
