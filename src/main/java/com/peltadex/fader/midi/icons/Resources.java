/*
 * Builds classpath resource paths for icon images from one shared folder prefix.
 */
package com.peltadex.fader.midi.icons;

public class Resources {
    private static final String PATH = "/com/peltadex/fader/midi/icons/";
    /**
     * Resolves to the package folder path followed by the PNG file name.
     */
    public static final String SEARCH_ICON16_PNG = PATH + "search_icon16.png";
}
