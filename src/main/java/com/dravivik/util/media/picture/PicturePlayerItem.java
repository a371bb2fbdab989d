/*
 * Player item for one picture, holding the crate entry, its table row, the scanned media entry and
 * an optional decoded image.
 */
package com.dravivik.util.media.picture;

import com.dravivik.util.media.AbstractPlayerItem;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.manager.MediaTableEntry;

import java.awt.image.BufferedImage;

public class PicturePlayerItem extends AbstractPlayerItem {
	private BufferedImage bufferedImage;
	
	public PicturePlayerItem(MediaTableEntry entry, int tableRow, MediaEntry me, BufferedImage image) {
		setCrateEntry(entry);
		setCrateEntryIndex(tableRow);
		// The resource comes from the crate entry, so a null entry leaves the item without a
		// resource.
		setResource(entry == null ? null : entry.getResource());
		setMediaEntry(me);
		setBufferedImage(image);
	}
	
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}
	protected void setBufferedImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}
}
