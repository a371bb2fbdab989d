package com.peltadex.timecode.debug;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.media.wave.WaveAudioFile;
import com.dravivik.util.sound.ByteArraySampleBuffer;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SoundUtil;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.impl.LfsrTable;

import java.io.File;
import java.io.StreamCorruptedException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

public class TimecodeAnalyzerExecution extends AbstractExecution {

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(TimecodeAnalyzerExecution.class.getName());

	/**
	 * Source file to read from.
	 */
	private File sourceFile;

	/**
	 * Used LFSR timecode definition.
	 */
	private LfsrTimecodeDefinition lfsrDefinition;

	/**
	 * Used LFSR table.
	 */
	private LfsrTable lfsrTable;

	/**
	 * Optional runnable to run when finished.
	 */
	private Runnable postHook;

	/**
	 * Analysis result.
	 */
	private TimecodeAnalyzerResult timecodeAnalyzerResult;

	/**
	 * Constructor.
	 * 
	 * @param sourceFile Source file to read from.
	 * @param lfsrDefinition Used LFSR timecode definition.
	 * @param lfsrTable Used LFSR timecode table.
	 * @param postHook Optional runnable to run when finished.
	 */
	public TimecodeAnalyzerExecution(File sourceFile, LfsrTimecodeDefinition lfsrDefinition, LfsrTable lfsrTable,
			Runnable postHook) {
		this.sourceFile = sourceFile;
		this.lfsrDefinition = lfsrDefinition;
		this.lfsrTable = lfsrTable;
		this.postHook = postHook;
		setName("Timecode Analyzer");
		setDescription("Timecode Analyzer: " + sourceFile);
		setStatus("Analyzing timecode file: " + sourceFile);
	}

	protected void execute() throws Exception {
		try {

			if (logger.isLoggable(Level.INFO)) {
				logger.info("Analyzing timecode wave file: " + sourceFile);
			}

			// Opened outside the inner try, so the finally only closes a file that was opened. If
			// opening throws, the exception leaves execute, but postHook still runs.
			WaveAudioFile waf = new WaveAudioFile(sourceFile, "r");

			try {

				try {

					AudioFormat format = waf.getAudioFormat();
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Audio format: " + format);
					}

					int channels = waf.getChannels();
					// The analyzer reads interleaved pairs only, so other channel counts fail here
					// before any buffer is sized.
					if (channels != 2) {
						throw new IllegalArgumentException("Timecode audio file must be stereo ! (Found " + channels
								+ " channels)");
					}

					float frameRate = waf.getFrameRate();
					int frameSize = waf.getFrameSize();
					long frames = waf.getFrameLength();
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Number of audio frames: " + frames + " @ " + frameRate + " Hz stereo ("
								+ frameSize + " bytes/frame)");
					}

					// Guess the sample type of the audio stream
					SampleType sampleType = SoundUtil.guessSampleType(format);
					if (sampleType == null) {
						throw new Exception("Unsupported audio format: " + format);
					}

					// Calculate buffers for one second 
					int bufferFrames = (int) frameRate;
					int bufferSamples = bufferFrames * channels;
					int bufferBytes = bufferFrames * frameSize;

					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Creating sample buffer: " + bufferFrames + " frames, " + bufferSamples
								+ " samples, " + bufferBytes + " bytes");
					}

					// Create a sample buffer for one second of audio data
					ByteArraySampleBuffer buffer = sampleType.createByteArraySampleBuffer(channels, frameRate,
							bufferSamples);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("ByteArraySampleBuffer: " + buffer);
					}

					// Create timecode analyzer
					TimecodeAnalyzerImpl analyzer = new TimecodeAnalyzerImpl(frameRate, lfsrDefinition, lfsrTable);

					long ms1 = System.currentTimeMillis();

					long framePosition = 0;
					while (framePosition < frames) {

						// The last chunk may be short: 100000 frames at 44100 Hz are read as
						// 44100, 44100 and 11800.
						int numFrames = (int) Math.min(bufferFrames, frames - framePosition);
						int numBytes = numFrames * frameSize;

						// Reads by absolute frame position. A short read aborts the whole analysis
						// through the catch below, leaving the result null.
						int numRead = waf.read(framePosition, buffer, 0, numBytes);
						if (numRead != numBytes) {
							throw new StreamCorruptedException("numRead: " + numRead + " != " + numBytes);
						}

						analyzer.process(buffer, numFrames);

						framePosition += numFrames;

						// With 0 frames the loop never runs and progress jumps straight to 1.0.
						setProgress((double) framePosition / (double) frames);
					}

					long ms2 = System.currentTimeMillis();
					setProgress(1.0);

					// Reached only when every chunk was read, so any failure leaves the result
					// null.
					setTimecodeAnalyzerResult(analyzer.getResult());

					if (logger.isLoggable(Level.INFO)) {
						logger.info("Processed " + framePosition + " frames in " + (ms2 - ms1) + " ms.");
					}

				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					addException(e);
				}

			} finally {
				// Close errors are recorded like analysis errors, so one run can report both.
				try {
					waf.close();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					addException(e);
				}
			}

		} finally {
			// Runs whether analysis succeeded, failed, or the file could not be opened.
			Runnable post = postHook;
			if (post != null) {
				post.run();
			}
		}
	}

	/**
	 * @return the timecodeAnalyzerResult
	 */
	public TimecodeAnalyzerResult getTimecodeAnalyzerResult() {
		return timecodeAnalyzerResult;
	}

	/**
	 * @param timecodeAnalyzerResult the timecodeAnalyzerResult to set
	 */
	protected void setTimecodeAnalyzerResult(TimecodeAnalyzerResult timecodeAnalyzerResult) {
		this.timecodeAnalyzerResult = timecodeAnalyzerResult;
	}

	/**
	 * @return the sourceFile
	 */
	public File getSourceFile() {
		return sourceFile;
	}

	/**
	 * @param sourceFile the sourceFile to set
	 */
	protected void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	/**
	 * @return the lfsrDefinition
	 */
	public LfsrTimecodeDefinition getLfsrDefinition() {
		return lfsrDefinition;
	}

	/**
	 * @param lfsrDefinition the lfsrDefinition to set
	 */
	protected void setLfsrDefinition(LfsrTimecodeDefinition lfsrDefinition) {
		this.lfsrDefinition = lfsrDefinition;
	}

	/**
	 * @return the lfsrTable
	 */
	public LfsrTable getLfsrTable() {
		return lfsrTable;
	}

	/**
	 * @param lfsrTable the lfsrTable to set
	 */
	protected void setLfsrTable(LfsrTable lfsrTable) {
		this.lfsrTable = lfsrTable;
	}

}
