package com.dravivik.util.media.flac;

import com.dravivik.util.format.AbstractFileFormatFileType;

/**
 * Media file type for FLAC files.
 */
public class FlacMediaFileType extends AbstractFileFormatFileType {
    
    /**
     * Constructor.
     */
    public FlacMediaFileType() {
        // Each file type builds its own format instance, and so its own scanner.
        super(new FlacMediaFileFormat());
    }
}
