/*
 * Copies frames * nc interleaved samples from a shared source buffer into a cursor on each process
 * call, with the cursor's channel count checked against the source at construction. The audio line
 * is only held and handed to subclasses, and shutdown does nothing.
 */
package com.peltadex.waxlab.proc;

import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.waxlab.AudioLine;

public class WaxLabAudioRecorder implements AudioProcessor {
	private final String name;

	protected final SampleBuffer src;
	protected final int nc;
	protected final SampleCursor cur;
	/**
	 * Only read through getAudioLine; process does not use it.
	 */
	private AudioLine audioLine;

	public WaxLabAudioRecorder(String name, SampleBuffer src, SampleCursor dst, AudioLine audioLine) throws AudioException {
		this.name = name;
		this.src = src;
		nc = src.getChannels();
		cur = dst;
		this.audioLine = audioLine;
		final int channels = dst.getChannels();
		if (channels != nc)
			throw new AudioException("Invalid number of target audio channels: " + channels + " != " + nc);
	}
	
	protected AudioLine getAudioLine() {
		return audioLine;
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		// Copies from the start of src every cycle, so src must already hold this cycle's samples.
		cur.set(src, 0, frames * nc);
	}

	@Override
	public void shutdown() throws AudioException {
	}

	@Override
	public String toString() {
		return super.toString() + "[name=" + name + "]";
	}

}
