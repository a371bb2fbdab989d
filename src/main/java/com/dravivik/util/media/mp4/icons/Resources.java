/*
 * Holds classpath paths to MP4 icon resources, built from one shared folder prefix.
 */
package com.dravivik.util.media.mp4.icons;

public class Resources {
  private static final String PATH = "/com/dravivik/util/media/mp4/icons/";
  
  public static final String MP4_FORMAT_PNG = PATH + "mp4_format.png";
}
