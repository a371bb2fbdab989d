package com.dravivik.util.media.aiff;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.aiff.icons.Resources;

/**
 * The Audio Interchange File Format.
 */
public class AiffMediaFileFormat extends AbstractFileFormat implements MediaFileFormat
{
    /**
     * The file format name.
     */
    public static final String FORMAT_NAME = "AIFF";

    /**
     * The default file extension.
     */
    private static final String DEFAULT_FILE_EXTENSION = ".aif";

    /**
     * The supported file extensions.
     */
    private static final String SUPPORTED_FILE_EXTENSIONS[] = { ".aif", ".aiff" };

    /**
     * The file format title.
     */
    private static final String FILE_FORMAT_TITLE = "Audio Interchange File";

    /**
     * The AIFF file signature.
     */
    private SimpleFileFormatSignature aiffSignature;
    
    /**
     * The media scanner.
     */
    private MediaScanner mediaScanner;

    /**
     * Create a new Aiff file format.
     */
    public AiffMediaFileFormat()
    {
        // initMediaFileFormat is overridable and called from the constructor, so a subclass
        // override runs before that subclass's own field initializers.
        super(FORMAT_NAME);
        // The signature looks for "AIFF" at offset 8, not 0. In an AIFF file the 4-byte FORM tag
        // and the 4-byte size come first, so the form type is what tells AIFF apart.
        initMediaFileFormat();
    }

    /**
     * Initialize the file format.
     */
    protected void initMediaFileFormat()
    {
        // set the title
        setFormatTitle(FILE_FORMAT_TITLE);

        // set the default icon
        setDefaultFormatIcon(Tools.getIcon(this.getClass(), Resources.AIFF_FORMAT_PNG));

        // set the default extension
        setDefaultExtension(DEFAULT_FILE_EXTENSION);

        // set the supported extensions
        setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);

        // the AIFF signature
        aiffSignature =
            new SimpleFileFormatSignature("AIFF Header", this, 8, "AIFF".getBytes());

        // set the supported signatures
        setSupportedSignatures(new FileFormatSignature[]
            {
                aiffSignature,
            });
    }

    /**
     * Get the supported media flags.
     * 
     * @see MediaFileFormat#getSupportedMediaFlags()
     */
    @Override
    public int getSupportedMediaFlags()
    {
	// Same flag value as WaveMediaFileFormat returns.
	return FLAG_AUDIO;
    }

    
    /**
     * Get the media scanner.
     * 
     * @see com.dravivik.util.media.MediaFileFormat#getMediaScanner()
     */
    @Override
    public MediaScanner getMediaScanner()
    {
	if ( mediaScanner == null ) {
	}
	return mediaScanner;
    }
}
