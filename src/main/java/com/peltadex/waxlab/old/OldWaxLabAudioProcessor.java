package com.peltadex.waxlab.old;

import com.dravivik.util.Platform;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.waxlab.impl.WaxLabAudioProcessor;
import com.peltadex.waxlab.impl.WaxLabAudioSyncGroup;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represent a chain of audio processing linked to a {@link WaxLabAudioSyncGroup}.<br>
 * This class offers methods to track audio stream position.
 * 
 */
public class OldWaxLabAudioProcessor implements AudioProcessor {

	/**
	 * Logs under WaxLabAudioProcessor's name, not this class's.
	 */
	private static final Logger logger = Platform.getLogger(WaxLabAudioProcessor.class);

	private final WaxLabAudioSyncGroup syncGroup;		// Synchronization group of this audio processor.
	private final String name;
	private final SampleBuffer[] in, out;
	
	private final float frameRate;
	private final double millisPerFrame, nanosPerFrame;

	private volatile boolean reset;				// True if the audio processor must reinitialize.
	private volatile long startTime;			// [nanosec] Time where audio processing started (After resetting because of newProcessors).
	private volatile long framePos;				// [#] Running frame position.
	private volatile long lastTime;				// [nanosec] Time of last processing.
	private volatile int lastFrames;			// [#] Number of frames of last processing.
	protected volatile double nanoDelta;		// [nanosec] The difference between time and calculated time based on framePos.
	
	private volatile AudioProcessor[] processors;	// List of processors to execute.
	private volatile AudioProcessor[] newProcessors;// List of new processors to execute.
	
	/**
	 * Initialize a new audio processor and link it to a synchronization group.
	 * @param syncGroup The synchronization group.
	 * @param name The name of the audio processor (Useful for debug).
	 * @param in Input processed buffers.
	 * @param out Output processed buffers.
	 * @throws AudioException If no valid frame rate is found.
	 */
	protected OldWaxLabAudioProcessor(WaxLabAudioSyncGroup syncGroup, String name, SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
		this.syncGroup = syncGroup;
		this.name = name;
		this.in = in;
		this.out = out;
		// The rate comes from the first buffer with a positive rate, inputs before outputs. Null
		// buffers and empty arrays lead to an AudioException.
		this.frameRate = enumerateFrameRate(in, out);
		this.millisPerFrame = 1000.0 / frameRate;
		// For example, 48000 Hz gives about 20833.33 ns per frame.
		this.nanosPerFrame = 1000000000.0 / frameRate;
		
		this.startTime = 0;
		this.framePos = 0;
		this.lastTime = 0;
		this.lastFrames = 0;
		this.nanoDelta = 0;
		
		// processors stays null until the first process() call. The initial reset installs
		// newProcessors before the broadcast loop uses it, and shutdown() checks for null for the
		// same reason.
		this.processors = null;						// Not yet processors.
		this.newProcessors = new AudioProcessor[0];	// No processors.
		this.reset = true;							// Reset the audio processor first time.
	}
	
	/** Return the synchronizatin group of this audio processor. */
	protected final WaxLabAudioSyncGroup getSyncGroup() {
		return syncGroup;
	}
	
	/** Enumerate the frame rate of the input and output buffers of this audio processor. */
	protected float enumerateFrameRate(SampleBuffer[] in, SampleBuffer[] out) throws AudioException {
		float rate = -1;
		for (int i = 0; i < in.length; i++) {
			SampleBuffer sb = in[i];
			if (sb == null) continue;
			else if ((rate = sb.getFrameRate()) > 0) break;
		}
		
		if (rate <= 0) for (int i = 0; i < out.length; i++) {
			SampleBuffer sb = out[i];
			if (sb == null) continue;
			else if ((rate = sb.getFrameRate()) > 0) break;
		}
		
		if (rate <= 0) throw new AudioException("Invalid frame rate: " + rate);	// The frame rate can't be zero or negative.
		return rate;
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		// Reseting the audio processor.
		if (reset) {
			// framePos starts at frames, counting this call's frames as already handed out.
			startTime = time;
			lastTime = startTime;
			lastFrames = frames;
			nanoDelta = 0;
			framePos = frames;
			
			// New processors are swapped in only at the start of a call, so the list never changes
			// mid-broadcast.
			reset = false;
			processors = newProcessors;
		}
		// Regular processing.
		else {
			lastTime = time;
			lastFrames = frames;
			// Computed before framePos grows. For example, at 48000 Hz a first call of 480 frames
			// followed by a second call 10 ms later gives 10,000,000 - 480*20833.33, which is
			// about 0.
			nanoDelta = (time - startTime) - framePos * nanosPerFrame;
			framePos += frames;
		}

		// A local copy keeps one array for the whole loop, even if reset() runs concurrently.
		AudioProcessor[] pr = this.processors;
		// Broadcast the event to the processors.
		for(int i = 0, n = pr.length; i < n; ) pr[i++].process(time, frames);
	}

	@Override
	public void shutdown() throws AudioException {
		AudioProcessor[] pr = this.processors;
		if (pr != null) {
			int n = pr.length;
			if (logger.isLoggable(Level.FINER)) logger.finer("Shutdown old audio processors: " + n);
			
			int i = 0;
			// Broadcast the event to the processors.
			while (i < n) pr[i++].shutdown();
			
			if (logger.isLoggable(Level.FINER)) logger.finer("Shutdown old audio processors completed.");
		}
	}

	/**
	 * Reset the audio processor on the next process event.
	 * @param newProcs The new processors that the audio processor will use.
	 */
	protected void reset(AudioProcessor[] newProcs) {
		// newProcessors must be written before the reset flag. Both are volatile, so process()
		// that sees reset=true also sees the new array.
		this.newProcessors = newProcs;
		reset = true;
	}

	/** @return Return the frameRate. */
	public float getFrameRate() {
		return frameRate;
	}
	
	/** @return Return the startTime. */
	public long getStartTime() {
		return startTime;
	}

	/** @return Return the lastTime. */
	public long getLastTime() {
		return lastTime;
	}

	/**
	 * @return Return the number of frames of last processing.
	 */
	public int getLastFrames() {
		return lastFrames;
	}

	/**
	 * @return Return the framePos.
	 */
	public long getFramePosition() {
		return framePos;
	}
	
	public double getMillisecondPosition() {
		return framePos * millisPerFrame;
	}
	
	/** @return Return the position in nanoseconds. */
	public double getNanoPosition() {
		return framePos * nanosPerFrame;
	}

	/** @return Return the nanoDelta. */
	public double getNanoDelta() {
		return nanoDelta;
	}
	
	/**
	 * @return the in
	 */
	final SampleBuffer[] getIn() {
		return in;
	}

	/**
	 * @return the out
	 */
	final SampleBuffer[] getOut() {
		return out;
	}

	public String toString() {
		return super.toString() + "[name=" + name + "]";
	}
}
