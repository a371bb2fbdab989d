package com.dravivik.util.media.midi;

import com.dravivik.util.format.AbstractFileFormatFileType;

/**
 * MIDI Media file type.
 * 
 * @see MidiMediaFileFormat
 */
public class MidiMediaFileType extends AbstractFileFormatFileType {
  
  
  /** Creates MidiMediaFileType. */
  public MidiMediaFileType() {
    // Each file type wraps its own new format instance.
    super(new MidiMediaFileFormat());
  }
}
