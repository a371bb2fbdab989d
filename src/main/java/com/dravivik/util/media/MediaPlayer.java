/*
 * Describes a named player with icons that takes an entry to play and creates markers.
 */
package com.dravivik.util.media;

import javax.swing.Icon;

public interface MediaPlayer
{
	String getPlayerName();
	
	Icon getPlayerIcon(int iconKind);

	void setCurrentEntry(MediaCrateEntry entry, MediaPlayerContext pctx, int index);

	MediaMarker createMediaMarker();
}
