/*
 * Drives a timecode decoder's produce step once per audio cycle with that cycle's time and frame
 * count; it touches no buffers itself, and shutdown leaves the decoder open.
 */
package com.peltadex.waxlab.proc;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.timecode.TimecodeDecoder;

public class WaxLabTimecodeProducer implements AudioProcessor {
	private String name;
	private final TimecodeDecoder dec;

	public WaxLabTimecodeProducer(String name, TimecodeDecoder dec) {
		this.name = name;
		this.dec = dec;
	}

	@Override
	public String toString() {
		return super.toString() + "[name=" + name + "]";
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		dec.produce(time, frames);
	}

	@Override
	public void shutdown() throws AudioException {
	}
}
