package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;
import com.dravivik.util.format.FileFormat;
import com.dravivik.util.format.FileFormatDetector;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaFileFormat;
import com.dravivik.util.media.MediaScanner;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A media scanner that invokes specific {@link MediaScanner}s based
 * on the file extension of the media resource.
 */
public class MultiMediaScanner implements MediaScanner {
    /** the logger */
    private static final Logger logger = Logger.getLogger(MultiMediaScanner.class.getName());

    /** the media scanners */
    private MediaScanner[] scanners;
    
    /** the file format detector */
    private FileFormatDetector detector;
    
	/**
	 * Default constructor.
	 * 
	 * @param scanners the media scanners used as fallback
	 * @param detector the extension detector used for mapping the
	 *  file extension to a proper media scanner 
	 */
	public MultiMediaScanner(MediaScanner[] scanners, FileFormatDetector detector) {
		super();
		this.scanners = scanners;
		this.detector = detector;
	}

	/**
	 * @see com.dravivik.util.media.MediaScanner#scanMediaResource(com.dravivik.util.Resource, com.dravivik.util.media.MediaEntry)
	 */
	public MediaEntry scanMediaResource(Resource resource, MediaEntry mediaEntry) throws IOException {
		FileFormatDetector detector = this.detector;
		if (detector != null) {
			// The format is detected from the resource's string form, such as its path or URL.
			String path = resource.toString();
			FileFormat format = detector.detectExtension(path);
			if (format != null && format instanceof MediaFileFormat) {
				MediaFileFormat mff = (MediaFileFormat)format;
				MediaScanner scanner = mff.getMediaScanner();
				if (scanner != null) {
					MediaEntry result = invokeMediaScanner(scanner, resource, mediaEntry);
					if (result != null) {
						return result;
					}
				}
			}
		
		}
		
		// Reached when there is no detector, no matching media format, or the format's scanner
		// failed. The same scanner may be tried again here. Null slots are skipped.
		for (MediaScanner scanner : scanners) {
			if (scanner != null) {
				MediaEntry result = invokeMediaScanner(scanner, resource, mediaEntry);
				if (result != null) {
					return result;
				}
			}
		}
		
		// No scanner produced an entry with a format.
		return null;
	}

	/**
	 * Invokes the given {@link MediaScanner}. Returns the result if the scanner
	 * did not throw any exception and the returned format is not
	 * <code>null</code>, otherwise <code>null</code>.
	 * 
	 * @param scanner the media scanner to be invoked
	 * @param resource the media resource
	 * @param mediaEntry the entry to store all results in
	 * 
	 * @return the updated media entry or <code>null</code> if not successful
	 * @throws IOException 
	 */
	protected MediaEntry invokeMediaScanner(MediaScanner scanner, Resource resource, MediaEntry mediaEntry) throws IOException {
		try {								
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Scanning media: scanner=" + scanner + ", resource=" + resource + ", entry=" + mediaEntry);
			}
			MediaEntry result = scanner.scanMediaResource(resource, mediaEntry);					
			// A null result also ends up here as a caught exception, so it is treated like a
			// failure.
			if (result.getFormat() != null) {
				return result;
			} else {
				// forward to next format
			}
		} catch (Throwable e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Failed to scan media: scanner=" + scanner 
							+ ", resource=" + resource 
							+ ", message=" + e.getMessage());
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, e.getMessage(), e);
				}
			}
		}
		
		return null;
	}
}
