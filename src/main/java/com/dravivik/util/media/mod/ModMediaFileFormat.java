/*
 * Registers the module format with the application's file-format framework. The constructor sets
 * the title, the icon and the extensions, with ".mod" as the default and ".xm" also accepted. The
 * format reports audio only, and its scanner is created on the first request and reused
 * afterwards.
 */
package com.dravivik.util.media.mod;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

public class ModMediaFileFormat extends AbstractFileFormat implements MediaFileFormat
{
	public static final String FORMAT_NAME = "MOD";
	
	private static final String FILE_EXTENSION_MOD = ".mod";
	private static final String FILE_EXTENSION_XM = ".xm";
	
	private static final String DEFAULT_FILE_EXTENSION = FILE_EXTENSION_MOD;
	private static final String[] SUPPORTED_FILE_EXTENSIONS = {FILE_EXTENSION_MOD, FILE_EXTENSION_XM};
	
	private static final String FILE_FORMAT_TITLE = "Amiga Sound Module File";
	
	private MediaScanner mediaScanner;
	
	public ModMediaFileFormat() {
		super(FORMAT_NAME);
		// Called from the constructor, so an override in a subclass runs before that subclass's
		// own fields are initialized.
		initMediaFileFormat();
	}
	
	protected void initMediaFileFormat() {
		setFormatTitle(FILE_FORMAT_TITLE);
		
		setDefaultFormatIcon(Tools.getIcon(
				getClass(), "/com/dravivik/util/media/mod/icons/mod_format.png"));
		
		setDefaultExtension(DEFAULT_FILE_EXTENSION);
		setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);
	}
	
	public int getSupportedMediaFlags() {
		return FLAG_AUDIO;
	}
	
	public MediaScanner getMediaScanner() {
		if (mediaScanner == null) {
			mediaScanner = new ModMediaScanner();
		}
		return mediaScanner;
	}
}
