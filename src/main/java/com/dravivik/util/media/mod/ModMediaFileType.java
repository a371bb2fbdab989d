/*
 * Exposes a new ModMediaFileFormat as a file type for the format framework.
 */
package com.dravivik.util.media.mod;

import com.dravivik.util.format.AbstractFileFormatFileType;

public class ModMediaFileType extends AbstractFileFormatFileType
{
	public ModMediaFileType() {
		super(new ModMediaFileFormat());
	}
}
