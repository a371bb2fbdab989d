package com.dravivik.util.media;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Defines picture-specific elements for extendable MediaEntry implementations.
 * @see MediaEntry
 */
public interface PictureEntry {
	int getWidth();
	int getHeight();
	int getImageType();
	boolean isHasAlpha();
	int getTransparency();
	int getPixelSize();
	int getColorSpace();
	
	void writeEntry(DataOutput output) throws IOException;
	PictureEntry cloneEntry() throws CloneNotSupportedException;
}
