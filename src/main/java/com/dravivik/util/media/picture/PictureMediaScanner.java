/*
 * Reads a resource's first image with ImageIO and records its size, image type and colour model
 * details in a media entry, reusing the caller's entries when they are mutable. The stream, image
 * stream, reader and decoded image are released in nested finally blocks, innermost first. An
 * unreadable or non-picture resource yields null, but an exception from opening or closing the
 * input stream still propagates.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.Resource;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.DefaultPictureEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaScanner;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.MutablePictureEntry;
import com.dravivik.util.media.PictureEntry;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class PictureMediaScanner implements MediaScanner {
	private static final Logger logger = Logger.getLogger(PictureMediaScanner.class.getName());
	
	public PictureMediaScanner() {
	}
	
	/**
	 * Format name stored when the reader reports none or an empty one.
	 */
	public static final String FORMAT_PICTURE = "PICTURE";
	
	@Override
	public MediaEntry scanMediaResource(Resource resource, MediaEntry me) throws IOException {
		InputStream is = resource.createInputStream();
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(is);
			try {
				Iterator iter = ImageIO.getImageReaders(iis);
				// The first reader ImageIO finds for the stream is used; with none, the resource
				// is not a picture.
				if (!iter.hasNext()) return null; // no picture found
				
				ImageReader reader = (ImageReader)iter.next();
				ImageReadParam param = reader.getDefaultReadParam();
				// Only image 0 is read, so forward-only seeking suffices and metadata is not
				// parsed.
				reader.setInput(iis, true, true); // seekForwardOnly, ignoreMetadata
				String formatName;
				BufferedImage bi;
				try {
					formatName = reader.getFormatName();
					bi = reader.read(0, param); // get only 1st image
				}
				finally {
					// The reader is disposed as soon as decoding ends, before the entry is filled.
					reader.dispose();
				}
				if (bi == null) return null; // no picture found
				
				try {
					MutableMediaEntry mutableEntry;
					// A caller entry that is not mutable is ignored and a fresh DefaultMediaEntry
					// is returned, so the result may not be me.
					if (me != null && me instanceof MutableMediaEntry) {
						mutableEntry = (MutableMediaEntry)me;
					}
					else {
						mutableEntry = new DefaultMediaEntry();
					}
					PictureEntry pe = mutableEntry.getPictureEntry();
					MutablePictureEntry mutablePicture;
					if (pe != null && pe instanceof MutablePictureEntry) {
						mutablePicture = (MutablePictureEntry)pe;
					}
					else {
						mutablePicture = new DefaultPictureEntry();
					}
					// Set even when reused, so the entry always ends up with a mutable picture
					// entry.
					mutableEntry.setPictureEntry(mutablePicture);
					
					mutablePicture.setWidth(bi.getWidth());
					mutablePicture.setHeight(bi.getHeight());
					
					mutablePicture.setImageType(bi.getType());

					// These defaults stay in the entry when the image has no colour model; colour
					// space also stays -1 without a colour space.
					int transparency = -1;
					boolean hasAlpha = false;
					int pixelSize = -1;
					int colorSpace = -1;
					ColorModel cm = bi.getColorModel();
					if (cm != null) {
						transparency = cm.getTransparency();
						hasAlpha = cm.hasAlpha();
						pixelSize = cm.getPixelSize();
						ColorSpace cs = cm.getColorSpace();
						if (cs != null) {
							colorSpace = cs.getType();
						}
					}
					mutablePicture.setTransparency(transparency);
					mutablePicture.setHasAlpha(hasAlpha);
					mutablePicture.setPixelSize(pixelSize);
					mutablePicture.setColorSpace(colorSpace);
					
					mutableEntry.setResource(resource);
					
					// Reader names are upper-cased, e.g. "png" becomes "PNG", matching the names
					// the view provider registers.
					if (formatName != null && formatName.length() >= 1) {
						formatName = formatName.toUpperCase();
					}
					else {
						formatName = FORMAT_PICTURE;
					}
					mutableEntry.setFormat(formatName);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Picture scanned: width=" + mutablePicture.getWidth() + ", height=" + mutablePicture.getHeight() + ", format=" + formatName);
					}
					
					return mutableEntry;
				}
				finally {
					if (bi != null) {
						// Only the picture's properties are kept, so the decoded image is flushed
						// before returning.
						bi.flush();
					}
				}
			}
			finally {
				if (iis != null) {
					iis.close();
				}
			}
		}
		catch (Throwable e) {
			// catch almost everything, a failed scan only yields no entry
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
		finally {
			if (is != null) {
				is.close();
			}
		}
	}
}
