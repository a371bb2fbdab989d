/*
 * Records timecode values from a shared array into a cursor, one value per frame each cycle, and
 * on shutdown closes the cursor and flushes the sample model if one was given.
 */
package com.peltadex.waxlab.proc;

import com.dravivik.util.Platform;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WaxLabTimecodeRecorder implements AudioProcessor {
	private static final Logger logger = Platform.getLogger(WaxLabTimecodeRecorder.class);

	protected final double[] buf;
	protected final SampleCursor cur;
	private SampleModel timecodeModel;

	public WaxLabTimecodeRecorder(double[] timecodeBuffer, SampleCursor targetTimecodeCursor,
			SampleModel timecodeModel) {
		buf = timecodeBuffer;
		cur = targetTimecodeCursor;
		this.timecodeModel = timecodeModel;

	}

	@Override
	public void process(long time, int frames) throws AudioException {
		// The count is frames, not frames times channels, so buf holds a single value per frame.
		cur.set(buf, 0, frames);
	}

	@Override
	public void shutdown() throws AudioException {
		if (logger.isLoggable(Level.FINER))
			logger.finer("Closing timecode recorder: " + this);
		cur.close();
		// A null model is allowed and skipped; flush failures are logged rather than thrown, and
		// the model itself is not closed here.
		if (timecodeModel != null)
			try {
				timecodeModel.flush();
			} catch (IOException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		if (logger.isLoggable(Level.FINER))
			logger.finer("Timecode recorder closed: " + this);
	}

}
