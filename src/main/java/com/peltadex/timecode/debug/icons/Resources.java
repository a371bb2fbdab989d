/*
 * Holds the classpath resource paths for the status GIFs and PNG icons, each built by appending a
 * file name to one shared package directory.
 */
package com.peltadex.timecode.debug.icons;

public class Resources                 
{              
  /**
   * The leading slash makes this an absolute path, so Class.getResource resolves it from the
   * classpath root.
   */
  private static final String PATH = "/com/peltadex/timecode/debug/icons/";  
    
  /**
   * These are compile-time constants, so other classes inline them.
   */
  public final static String TIMECODE_STATUS_ERROR_GIF = PATH + "timecode_status_error.gif";
  public final static String TIMECODE_STATUS_OKAY_GIF = PATH + "timecode_status_okay.gif";
  public final static String TIMECODE_STATUS_WAIT_GIF = PATH + "timecode_status_wait.gif";
  public final static String TIMECODE_STATUS_WARN_GIF = PATH + "timecode_status_warn.gif";
  public final static String TIMECODE_VALIDATOR_ICON16_PNG = PATH + "timecode_validator_icon16.png";
  public final static String TIMECODE_GENERATOR_ICON16_PNG = PATH + "timecode_generator_icon16.png";
  public final static String TIMECODE_MONITOR_ICON16_PNG = PATH + "timecode_monitor_icon16.png";

}
