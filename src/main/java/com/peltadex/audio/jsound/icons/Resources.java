/*
 * Names the icon resources for the Java Sound device, each as a constant path made of one shared
 * package folder plus a file name; the device provider passes these paths to Tools.getIcon.
 */
package com.peltadex.audio.jsound.icons;

public class Resources {
    
    /**
     * The trailing slash lets each constant below append a bare file name.
     */
    private static final String PATH = "/com/peltadex/audio/jsound/icons/"; //$NON-NLS-1$ 
    
    public static final String JSOUND_AUDIO_ICON16_PNG = PATH + "jsound_audio_icon16.png"; //$NON-NLS-1$
    public static final String JSOUND_DEST_ICON16_PNG = PATH + "jsound_dest_icon16.png"; //$NON-NLS-1$
    public static final String JSOUND_SOURCE_ICON16_PNG = PATH + "jsound_source_icon16.png"; //$NON-NLS-1$
    public static final String MISSING_JSOUND_DEVICE_ICON16_PNG = PATH + "missing_jsound_device_icon16.png"; //$NON-NLS-1$
    public static final String REFRESH_DEVICES_GIF = PATH + "refresh_devices.gif"; //$NON-NLS-1$

}
