/*
 * Describes the FLAC file format: its name, title, icon and ".flac" extension, plus a signature
 * that matches the bytes "fLaC" at offset 0. The constructor fills these in through
 * initMediaFileFormat. The format reports itself as audio only and hands out one FlacMediaScanner,
 * created the first time it is requested.
 */
package com.dravivik.util.media.flac;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

/**
 * Represents Free Lossless Audio Codec files.
 */
public class FlacMediaFileFormat extends AbstractFileFormat implements MediaFileFormat {
    
    public static final String FORMAT_NAME = "FLAC";
    
    private static final String DEFAULT_FILE_EXTENSION = ".flac";
    private static final String[] SUPPORTED_FILE_EXTENSIONS = { DEFAULT_FILE_EXTENSION };
    
    private static final String FILE_FORMAT_TITLE = "Free Lossless Audio Codec";  

    private SimpleFileFormatSignature flacFileSignature;
    
    private MediaScanner mediaScanner;
    
    /**
     * Constructor.
     */
    public FlacMediaFileFormat() {
        super(FORMAT_NAME);
        initMediaFileFormat();
    }

    /**
     * Runs once, from the constructor, right after the format name is set by the superclass.
     */
    protected void initMediaFileFormat() {
        setFormatTitle(FILE_FORMAT_TITLE);
        setDefaultFormatIcon(Tools.getIcon(getClass(), "/com/dravivik/util/media/flac/icons/flac_format.png"));
        setDefaultExtension(DEFAULT_FILE_EXTENSION);
        setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);
        
        // Initialize signatures of supported formats
        // FLAC header: 0x66 0x4c 0x61 0x43 (fLaC)
        flacFileSignature = new SimpleFileFormatSignature("FLAC Header", this, 0, new byte[] { 'f', 'L', 'a', 'C' });
        // The signature holds a reference to this format, so a header match can be traced back to
        // it.
        setSupportedSignatures(new FileFormatSignature[] { flacFileSignature });
    }
    
    public int getSupportedMediaFlags() { 
        // Audio only, since FLAC files carry no video.
        return FLAG_AUDIO; 
    }
    
    public MediaScanner getMediaScanner() {
        // Created on the first call; later calls return the same scanner instance.
        if (mediaScanner == null) {
            mediaScanner = new FlacMediaScanner();
        }
        return mediaScanner;
    }
}
