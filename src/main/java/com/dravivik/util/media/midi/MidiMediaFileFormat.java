/*
 * Describes the MIDI file format to the format framework. The constructor passes the format name
 * up, then fills in title, icon, extensions and a header signature, so a file is recognized either
 * by its ".mid" extension or by the bytes "MThd" at offset 0. As a media format it reports audio
 * content and hands out a MidiMediaScanner for reading a file's details.
 */
package com.dravivik.util.media.midi;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.midi.icons.Resources;

/**
 * MIDI Media file format.
 */
public class MidiMediaFileFormat extends AbstractFileFormat implements MediaFileFormat {
  
  /** MIDI format name. */
  public static final String FORMAT_NAME = "MIDI";
  
  private static final String FILE_EXTENSION_MID = ".mid";
  
  private static final String DEFAULT_FILE_EXTENSION = FILE_EXTENSION_MID;
  
  private static final String[] SUPPORTED_FILE_EXTENSIONS = {FILE_EXTENSION_MID};
  
  private static final String FILE_FORMAT_TITLE = "MIDI File";
  
  private MediaScanner mediaScanner;
  
  
  /** Creates MidiMediaFileFormat. */
  public MidiMediaFileFormat() {
    super(FORMAT_NAME);
    // Called from the constructor, so an override in a subclass runs before that subclass's own
    // field initializers.
    initMediaFileFormat();
  }
  
  
  /** Sets title, icon, extensions and the "MThd" header signature. */
  protected void initMediaFileFormat() {
    setFormatTitle(FILE_FORMAT_TITLE);
    setDefaultFormatIcon(Tools.getIcon(getClass(),
        Resources.MIDI_FILE_ICON16_PNG));
    setDefaultExtension(DEFAULT_FILE_EXTENSION);
    setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);
    FileFormatSignature midiFileSignature = new SimpleFileFormatSignature("MIDI Header", this, 0, "MThd".getBytes());
    setSupportedSignatures(new FileFormatSignature[]{
        midiFileSignature,
    });
  }

  /** {@inheritDoc} */
  @Override
  public int getSupportedMediaFlags() {
    return FLAG_AUDIO;
  }

  /** {@inheritDoc} */
  @Override
  public MediaScanner getMediaScanner() {
    // The scanner is made on the first call, and the same instance is returned afterwards.
    if (mediaScanner == null) {
      mediaScanner = new MidiMediaScanner();
    }
    return mediaScanner;
  }
}
