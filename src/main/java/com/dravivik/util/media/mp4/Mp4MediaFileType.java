/*
 * Exposes MP4 media as a file type backed by a new Mp4MediaFileFormat, which supplies its title,
 * extensions and header signature.
 */
package com.dravivik.util.media.mp4;

import com.dravivik.util.format.AbstractFileFormatFileType;

public class Mp4MediaFileType
    extends AbstractFileFormatFileType
{

  // =========================================================================
  // CONSTRUCTOR
  // =========================================================================

  public Mp4MediaFileType()
  {
    // Each instance builds its own format, so the format's lazily created media scanner is not
    // shared between instances.
    super(new Mp4MediaFileFormat());
  }

}
