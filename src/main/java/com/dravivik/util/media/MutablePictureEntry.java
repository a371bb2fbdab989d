package com.dravivik.util.media;

import java.io.DataInput;
import java.io.IOException;

public interface MutablePictureEntry extends PictureEntry {
	/**
	 * Reads the entry's data from the data input object.
	 * @param input
	 * @param context
	 * @throws IOException if an I/O error occurs while reading the entry data.
	 */
	void readEntry(DataInput input, MediaContext context)
			throws IOException;
	
	/**
	 * Merges the values of the specified picture entry into this entry.
	 * @param entry
	 * @return true if this entry was modified, or false otherwise
	 * @throws NullPointerException if the specified entry is <code>null</code>
	 */
	boolean mergeEntry(PictureEntry entry);

	void setWidth(int width);
	void setHeight(int height);
	void setImageType(int imageType);
	void setHasAlpha(boolean hasAlpha);
	void setTransparency(int transparency);
	void setPixelSize(int pixelSize);
	void setColorSpace(int colorSpace);
}
