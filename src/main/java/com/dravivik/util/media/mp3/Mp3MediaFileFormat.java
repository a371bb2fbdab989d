package com.dravivik.util.media.mp3;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

/**
 * MediaFileFormat implementation for MP3. 
 */
public class Mp3MediaFileFormat extends AbstractFileFormat implements MediaFileFormat
{
  /**
   * Format name.
   */
  public static final String FORMAT_NAME = "MP3";

  /**
   * Default extension.
   */
  private static final String DEFAULT_FILE_EXTENSION = ".mp3";

  /**
   * Supported extensions.
   */
  private static final String[] SUPPORTED_FILE_EXTENSIONS = {
    DEFAULT_FILE_EXTENSION
  };

  /**
   * File format title.
   */
  private static final String FILE_FORMAT_TITLE = "MP3 Audio File";

  /**
   * Default icon for this format.
   */
  private static final String FILE_FORMAT_ICON = "/com/dravivik/util/media/mp3/icons/mp3_format.gif";

  /** Instance. */
  private MediaScanner mediaScanner;

  /** Constructor. */
  public Mp3MediaFileFormat()
  {
    super(FORMAT_NAME);
    // Runs from the constructor, so an override runs before a subclass's own field initializers.
    initMediaFileFormat();
  }

  /**
   * Initialize shared properties of all MP3 file formats.
   * Override this if for some reasons you can't use this set of parameters.
   */
  protected void initMediaFileFormat()
  {
    setFormatTitle(FILE_FORMAT_TITLE);
    setDefaultFormatIcon(Tools.getIcon(getClass(), FILE_FORMAT_ICON));
    setDefaultExtension(DEFAULT_FILE_EXTENSION);
    setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);
  }

  /** @see MediaFileFormat#getSupportedMediaFlags */
  public int getSupportedMediaFlags()
  {
    // The flag value is passed on as is to MediaFileFormat callers.
    return FLAG_AUDIO;
  }

  /**
   * Return scanner for MP3 format.
   * @return MediaScanner for MP3 format.
   */
  public MediaScanner getMediaScanner()
  {
    // Created on first request, then reused for the life of this format instance.
    if (mediaScanner == null)
    {
      mediaScanner = new Mp3MediaScanner();
    }

    return mediaScanner;
  }
}
