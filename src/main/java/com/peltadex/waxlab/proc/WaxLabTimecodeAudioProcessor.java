/*
 * Feeds a shared sample buffer to a timecode decoder on each audio cycle and closes the decoder on
 * shutdown. The setters reject a null decoder or buffer, and the constructor goes through them.
 */
package com.peltadex.waxlab.proc;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.timecode.TimecodeDecoder;

public class WaxLabTimecodeAudioProcessor implements AudioProcessor {
	private String name;
	private com.dravivik.util.sound.SampleBuffer buf;
	private TimecodeDecoder dec;

	public WaxLabTimecodeAudioProcessor(String name, TimecodeDecoder dec, com.dravivik.util.sound.SampleBuffer buf) {
		this.name = name;
		setTimecodeDecoder(dec);
		setSampleBuffer(buf);
	}

	@Override
	public String toString() {
		return super.toString() + "[name=" + name + "]";
	}

	protected TimecodeDecoder getTimecodeDecoder() {
		return dec;
	}

	protected void setTimecodeDecoder(TimecodeDecoder dec) {
		if (dec == null)
			throw new NullPointerException("TimecodeDecoder is null");
		this.dec = dec;
	}

	protected com.dravivik.util.sound.SampleBuffer getSampleBuffer() {
		return buf;
	}

	protected void setSampleBuffer(SampleBuffer buf) {
		if (buf == null)
			throw new NullPointerException("SampleBuffer is null");
		this.buf = buf;
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		// Passes frames * 2 values from the start of the buffer, two interleaved values per frame:
		// 256 frames give 512.
		dec.decode(time, buf, 0, frames * 2);
	}

	@Override
	public void shutdown() throws AudioException {
		// Closing here means any other holder of the same decoder sees it closed.
		dec.close();
	}
}
