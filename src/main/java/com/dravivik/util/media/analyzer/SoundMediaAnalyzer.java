/*
 * Scans an audio resource once, as signed PCM, and records its duration, overall RMS, loudest
 * one-second RMS, amplitude range, direction-reversal count and first and last non-zero sample
 * times on a media entry. The library supplies a stream in the target format, which is validated
 * before fixed-size buffers are read in a loop that updates running totals sample by sample.
 * Afterwards the totals become the final figures, written to a mutable entry and its audio entry.
 * Anything thrown during the scan marks the entry corrupted and returns null, and an opened stream
 * is closed on every exit from the try.
 */
package com.dravivik.util.media.analyzer;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaAnalyzer;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MutableAudioEntry;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SoundUtil;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class SoundMediaAnalyzer implements MediaAnalyzer {
	
	private static final Logger logger = Logger.getLogger(SoundMediaAnalyzer.class.getName());
	
	/**
	 * Length of the sliding window for peak RMS; at 44100 Hz stereo it holds 88200 squared
	 * samples.
	 */
	private static final double PEAK_COMPUTE_SECONDS	= 1.0;
	private static final double ZERO_COMPUTE_SECONDS	= 0.01;
	private static final int DEFAULT_BUFFER_FRAMES	= 65536;
	private static final long DEFAULT_ANALYZER_TIMEOUT = 30000;
	/**
	 * Normal scan limit of four hours; reaching a limit makes the stored duration -1.
	 */
	private static final long MAXIMUM_TRACK_DURATION_LIMIT_SECONDS = 60 * 60 * 4;
	/**
	 * Shorter six-minute limit used when the incoming entry reports itself infinite.
	 */
	private static final long INFINITE_TRACK_DURATION_LIMIT_SECONDS = 60 * 6;
	/**
	 * Magnitude that the peak amplitude must reach for the audio to count as normalized.
	 */
	private static final double DEFAULT_NORMALIZED_AMP_THRESHOLD = 0.99d;
	
	private final AudioFormat targetFormat;
	
	private int bufferFrames = DEFAULT_BUFFER_FRAMES;
	private long analyzerTimeout = DEFAULT_ANALYZER_TIMEOUT;
	private double normalizedAmpThreshold = DEFAULT_NORMALIZED_AMP_THRESHOLD;
	
	public SoundMediaAnalyzer() {
		// Only the encoding is fixed (signed, little-endian); every other field is NOT_SPECIFIED,
		// so the library can keep the source rate, channels and sample size.
		this.targetFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, (float)AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
	}
	
	@Override
	public MediaEntry analyzeMediaResource(Resource resource, MediaEntry me, MediaLibrary library) throws IOException, UnsupportedAudioFileException {
		if (resource == null) {
			return null;
		}
		boolean infinite = false;
		if (me != null) {
			infinite = me.isInfinite();
		}
		MutableMediaEntry entry;
		// A mutable incoming entry is updated in place; otherwise results go into a fresh entry
		// that only the return value exposes.
		if (me != null && me instanceof MutableMediaEntry) {
			entry = (MutableMediaEntry)me;
		} else {
			entry = new DefaultMediaEntry();
		}
		MutableAudioEntry audio;
		AudioEntry existingAudioEntry = entry.getAudioEntry();
		if (existingAudioEntry != null && existingAudioEntry instanceof MutableAudioEntry) {
			audio = (MutableAudioEntry)existingAudioEntry;
		} else {
			audio = new DefaultAudioEntry();
		}
		// Opened before the try, so a failure here reaches the caller and does not mark the entry
		// corrupted.
		AudioInputStream pcmStream = library.createAudioInputStream(resource, targetFormat);
		
		try {
			AudioFormat audioFormat = pcmStream.getFormat();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Analyzing media resource: "+resource+", format="+audioFormat);
			}
			
			AudioFormat.Encoding encoding = audioFormat.getEncoding();
			if (encoding != targetFormat.getEncoding()) {
				throw new UnsupportedAudioFileException("Invalid audio encoding: "+encoding+" != "+targetFormat.getEncoding());
			}
			int channels = audioFormat.getChannels();
			if (channels < 1) {
				throw new UnsupportedAudioFileException("Invalid audio channels: "+channels);
			}			
			int bitDepth = audioFormat.getSampleSizeInBits();
			if (bitDepth < 1) {
				throw new UnsupportedAudioFileException("Invalid audio bit depth: "+bitDepth);
			}
			int frameSize = audioFormat.getFrameSize();
			if (frameSize < 1) {
				throw new UnsupportedAudioFileException("Invalid audio frame size: "+frameSize);
			}
			float sampleRate = audioFormat.getSampleRate();
			if (sampleRate < 1) {
				throw new UnsupportedAudioFileException("Invalid audio sample rate: "+sampleRate);
			}
				
			
			long limitSeconds = MAXIMUM_TRACK_DURATION_LIMIT_SECONDS;
			if (infinite) {
				limitSeconds = INFINITE_TRACK_DURATION_LIMIT_SECONDS;
			}
			// Example: four hours at 44100 Hz is 14400 × 44100 = 635,040,000 frames.
			long limitFrames = (long)(limitSeconds * sampleRate);
			
			SampleType sampleType = null;
			try {
				// An unrecognised sample type returns null through this catch, without setting the
				// corrupted flag.
				sampleType = SoundUtil.guessSampleType(audioFormat);
				if(sampleType == null) {
					throw new Exception("Unsupported audio format: "+audioFormat);
				}
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Unsupported audio format: resource="+resource+", audioFormat="+audioFormat, e);
				}
				return null;
			}
			
			float frameRate = sampleRate;
			// The buffer holds bufferFrames frames across all channels, and bufferBytes caps each
			// read at one full buffer.
			int bufferSamples = bufferFrames * channels;
			RawSampleBuffer rawBuffer = sampleType.createRawSampleBuffer(channels,frameRate,bufferSamples);
			int bufferBytes = rawBuffer.getByteLength();
			
			long frameCount = 0;
			// rms
			double squareSum = 0;
			long squareCount = 0;
			// peak rms		
			
			int emptyTimeout = 5000;
			long lastEmptyTime = 0;
			// Counts samples across all channels, since the window below is filled with
			// interleaved samples.
			int	peakSamples = (int)(PEAK_COMPUTE_SECONDS * sampleRate * channels);
			if (peakSamples < 1) {
				throw new IllegalArgumentException("Invalid peak samples: "+peakSamples);
			}
			double[] peakBuffer = new double[peakSamples];
			int peakBufferIndex = 0;
			double squareSum2 = 0;
			double peakRms2 = 0;
			// silence window
			boolean[] inSilence = new boolean[channels];
			int silentChannels = 0;
			double silenceAmp = 0.01;
			double silence = peakSamples * silenceAmp * silenceAmp;
			
			
			int	zeroSamples = (int)(ZERO_COMPUTE_SECONDS * sampleRate);
			if (zeroSamples < 2) {
				zeroSamples = 2;
			}
			double[] zeroAmps = new double[channels];
			double minZeroAmp = 0.01;
			long totalZeros = 0;
			
			double minAmplitude = Double.MAX_VALUE;
			double maxAmplitude = -Double.MAX_VALUE;
			
			double traceFirstSound = -1;
			double traceLastSound = -1;
			
			int[] directions = new int[channels];
			
			long traceTime = System.currentTimeMillis();
			
			// Stops at end of stream or the frame limit; the wall-clock timeout since the scan
			// began throws instead.
			while(frameCount < limitFrames) {
				if (System.currentTimeMillis() - traceTime > analyzerTimeout) {
					throw new UnsupportedAudioFileException("Analyzer timeout reached while scanning resource: "+resource);
				}
				int read = rawBuffer.write(0,pcmStream,bufferBytes);
				if (read < 0) {
					break;
				}
				// A read that yields no whole frame starts an empty timer; if empty reads continue
				// for more than emptyTimeout ms, the scan fails.
				int readFrames = read / frameSize;
				if (readFrames < 1) {
					if (readFrames < 0) {
						break;
					}
					if (lastEmptyTime == 0) {
						lastEmptyTime = System.currentTimeMillis();
					} else if ((System.currentTimeMillis() - lastEmptyTime) > emptyTimeout) {
						throw new StreamCorruptedException(resource+" => timeout reading empty buffer: "+emptyTimeout);
					}
				} else {
					// reset
					lastEmptyTime = 0;
					// process
					
					double rmsReadSum = 0;
					
					int cursor = 0;
					for(int i = 0; i < readFrames; i++) {
						for (int ch = 0; ch < channels; ch++) {
							double amp = rawBuffer.getDouble(cursor++);
							//rough trace amp
							if (amp != 0.0d) {
								// Positions are frame indices, not sample indices, so every
								// channel of one frame shares the same position.
								traceLastSound = frameCount + i;
								if (traceFirstSound < 0) {
									traceFirstSound = traceLastSound;
								}
							}
							// The nested checks let the first sample set both extremes: a first
							// value of 0.5 exceeds the max sentinel and is also below the min
							// sentinel.
							if (amp > maxAmplitude) {
								maxAmplitude = amp;
								if (minAmplitude > amp) {
									minAmplitude = amp;
								}
							} else if (amp < minAmplitude) {
								minAmplitude = amp;
								if (maxAmplitude < amp) {
									maxAmplitude = amp;
								}
							}
							
							// rough rms
							double sqr = amp*amp;
							rmsReadSum += sqr;
							
							// sliding square sum
							squareSum2 += sqr - peakBuffer[peakBufferIndex];
							peakBuffer[peakBufferIndex] = sqr;
							peakBufferIndex = (peakBufferIndex + 1) % peakSamples;
							if (squareSum2 > peakRms2) {
								peakRms2 = squareSum2;
							}
							
							double prev = zeroAmps[ch];
							// Per channel, counts reversals of direction that exceed minZeroAmp
							// from the last extreme; case 0 picks the first direction against a
							// starting value of 0. Example while rising to 0.5: 0.48 is ignored,
							// 0.3 counts and turns the direction to -1.
							switch (directions[ch]) {
								case 0: {
									directions[ch] = amp < prev ? -1 : 1;
									zeroAmps[ch] = amp;
								} break;
								
								case -1: {
									if (amp < prev) {
										zeroAmps[ch] = amp;
									} else if (amp - minZeroAmp > prev) {
										directions[ch] = 1;
										zeroAmps[ch] = amp;
										totalZeros++;
									}
								} break;
								
								case 1: {
									if (amp > prev) {
										zeroAmps[ch] = amp;
									} else if (amp + minZeroAmp < prev) {
										directions[ch] = -1;
										zeroAmps[ch] = amp;
										totalZeros++;
									}
								} break;
								
								default:throw new IllegalStateException("Invalid direction: "+directions[ch]);
							}
							
						}
					}
					
					// accumulate totals
					squareSum += rmsReadSum;
					rmsReadSum = 0;
					
					// cursor equals readFrames × channels, so the count is in samples, matching
					// the square sum.
					squareCount += cursor;
					// check error
					if (squareSum < 0) {
						logger.warning("Square Sum Overflow: totalSquareCount="+squareCount+", totalSquareSum="+squareSum);
						// reset
						squareSum = 0;
						squareCount = 0;
					}
					frameCount += readFrames;
				}
			}
			
			double duration = frameCount / frameRate;
			// Hitting the limit means the real length is unknown, so -1 is stored instead.
			if (frameCount >= limitFrames) {
				duration = -1;
			}
			
			// With no samples read this is 0/0, which yields NaN.
			double rms = Math.sqrt(squareSum / squareCount);
			double peakRms = rms;
			// Divides the loudest window sum by the full window size and never goes below the
			// overall RMS; a clip shorter than one window would otherwise come out quieter than
			// its own RMS.
			if (peakRms2 > 0) {
				peakRms = Math.sqrt(peakRms2 / peakSamples);
				if (peakRms < rms) {
					peakRms = rms;
				}
			}
			// Sentinels still in place mean no sample was read, so both extremes become NaN.
			if (minAmplitude == Double.MAX_VALUE) {
				minAmplitude = Double.NaN;
			}
			if (maxAmplitude == -Double.MAX_VALUE) {
				maxAmplitude = Double.NaN;
			}
			
			// 0 when the range is unknown, 1 when a peak reaches the threshold within [-1, 1],
			// else -1. Example: max 0.995 and min -0.7 give 1; max 0.8 and min -0.9 give -1.
			int isNormalized = 0;
			if (Double.isNaN(minAmplitude) || Double.isNaN(maxAmplitude)) {
				isNormalized = 0;
			} else if (!(maxAmplitude >= normalizedAmpThreshold || minAmplitude <= -normalizedAmpThreshold)) {
				isNormalized = -1;
			} else if (maxAmplitude > 1 || minAmplitude < -1 || minAmplitude > maxAmplitude) {
				isNormalized = -1;
			} else {
				isNormalized = 1;
			}
			
			// normalize trace time by samples
			double traceFirstMillis = Double.NaN;
			if (traceFirstSound >= 0) {
				// The first sound is timed at the start of its frame, and the last at the end of
				// its frame via the +1; at 44100 Hz, frame 44100 gives 1000 ms and about 1000.023
				// ms.
				traceFirstMillis = (1000 * traceFirstSound) / frameRate;
			}
			double traceLastMillis = Double.NaN;
			if (traceLastSound >= 0) {
				traceLastMillis = (1000 * (traceLastSound + 1)) / frameRate;
			}
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Analyzed media resource: "+resource+", channels="+channels+", bitDepth="+bitDepth+", frameRate="+frameRate+", frameCount="+frameCount);	
			}
			
			int flags = entry.getFlags();
			
			// unset failed
			if ((flags & MediaEntry.FLAG_CORRUPTED) != 0) {
				flags = flags - (flags & MediaEntry.FLAG_CORRUPTED);
			}
			
			entry.setDuration(duration);
			entry.setFlags(flags);
			
			audio.setChannels(channels);
			audio.setBitDepth(bitDepth);
			audio.setFrameRate(frameRate);
			audio.setFrameCount(frameCount);
			audio.setRms(rms);
			audio.setPeakRms(peakRms);
			// Integer division yields the per-channel average of the reversal count.
			audio.setZeroCrossings(totalZeros / channels);
			audio.setMinAmplitude(minAmplitude);
			audio.setMaxAmplitude(maxAmplitude);
			audio.setNormalized(isNormalized);
			
			double firstSoundMillis = Double.NaN;
			double lastSoundMillis = Double.NaN;
			// NaN comparisons are false, so unset times stay NaN.
			if (traceFirstMillis >= 0) {
				firstSoundMillis = traceFirstMillis;
			}
			if (traceLastMillis >= 0) {
				lastSoundMillis = traceLastMillis;
			}
			audio.setFirstSoundMillis(firstSoundMillis);
			audio.setLastSoundMillis(lastSoundMillis);
			
		} catch (Throwable th) {
			// Failures inside the scan, including the format checks above, are logged and flagged
			// on the entry rather than thrown.
			logger.log(Level.SEVERE, th.getMessage(), th);
			if (entry != null) {
				int flags = entry.getFlags();
				
				// mark failed
				flags = flags | MediaEntry.FLAG_CORRUPTED;
				
				entry.setFlags(flags);
			}
			return null;
		} finally {
			// Runs on every exit from the try, including the early return for an unsupported
			// sample type.
			if (pcmStream != null) {
				pcmStream.close();
			}
		}
		// The audio entry is attached only after a successful scan.
		entry.setAudioEntry(audio);
		return entry;
	}
	
}
