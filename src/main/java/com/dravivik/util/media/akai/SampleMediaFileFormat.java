/*
 * Describes the AKAI sample format to the format framework. Construction sets its name, title,
 * icon, the single .s extension and one byte signature. The format reports itself as audio-only
 * and supplies a media scanner on demand.
 */
package com.dravivik.util.media.akai;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

/**
 * File format description for AKAI audio sample files.
 * 
 */

public class SampleMediaFileFormat 
    extends 
        AbstractFileFormat 
    implements 
        MediaFileFormat {

    public static final String FORMAT_NAME = "AKAI";

    private static final String DEFAULT_FILE_EXTENSION = ".s";
    private static final String SUPPORTED_FILE_EXTENSIONS[] = { DEFAULT_FILE_EXTENSION };
    private static final String FILE_FORMAT_TITLE = "AKAI Audio Sample File";
    private static final String FILE_FORMAT_ICON = 
        "/com/dravivik/util/media/akai/icons/akai_sample.gif";        

    private SimpleFileFormatSignature sampleFileSignature;
    private MediaScanner mediaScanner;
    
    
    public SampleMediaFileFormat() {
        super(FORMAT_NAME);
        // Runs after the base class has received FORMAT_NAME, so every descriptive property is set
        // before the constructor returns.
        initMediaFileFormat();
    }
    
    protected void initMediaFileFormat() {
        setFormatTitle(FILE_FORMAT_TITLE);
        setDefaultFormatIcon(Tools.getIcon(getClass(), FILE_FORMAT_ICON));
        setDefaultExtension(DEFAULT_FILE_EXTENSION);
        setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);

        // This is the only signature registered for the format. It is built from a fixed
        // three-byte sequence and labelled with a readable name.
        sampleFileSignature = new SimpleFileFormatSignature("AKAI Sample Header",
            this, 0, new byte[] {0x3,0x1,0x3C} 
        );

        setSupportedSignatures(new FileFormatSignature[] { sampleFileSignature });
    }

    
    public int getSupportedMediaFlags() {
        return FLAG_AUDIO;
    }
    
    public MediaScanner getMediaScanner() {
        // The scanner is created on the first call and returned unchanged afterwards, so callers
        // of this instance share one scanner.
        if(mediaScanner == null) mediaScanner = new SampleAudioFileMediaScanner();
        return mediaScanner;
    }
}
