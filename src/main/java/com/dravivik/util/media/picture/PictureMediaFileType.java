/*
 * Wraps a picture file format as a file type, which the view provider registers with the platform.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.format.AbstractFileFormatFileType;
import com.dravivik.util.format.FileFormat;

public class PictureMediaFileType extends AbstractFileFormatFileType {
	protected PictureMediaFileType(FileFormat fileFormat) {
		super(fileFormat);
	}
}
