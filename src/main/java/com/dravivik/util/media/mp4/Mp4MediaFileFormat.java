package com.dravivik.util.media.mp4;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

/**
 * Describes the MP4 file format: its extensions, its header signature and a media scanner created
 * on demand.
 */
public class Mp4MediaFileFormat
    extends AbstractFileFormat
    implements MediaFileFormat
{

  // =========================================================================
  // CONSTANTS
  // =========================================================================

  /** The format name */
  public static final String FORMAT_NAME = "MP4";

  /**
   * Returned unchanged by getSupportedMediaFlags as the media-type bitmask.
   */
  private static final int SUPPORTED_MEDIA_FLAGS = 3;

  /**
   * The default extension is also the first entry of SUPPORTED_FILE_EXTENSIONS.
   */
  private static final String DEFAULT_FILE_EXTENSION = ".mp4";

  private static final String[] SUPPORTED_FILE_EXTENSIONS =
  { ".mp4", ".m4a", ".aac" };

  private static final String FILE_FORMAT_TITLE = "MP4 Media File";

  // =========================================================================
  // INSTANCE VARIABLES
  // =========================================================================

  private SimpleFileFormatSignature mp4FileSignature;

  private MediaScanner mediaScanner;

  // =========================================================================
  // CONSTRUCTOR
  // =========================================================================

  public Mp4MediaFileFormat()
  {
    // The superclass is set up first, so the setters called by initMediaFileFormat act on a
    // constructed base.
    super(FORMAT_NAME);
    initMediaFileFormat();
  }

  // =========================================================================
  // PRIVATE METHODS
  // =========================================================================

  protected void initMediaFileFormat()
  {

    // set general properties
    setFormatTitle(FILE_FORMAT_TITLE);
    setDefaultFormatIcon(Tools.getIcon(this.getClass(),
        "/com/dravivik/util/media/mp4/icons/mp4_format.png"));

    // set file extension properties
    setDefaultExtension(DEFAULT_FILE_EXTENSION);
    // Extensions include the leading dot, matching DEFAULT_FILE_EXTENSION.
    setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);

    // set file signature properties
    mp4FileSignature =
        new SimpleFileFormatSignature("MP4 Header", this, 4, new byte[]
        { 0x66, 0x74, 0x79, 0x70 });
    // The signature uses the same offset 4 and the same bytes as MP4_FTYP in Mp4AudioFileReader,
    // so the two checks should be changed together.
    setSupportedSignatures(new FileFormatSignature[]
    { mp4FileSignature });

  }

  // =========================================================================
  // MediaFileFormat INTERFACE METHODS
  // =========================================================================

  /**
   * Returns the media types supported by the MP4 format
   * 
   * @return a bitmask of the media types supported by the MP4 format.
   */
  public int getSupportedMediaFlags()
  {
    return SUPPORTED_MEDIA_FLAGS;
  }

  /**
   * Returns the media scanner used for MP4 media file audio properties.
   * 
   * @return the media scanner (not null)
   */
  public MediaScanner getMediaScanner()
  {
    // Created on the first call and returned on every later call.
    if (mediaScanner == null)
    {
      mediaScanner = new Mp4MediaScanner();
    }
    return mediaScanner;
  }
}
