/*
 * Holds classpath resource paths for the studio's icon images, each built by appending a file name
 * to one shared folder prefix. The leading slash makes every path absolute, so a Class.getResource
 * lookup resolves it from the classpath root and not relative to the calling class's package.
 * Nothing is loaded here; the class only supplies strings.
 */
package com.peltadex.studio.impl.icons;

public class Resources
{
  /**
   * The prefix must end with a slash because each constant appends a bare file name, e.g. PATH +
   * "peltadex_studio_save.gif" gives "/com/peltadex/studio/impl/icons/peltadex_studio_save.gif".
   */
  private static final String PATH
    = "/com/peltadex/studio/impl/icons/";
  
  /**
   * These are compile-time constants built from literals, so Java copies their values into the
   * classes that use them, and changing one needs those callers recompiled. Each file extension
   * here must match the real file's name.
   */
  public static final String 
    MISSING_PORT_ICON16_PNG = PATH + "missing_port_icon16.png";

  public static final String 
    PELTADEX_APPLY_ICON16_PNG = PATH + "peltadex_apply_icon16.png";
  
  public static final String 
    PELTADEX_DETAILS_ICON16_GIF = PATH + "peltadex_details_icon16.gif";

  public static final String 
    PELTADEX_DEVICE_ICON16_GIF = PATH + "peltadex_device_icon16.gif";

  public static final String 
    PELTADEX_LAYOUT_ICON16_GIF = PATH + "peltadex_layout_icon16.gif";

  public static final String 
    PELTADEX_STUDIO_CONNECT_NEXT_GIF 
      = PATH + "peltadex_studio_connect_next.gif";

  public static final String 
    PELTADEX_STUDIO_DEVICE_CONTROLS_PNG 
      = PATH + "peltadex_studio_device_controls.png";

  public static final String 
      PELTADEX_STUDIO_DEVICE_DISCONNECT_GIF 
          = PATH + "peltadex_studio_device_disconnect.gif";

  public static final String 
    PELTADEX_STUDIO_DEVICE_ENABLE_DISABLE_PNG 
      = PATH + "peltadex_studio_device_enable_disable.png";

  public static final String 
      PELTADEX_STUDIO_DEVICE_PROPS_PNG 
             = PATH + "peltadex_studio_device_props.png";

  public static final String 
      PELTADEX_STUDIO_DEVICE_VIEW_GIF 
          = PATH + "peltadex_studio_device_view.gif";

  public static final String 
      PELTADEX_STUDIO_ICON16_PNG 
          = PATH + "peltadex_studio_icon16.png";
  
  public static final String 
  	PELTADEX_STUDIO_OPEN_GIF 
  			= PATH + "peltadex_studio_open.gif";
  
  public static final String 
      PELTADEX_STUDIO_POWER_OFF_PNG 
               = PATH + "peltadex_studio_power_off.png";
  
  public static final String 
      PELTADEX_STUDIO_POWER_ON_PNG 
               = PATH + "peltadex_studio_power_on.png";
  
  public static final String 
  	PELTADEX_STUDIO_REMOVE_GIF 
    			= PATH + "peltadex_studio_remove.gif";
  
  public static final String 
    PELTADEX_STUDIO_SAVE_GIF 
        = PATH + "peltadex_studio_save.gif";

  public static final String 
    PELTADEX_STUDIO_SETTINGS_ICON16_GIF
          = PATH + "peltadex_studio_settings_icon16.gif";
  
}
