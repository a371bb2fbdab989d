/*
 * Supplies PlayerItem objects to Player.play, one per nextItem call.
 */
package com.dravivik.util.media;

public interface PlayerSequence {
	PlayerItem nextItem();

}
