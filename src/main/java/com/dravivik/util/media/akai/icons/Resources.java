/*
 * Holds the classpath location of the AKAI sample icon, built from the icon directory path.
 */
package com.dravivik.util.media.akai.icons;

/**
 * Resource id's for icons.
 * 
 */

public class Resources {

    private static final String PATH = "/com/dravivik/util/media/akai/icons/";

    public static final String AKAI_SAMPLE_GIF = PATH + "akai_sample.gif";
}
