/*
 * Tool context handed to player actions: it exposes the player panel, and its three property names
 * gate enablement of Play, Pause and Stop.
 */
package com.peltadex.audio.player;

import com.dravivik.util.tooling.ToolContext;

public interface PeltaDexAudioPlayerToolContext extends ToolContext {
	
	public static final String PROPERTY_PLAY_ENABLED = "playEnabled";
	
	public static final String PROPERTY_PAUSE_ENABLED = "pauseEnabled";
	
	public static final String PROPERTY_STOP_ENABLED = "stopEnabled";

	public PeltaDexAudioPlayerPanel getPeltaDexAudioPlayerPanel();
}
