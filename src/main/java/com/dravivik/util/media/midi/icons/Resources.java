package com.dravivik.util.media.midi.icons;

/**
 * Resources for MIDI icons.
 */
public class Resources {

  /**
   * A leading slash makes this an absolute classpath path, independent of the loading class's
   * package.
   */
  private static final String PATH = "/com/dravivik/util/media/midi/icons/";
  
  /** Icon "MIDI file icon", 16x16. */
  public static final String MIDI_FILE_ICON16_PNG = PATH + "midi_file_icon16.png";
}
