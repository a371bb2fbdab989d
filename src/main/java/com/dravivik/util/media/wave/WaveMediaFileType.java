/*
 * Passes a newly created WAVE format object to the base file type constructor, one per instance.
 */
package com.dravivik.util.media.wave;

import com.dravivik.util.format.AbstractFileFormatFileType;

public class WaveMediaFileType extends AbstractFileFormatFileType
{
    public WaveMediaFileType()
    {
	super(new WaveMediaFileFormat());
    }
}
