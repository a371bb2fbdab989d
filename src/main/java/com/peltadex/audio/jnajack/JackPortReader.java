package com.peltadex.audio.jnajack;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.nio.FloatBuffer;

import org.jaudiolibs.jnajack.JackPort;

/**
 * Instances of this class read data from a JackPort and write it into a
 * SampleBuffer for processing.
 */
public class JackPortReader implements AudioProcessor {
	private final JackPort src;
	private final SampleBuffer dst;

	protected JackPortReader(JackPort src, SampleBuffer dst) {
		this.src = src;
		this.dst = dst;
		// The check runs after assignment but still stops construction. src is not checked and
		// fails only on the first process call.
		if (dst == null)
			throw new IllegalArgumentException("SampleBuffer must not be null");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.peltadex.audio.AudioProcessor
	 */
	public void process(long time, int frames) throws AudioException {
		// the port's float buffer is fetched anew on every cycle...
		FloatBuffer fb = src.getFloatBuffer();
		// A JACK port carries one mono channel, so it always fills buffer channel 0. frames is the
		// cycle size passed by the JACK process callback.
		dst.set(0, fb, frames); // always channel 0 for jack ports!...
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.peltadex.audio.AudioProcessor
	 */
	public void shutdown() throws AudioException {
	}

}
