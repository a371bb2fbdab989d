package com.dravivik.util.media.wave;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

/**
 * The Wave Audio File Format.
 */
public class WaveMediaFileFormat extends AbstractFileFormat implements MediaFileFormat
{
    /**
     * The file format name.
     */
    public static final String FORMAT_NAME = "WAVE";

    /**
     * The default file extension.
     */
    private static final String DEFAULT_FILE_EXTENSION = ".wav";

    /**
     * The supported file extensions.
     */
    private static final String SUPPORTED_FILE_EXTENSIONS[] = { ".wav" };

    /**
     * The file format title.
     */
    private static final String FILE_FORMAT_TITLE = "Wave Audio File";

    /**
     * The default format icon resource.
     */
    private static final String FILE_FORMAT_ICON = "/com/dravivik/util/media/wave/icons/wav_format.gif";

    /**
     * The RIFF file signature.
     */
    private SimpleFileFormatSignature riffSignature;
    
    /**
     * The media scanner.
     */
    private MediaScanner mediaScanner;

    /**
     * Create a new Wave file format.
     */
    public WaveMediaFileFormat()
    {
        // initMediaFileFormat is overridable and called from the constructor, so a subclass
        // override runs before that subclass's own field initializers.
        super(FORMAT_NAME);
        // The signature checks only "RIFF" at offset 0. Any RIFF container matches, since the WAVE
        // form type at offset 8 is not part of it.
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
        setDefaultFormatIcon(Tools.getIcon(this.getClass(), FILE_FORMAT_ICON));

        // set the default extension
        setDefaultExtension(DEFAULT_FILE_EXTENSION);

        // set the supported extensions
        setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);

        // the RIFF signature
        riffSignature =
            new SimpleFileFormatSignature("RIFF Header", this, 0, "RIFF".getBytes());

        // set the supported signatures
        setSupportedSignatures(new FileFormatSignature[]
            {
                riffSignature,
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
	// Same flag value as AiffMediaFileFormat returns.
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
	    // Created on the first request and returned again on later calls.
	    mediaScanner = new WaveMediaScanner();
	}
	return mediaScanner;
    }
}
