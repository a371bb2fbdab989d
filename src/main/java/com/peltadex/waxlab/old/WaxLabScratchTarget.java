/*
 * Runs a wrapped audio processor and then copies its output from a source buffer into the start of
 * a destination buffer, frames * nc interleaved samples per call; shutdown is only passed on to
 * the wrapped processor.
 */
package com.peltadex.waxlab.old;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class WaxLabScratchTarget implements AudioProcessor {
	private final AudioProcessor ap;
	private final SampleBuffer src;
	private final SampleBuffer dst;
	private final int nc;

	public WaxLabScratchTarget(AudioProcessor ap, SampleBuffer src, SampleBuffer dst) {
		this.ap = ap;
		this.src = src;
		this.dst = dst;
		nc = src.getChannels();
		// A channel mismatch fails here with an unchecked IllegalArgumentException.
		if (dst.getChannels() != nc)
			throw new IllegalArgumentException("Invalid number of target channels: " + dst.getChannels() + " != " + nc);
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		ap.process(time, frames);
		dst.set(0, src, 0, frames * nc);
	}

	@Override
	public void shutdown() throws AudioException {
		ap.shutdown();
	}

}
