/*
 * Holds classpath resource paths for the AIFF icons, each built by appending a file name to one
 * shared folder prefix.
 */
package com.dravivik.util.media.aiff.icons;

public class Resources
{
    private static final String PATH = "/com/dravivik/util/media/aiff/icons/";
    
    public static final String AIFF_FORMAT_PNG = PATH+"aiff_format.png";
}
