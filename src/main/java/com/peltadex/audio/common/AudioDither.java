/*
 * Runs a fixed array of Dither objects as one AudioProcessor: each process call passes the frame
 * count to every ditherer in array order, ignoring time. Shutdown does nothing.
 */
package com.peltadex.audio.common;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class AudioDither implements AudioProcessor {

	private final Dither[] ditherers;
	
	private final int count;
	
	public AudioDither(Dither[] ditherers) throws AudioException {
		this.count = ditherers.length;
		this.ditherers = ditherers;
	}
	
	@Override
	public void shutdown() throws AudioException {
		
	}
	
	@Override
	public void process(long time, int frames) throws AudioException {
		int index = 0;
		while(index < count) {
			ditherers[index++].process(frames);
		}
	}


	
}
