/*
 * Defines a view that gets and sets the audio scratch player it works with.
 */
package com.peltadex.waxlab.view;

import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.view.View;

public interface ScratchPositionView extends View {

	public AudioScratchPlayer getScratchPlayer();
	public void setScratchPlayer(AudioScratchPlayer scratchPlayer);
	
}
