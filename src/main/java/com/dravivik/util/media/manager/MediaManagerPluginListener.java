/*
 * Callbacks fired while a media player is registered or unregistered with MediaManagerPlugin.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaPlayer;

import java.util.EventListener;

public interface MediaManagerPluginListener extends EventListener {

	void mediaPlayerAdded(MediaPlayer player);
	
	void mediaPlayerRemoved(MediaPlayer player);
	
}
