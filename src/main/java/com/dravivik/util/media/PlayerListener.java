package com.dravivik.util.media;

import java.util.EventListener;

public interface PlayerListener extends EventListener {
	/** Signals when the state of the player has changed. */
	void stateChanged(Player player);
	
	/** Signals when then item the player is playing (or is going to play) has changed. */
	void itemChanged(Player player);
}
