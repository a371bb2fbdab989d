package com.dravivik.util.media.sid;

import com.dravivik.util.format.AbstractFileFormatFileType;

/**
 * FileType implementation which implements the AbstractFileFormatFileType
 * functionalities with a SID audio specific SidMediaFileFormat instance.
 * 
 */

public class SidMediaFileType extends AbstractFileFormatFileType {

	public SidMediaFileType() {
		// Each file type builds its own format, so formats and their scanners are never shared
		// between instances.
		super(new SidMediaFileFormat());
	}
	
}
