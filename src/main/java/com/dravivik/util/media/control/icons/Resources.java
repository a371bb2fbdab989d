package com.dravivik.util.media.control.icons;

/**
 * Represents a bundle of resources for the UI produced by this package.  Specify resources
 * as paths to load through the class's {@link Class#getResourceAsStream} method.
 */
public class Resources
{
    /**
     * The leading slash makes getResourceAsStream resolve from the classpath root instead of
     * relative to the calling class.
     */
    private static final String PATH = "/com/dravivik/util/media/control/icons/";
    
    public static final String BUTTON_SETTINGS_GIF = PATH + "button-settings.gif";
    
}
