/*
 * Describes the Ogg audio format to the format framework: its name, title, icon, the .ogg
 * extension and one byte signature at offset 0. Everything is set once from the constructor
 * through initMediaFileFormat, and the format reports itself as audio only.
 */
package com.dravivik.util.media.ogg;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.ogg.icons.Resources;

public class OggMediaFileFormat extends AbstractFileFormat implements MediaFileFormat {

	// CONSTANTS

	public static final String FORMAT_NAME = "OGG";

	// MEMBERS

	private static final String DEFAULT_FILE_EXTENSION = ".ogg";

	private static final String[] SUPPORTED_FILE_EXTENSIONS = { ".ogg" };

	private static final String FILE_FORMAT_TITLE = "Ogg Vorbis Audio File";

	private SimpleFileFormatSignature oggFileSignature;

	private MediaScanner mediaScanner;

	// CONSTRUCTORS

	public OggMediaFileFormat() {
		super(FORMAT_NAME);
		// Called from the constructor, so an override in a subclass runs before that subclass's
		// own fields are initialized.
		this.initMediaFileFormat();
	}

	// METHODS

	protected void initMediaFileFormat() {
		this.setFormatTitle(FILE_FORMAT_TITLE);
		this.setDefaultFormatIcon(Tools.getIcon(this.getClass(), Resources.OGG_FORMAT_PNG));
		this.setDefaultExtension(DEFAULT_FILE_EXTENSION);
		this.setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);
		// Uses the same four bytes at offset 0 as the header check in OggAudioFileReader, keeping
		// both recognizers consistent.
		this.oggFileSignature = new SimpleFileFormatSignature("OGG Header", this, 0, new byte[] { 0x4F, 0x67, 0x67, 0x53 });
		this.setSupportedSignatures(new FileFormatSignature[] { this.oggFileSignature });
	}

	public int getSupportedMediaFlags() {
		return FLAG_AUDIO;
	}

	public MediaScanner getMediaScanner() {
		if (this.mediaScanner == null) {
		}
		return this.mediaScanner;
	}

}
