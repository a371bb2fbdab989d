/*
 * Holds classpath paths to this package's icon images, each built by joining one shared directory
 * prefix with a file name.
 */
package com.peltadex.midi.common.icons;

/**
 * Place to store some common resources for this package
 *
 */
public class Resources
{
   /**
    * Both slashes matter: the leading one makes each path start at the root, and the trailing one
    * joins cleanly, e.g. PATH + "insert.gif" gives "/com/peltadex/midi/common/icons/insert.gif".
    */
   private static final String PATH = "/com/peltadex/midi/common/icons/";
   public static final String INSERT_GIF = PATH + "insert.gif";
   public static final String MAPPING_MOVE_DOWN_GIF = PATH + "mapping_move_down.gif";
   public static final String MAPPING_MOVE_UP_GIF = PATH + "mapping_move_up.gif";
   public static final String MIDI_MAPPING_ICON16_PNG = PATH + "midi_mapping_icon16.png";
   public static final String REMOVE_ICON16_GIF = PATH + "remove_icon16.gif";
   public static final String PELTADEX_MIDI_JOINER_ICON16_PNG = PATH + "peltadex_midi_joiner_icon16.png";
   public static final String PELTADEX_MIDI_MONITOR_ICON16_PNG = PATH + "peltadex_midi_monitor_icon16.png";
   
   
}
