/*
 * Wraps a new OggMediaFileFormat as a file type; each instance builds its own format object.
 */
package com.dravivik.util.media.ogg;

import com.dravivik.util.format.AbstractFileFormatFileType;

public class OggMediaFileType extends AbstractFileFormatFileType {

	// CONSTRUCTORS

	public OggMediaFileType() {
		super(new OggMediaFileFormat());
	}

}
