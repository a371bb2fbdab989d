/*
 * Holds one item. The first nextItem call returns it and clears it, and every later call returns
 * null. Because nextItem is synchronized, only one caller can receive the item.
 */
package com.dravivik.util.media;

public class SingleItemPlayerSequence implements PlayerSequence {
	private PlayerItem nextItem;

	public SingleItemPlayerSequence(PlayerItem item) {
		this.nextItem = item;
	}

	@Override
	public synchronized PlayerItem nextItem() {
		PlayerItem item = this.nextItem;
		if (item == null) {
			return null;
		}

		this.nextItem = null;

		return item;
	}

}
