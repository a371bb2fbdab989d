package com.peltadex.audio.jnajack;

import com.dravivik.util.Clock;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.studio.StudioException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiolibs.jnajack.JackClient;
import org.jaudiolibs.jnajack.JackProcessCallback;

/**
 * JACK process callback that runs the current audio processors on each
 * process cycle.
 */
public class JackProcessor implements JackProcessCallback {
	private static final Logger logger = Logger.getLogger(JackProcessor.class
			.getName());

	private final Clock clock;

	private volatile AudioProcessor[] processors;

	/**
	 * Creates the processor with the clock used to time-stamp each cycle.
	 */
	protected JackProcessor(Clock clock) {
		this.clock = clock;
		this.processors = null;
	}

	/**
	 * Runs on the JACK process thread. Any throwable, including a null array before the first
	 * reset, is logged and returns false, and the remaining processors of that cycle are skipped.
	 */
	public boolean process(JackClient client, int frames) {
		try {
			long time = clock.nanos();
			// Read once, so a concurrent reset swaps the whole array between cycles rather than
			// mid-loop.
			AudioProcessor[] processorsLocal = processors;

			// run every audio processor for this cycle...
			for (int i = 0, count = processorsLocal.length; i < count; i++) {
				processorsLocal[i].process(time, frames);
			}

			return true;
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}


	protected void resetAudioProcessors(int bufSize, float frameRate, AudioProcessor[] processors) throws StudioException {
		// Replaces the array without shutting down the previous processors.
		this.processors = processors;
	}

	protected void shutdownAudioProcessors() {
		// Every processor is shut down even if an earlier one throws. A reset must have happened
		// first, or this throws on the null array.
		for (int i = 0; i < this.processors.length; i++) {
			try {
				this.processors[i].shutdown();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

}
