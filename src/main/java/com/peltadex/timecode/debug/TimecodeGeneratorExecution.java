/*
 * Renders a stereo WAVE file by asking two TimecodeProducer objects for one sample per frame, left
 * first and then right, and writing the interleaved result in blocks of about one second. execute
 * refills one reusable buffer for each block, writes it at the current frame position and reports
 * progress as a fraction of frameLength. Once the file is opened it is closed, and the optional
 * post hook runs whether or not generation fails.
 */
package com.peltadex.timecode.debug;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.media.wave.WaveAudioFile;
import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SoundUtil;

import java.io.File;

import javax.sound.sampled.AudioFormat;

public class TimecodeGeneratorExecution extends AbstractExecution {

	private TimecodeProducer	leftProducer;
	private TimecodeProducer	rightProducer;
	private File				targetFile;
	private AudioFormat			audioFormat;
	private long				frameLength;
	private Runnable			postHook;

	public TimecodeGeneratorExecution(TimecodeProducer leftProducer, TimecodeProducer rightProducer, File targetFile, AudioFormat audioFormat, long frameLength,
			Runnable postHook) {
		this.leftProducer = leftProducer;
		this.rightProducer = rightProducer;
		this.targetFile = targetFile;
		this.audioFormat = audioFormat;
		this.frameLength = frameLength;
		this.postHook = postHook;
		setName("Timecode Generator");
		setDescription("Timecode Generator: " + targetFile);
		setStatus("Generating timecode file: " + targetFile);
	}

	@Override
	protected void execute() throws Exception {
		try {
			int frameSize = audioFormat.getFrameSize();
			float frameRate = audioFormat.getFrameRate();
			// One block holds frameRate frames, which is one second of audio: at 44100 Hz that is
			// 44100 frames and 88200 interleaved samples.
			int bufferFrames = (int) frameRate;
			int channels = 2;
			int samples = bufferFrames * channels;
			SampleType sampleType = SoundUtil.guessSampleType(audioFormat);
			if (sampleType == null) {
				throw new Exception("Unsupported audio format: " + audioFormat);
			}
			RawSampleBuffer stereoBuffer = sampleType.createRawSampleBuffer(channels, frameRate, samples);
			WaveAudioFile audioFile = new WaveAudioFile(targetFile, audioFormat);
			try {
				long framePosition = 0;
				for (;;) {
					// The last block may be short: with frameLength 100000, passes write 44100,
					// 44100 and then 11800 frames, and the next pass gets 0 and stops. A
					// frameLength of 0 or less writes nothing.
					int frames = (int) Math.min(frameLength - framePosition, bufferFrames);
					if (frames < 1) break;
					int sampleIndex = 0;
					for (int i = 0; i < frames; i++) {
						stereoBuffer.set(sampleIndex++, leftProducer.produce(framePosition + i));
						stereoBuffer.set(sampleIndex++, rightProducer.produce(framePosition + i));
					}
					// The byte count is frames times the format's frame size, so that size has to
					// match the two-channel sample layout.
					audioFile.write(framePosition, stereoBuffer, 0, frames * frameSize);
					framePosition += frames;
					setProgress((double) framePosition / frameLength);
				}
				setProgress(1);
			} finally {
				audioFile.close();
			}
		} finally {
			// This runs after the inner finally has closed the file, so the hook sees a finished
			// file even when an exception is on its way out.
			Runnable post = postHook;
			if (post != null) {
				post.run();
			}
		}
	}

}
