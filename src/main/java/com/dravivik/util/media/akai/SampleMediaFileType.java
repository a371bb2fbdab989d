/*
 * Registers the AKAI sample format as a file type by passing a new SampleMediaFileFormat to its
 * base class.
 */
package com.dravivik.util.media.akai;

import com.dravivik.util.format.AbstractFileFormatFileType;

/**
 * It represents a SampleMediaFileFormat.
 * 
 */

public class SampleMediaFileType extends AbstractFileFormatFileType {

    
    public SampleMediaFileType() {
        super(new SampleMediaFileFormat());
    }
}
