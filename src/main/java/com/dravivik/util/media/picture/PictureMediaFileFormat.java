/*
 * Describes one picture format to the media layer: the constructor passes name, title, icon,
 * extensions and signatures to the base format, and every instance reports the picture flag.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

import javax.swing.Icon;

public class PictureMediaFileFormat extends AbstractFileFormat implements MediaFileFormat {
	private static MediaScanner mediaScanner;
	
	public PictureMediaFileFormat(String name, String title, Icon icon, String defaultExtension, String[] extensions, FileFormatSignature[] signatures) {
		super(name);
		setFormatTitle(title);
		setDefaultFormatIcon(icon);
		setDefaultExtension(defaultExtension);
		setSupportedExtensions(extensions);
		setSupportedSignatures(signatures);
	}
	
	public int getSupportedMediaFlags() {
		return FLAG_PICTURE;
	}
	
	/**
	 * Creates the shared static scanner on first call, so later calls on any picture format return
	 * that same instance.
	 */
	public MediaScanner getMediaScanner() {
		if (mediaScanner == null) {
			mediaScanner = new PictureMediaScanner();
		}
		return mediaScanner;
	}
}
