package com.dravivik.util.media.mp3;

import com.dravivik.util.format.AbstractFileFormatFileType;

/**
 * Media file type for MP3 audio format.
 */
public class Mp3MediaFileType extends AbstractFileFormatFileType
{
  /** Constructor. */
  public Mp3MediaFileType()
  {
    // Each instance wraps its own new Mp3MediaFileFormat.
    super(new Mp3MediaFileFormat());
  }
}
