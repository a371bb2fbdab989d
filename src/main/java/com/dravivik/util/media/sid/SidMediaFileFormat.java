package com.dravivik.util.media.sid;

import com.dravivik.util.Tools;
import com.dravivik.util.format.AbstractFileFormat;
import com.dravivik.util.format.FileFormatSignature;
import com.dravivik.util.format.SimpleFileFormatSignature;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.mod.ModMediaScanner;
import com.dravivik.util.media.sid.icons.Resources;

/**
 * Class that defines the standard settings for the SID format 
 * line: default file extension, supported file extensions, detailed
 * file signatures and so on.
 * <br>
 * <br>
 * Internally this class provides a {@link ModMediaScanner} as its
 * {@link MediaScanner} implementation.<br><br>
 * 
 */

public class SidMediaFileFormat extends AbstractFileFormat implements MediaFileFormat {
	
	// ------------------------------------------------------	
	// Static definitions
	// ------------------------------------------------------
	public static final String FORMAT_NAME = "SID";
	/**
	 * The leading dot is part of the extension string.
	 */
	private static final String DEFAULT_FILE_EXTENSION = ".sid";
	private static final String[] SUPPORTED_FILE_EXTENSIONS = { DEFAULT_FILE_EXTENSION };
	private static final String FILE_FORMAT_TITLE = "Commodore C64 Sound Interface Device";
	
	// ------------------------------------------------------	
	// Member attributes
	// ------------------------------------------------------
	
	// Format specific file signatures
	private SimpleFileFormatSignature sidFileSignature;
	
	// Internally used implementation class
	private MediaScanner mediaScanner;
	
	// ------------------------------------------------------	
	// Constructors
	// ------------------------------------------------------
	public SidMediaFileFormat() {
		// The superclass is built first, so the setters used during init act on a fully
		// constructed base.
		super(FORMAT_NAME);
		initMediaFileFormat();
	}
	
	// ------------------------------------------------------
	// Protected methods
	// ------------------------------------------------------
	protected void initMediaFileFormat() {

		// Config format meta properties
		setFormatTitle(FILE_FORMAT_TITLE);
		// -- try to provide an icon for usage on GUI list items
		setDefaultFormatIcon(Tools.getIcon(this.getClass(), Resources.SID_FORMAT_PNG));
		// -- available file extensions
		setDefaultExtension(DEFAULT_FILE_EXTENSION);
		// The default extension is the only supported one, so no other extension is offered for
		// SID files.
		setSupportedExtensions(SUPPORTED_FILE_EXTENSIONS);
		
		// Init supported file signatures
		sidFileSignature = new SimpleFileFormatSignature("SID Header", this, 0, "PSID".getBytes());
		// getBytes() uses the platform charset; for these ASCII letters that gives the four bytes
		// P, S, I, D, checked at offset 0. This is the only signature, so files with another
		// header do not match it.
		setSupportedSignatures(new FileFormatSignature[] { sidFileSignature });
	}
	
	// ------------------------------------------------------
	// MediaFileFormat implementation
	// ------------------------------------------------------
	
	@Override
	public int getSupportedMediaFlags() {
		return FLAG_AUDIO;
	}

	@Override
	public MediaScanner getMediaScanner() {
		// Created on the first request and then reused for every later call on this format
		// instance.
		if (mediaScanner == null) {
			// The MOD scanner also serves SID files, as the class comment states.
			mediaScanner = new ModMediaScanner();
		}
		return mediaScanner;
	}

}
