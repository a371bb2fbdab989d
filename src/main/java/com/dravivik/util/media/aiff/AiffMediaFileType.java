/*
 * Passes a newly created AIFF format object to the base file type constructor, one per instance.
 */
package com.dravivik.util.media.aiff;

import com.dravivik.util.format.AbstractFileFormatFileType;

public class AiffMediaFileType extends AbstractFileFormatFileType
{
    public AiffMediaFileType()
    {
	super(new AiffMediaFileFormat());
    }
}
