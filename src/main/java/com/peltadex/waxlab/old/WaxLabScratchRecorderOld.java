/*
 * Records the output of a wrapped audio processor into a sample cursor, which may be backed by a
 * sample model that is flushed on shutdown and also closed when closeAudioModel is set. Each
 * process call first lets the wrapped processor fill the shared source buffer, then copies that
 * buffer's interleaved samples into the cursor.
 */
package com.peltadex.waxlab.old;

import com.dravivik.util.Platform;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WaxLabScratchRecorderOld implements AudioProcessor {
	private static final Logger logger = Platform.getLogger(WaxLabScratchRecorderOld.class);

	private final AudioProcessor ap;
	protected final SampleBuffer src;
	protected final int nc;
	protected final SampleCursor cur;
	private SampleModel audioModel;
	private boolean closeAudioModel;

	public WaxLabScratchRecorderOld(AudioProcessor ap, SampleBuffer src, SampleCursor dst, SampleModel audioModel,
			boolean closeAudioModel) throws AudioException {
		this.ap = ap;
		this.src = src;
		nc = src.getChannels();
		cur = dst;
		this.audioModel = audioModel;
		this.closeAudioModel = closeAudioModel;
		// Source and cursor must agree on channel count, because process hands the cursor frames *
		// nc values taken from src; a mismatch fails construction.
		final int channels = dst.getChannels();
		if (channels != nc)
			throw new AudioException("Invalid number of target audio channels: " + channels + " != " + nc);
	}

	@Override
	public void process(long time, int frames) throws AudioException {
		// Interleaved sample count: 256 frames of stereo gives 512.
		final int n = frames * nc;

		// First we process the scratch source
		ap.process(time, frames);
		// Recording the clip
		cur.set(src, 0, n);

	}

	@Override
	public void shutdown() throws AudioException {
		if (logger.isLoggable(Level.FINER))
			logger.finer("Stopping scratch recorder: " + this);
		// The finally block runs even if the wrapped shutdown throws, and that exception still
		// propagates afterwards, skipping the last log line; flush and close failures are only
		// logged.
		try {
			ap.shutdown();
		} finally {
			cur.close();
			if (audioModel != null)
				try {
					audioModel.flush();
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			if (closeAudioModel && audioModel != null)
				try {
					audioModel.close();
				} catch (IOException e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
		}
		if (logger.isLoggable(Level.FINER))
			logger.finer("Scratch recorder stopped: " + this);
	}

}
