/*
 * Turns port selections into audio and MIDI port arrays, sync groups, audio formats and buffer
 * sizes, and builds the fader, timecode-recording and scratch-playback pipelines for a line. The
 * port validators filter WaxLabPortInfo entries by concrete port type and channel count. The
 * sync-group validators then require the chosen ports to share one group, and the compute methods
 * derive frame rate, channel count and buffer frames from the ports' buffers. The instance
 * builders read preferences, the lock factory and thread pools from getMediator(). In batch mode
 * they read a model through a plain cursor; otherwise they put a buffered realtime model in
 * between.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.Platform;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.sound.CubicInterpolatedSampleModel;
import com.dravivik.util.sound.DefaultSampleCursor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.sound.SoundUtil;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;
import com.peltadex.audio.AudioSyncGroup;
import com.peltadex.fader.FaderCurve;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.model.AudioModel;
import com.peltadex.model.FaderModel;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.DefaultTimecodeChunk;
import com.peltadex.model.impl.RealFaderModel;
import com.peltadex.model.impl.RealTimecodeModel;
import com.peltadex.model.impl.TimecodeFile;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.scratch.TimecodeScratchModel;
import com.peltadex.scratch.impl.AbstractAudioScratchPlayer;
import com.peltadex.scratch.impl.CubicAudioScratchModel;
import com.peltadex.scratch.impl.CubicTimecodeScratchModel;
import com.peltadex.scratch.impl.DefaultAudioScratchPlayer;
import com.peltadex.studio.Port;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.old.WaxLabScratchCursorFader;
import com.peltadex.waxlab.proc.WaxLabTimecodeRecorder;
import com.peltadex.waxlab.util.LineWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

public abstract class CommonLineFeature extends AbstractLineFeature {
	/**
	 * Used for warnings about invalid frame types and NaN needle positions, and for FINER tracing
	 * while a scratch player is built.
	 */
	private static final Logger logger = Platform
			.getLogger(CommonLineFeature.class);

	// ==============================================================
	// CONSTRUCTORS
	// ==============================================================

	public CommonLineFeature(final AbstractLine line, final String name) {
		super(line, name);
	}

	/**
	 * Joins timestamp, waxLab name and line name with underscores, so "T", "lab" and "A" give
	 * "T_lab_A"; String.valueOf turns a null timestamp into "null".
	 */
	protected static String buildFileNamePrefix(final WaxLab waxLab,
			final Line line, final String timestampString) {
		final String fileNamePrefix = String.valueOf(timestampString) + "_"
				+ waxLab.getName() + "_" + line.getName();
		return fileNamePrefix;
	}

	/**
	 * Compares entries by reference, not equals(). A null array counts as length 0, so null and an
	 * empty array are equal: null versus new WaxLabPortInfo[0] returns true.
	 */
	protected static boolean equalsPortArray(final WaxLabPortInfo[] a,
			final WaxLabPortInfo[] b) {
		if (a == b) {
			return true;
		}

		final int aLen = (a == null) ? 0 : a.length;
		final int bLen = (b == null) ? 0 : b.length;

		if (aLen != bLen) {
			return false;
		}

		for (int i = 0; i < aLen; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Same rule as the WaxLabPortInfo overload: reference comparison per slot, with null treated
	 * as an empty array.
	 */
	protected static boolean equalsPortArray(final Port[] a, final Port[] b) {
		if (a == b) {
			return true;
		}

		final int aLen = (a == null) ? 0 : a.length;
		final int bLen = (b == null) ? 0 : b.length;

		if (aLen != bLen) {
			return false;
		}

		for (int i = 0; i < aLen; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Maps a sample-type code to a little-endian PCM format whose sample rate equals the frame
	 * rate. Codes 1, 2 and 3 give signed 16, 24 and 32 bits, and 4 and 5 give float 32 and 64
	 * bits. Any other code returns null instead of throwing, so callers must check the result.
	 */
	protected static AudioFormat createAudioFormat(final int channels,
			final float frameRate, final int sampleType)
			throws AudioException {
		AudioFormat.Encoding encoding;
		int sampleBits;

		switch (sampleType) {
		case 1:
			encoding = SoundUtil.PCM_SIGNED;
			sampleBits = 16;
			break;
		case 2:
			encoding = SoundUtil.PCM_SIGNED;
			sampleBits = 24;
			break;
		case 3:
			encoding = SoundUtil.PCM_SIGNED;
			sampleBits = 32;
			break;
		case 4:
			encoding = SoundUtil.PCM_FLOAT;
			sampleBits = 32;
			break;
		case 5:
			encoding = SoundUtil.PCM_FLOAT;
			sampleBits = 64;
			break;
		default:
			return null;
		}

		// Rounds bits up to whole bytes, then multiplies by channels: 24-bit stereo gives ((24 +
		// 7) / 8) * 2 = 3 * 2 = 6 bytes per frame.
		final int frameSize = ((sampleBits + 7) / 8) * channels;
		final boolean bigEndian = false;

		return new AudioFormat(encoding, frameRate, sampleBits, channels,
				frameSize, frameRate, bigEndian);
	}

	/**
	 * Frame type 1 needs a mono output port in slot 0. Frame type 2 takes a stereo port in slot 0
	 * or, failing that, pairs the first two entries. Null or empty input, or no qualifying port,
	 * returns null, and entries past the second are ignored.
	 */
	protected static WaxLabAudioOutputPort[] validateAudioOutputPorts(
			final int frameType, final WaxLabPortInfo[] ports)
			throws AudioException {
		if (ports == null) {
			return null;
		}

		int numPorts = ports.length;

		if (numPorts < 1) {
			return null;
		}

		switch (frameType) {
		case 1:
			WaxLabPortInfo info = ports[0];
			Port port = (info == null) ? null : info.getPort();

			if (port != null) {
				if (port instanceof WaxLabAudioOutputPort) {
					final WaxLabAudioOutputPort wp = (WaxLabAudioOutputPort) port;
					if (wp.getChannels() == 1) {
						return new WaxLabAudioOutputPort[] { wp };
					}
				}
			}

			return null;
		case 2:
			info = ports[0];
			port = (info == null) ? null : info.getPort();

			if (port != null) {
				if (port instanceof WaxLabAudioOutputPort) {
					final WaxLabAudioOutputPort wp = (WaxLabAudioOutputPort) port;
					if (wp.getChannels() == 2) {
						return new WaxLabAudioOutputPort[] { wp };
					}
				}
			}

			// Reached only when slot 0 is not a stereo output port, for example two mono ports,
			// which become a two-element array.
			if (numPorts > 1) { // first 2 ports = stereo
				numPorts = 2;
				final WaxLabAudioOutputPort[] arr = new WaxLabAudioOutputPort[numPorts];

				// The array is returned if at least one of the two slots holds an output port, so
				// one slot may stay null; channel counts are not checked on this path.
				boolean valid = false;

				for (int i = 0; i < numPorts; i++) {
					info = ports[i];
					port = (info == null) ? null : info.getPort();

					if (port != null) {
						if (port instanceof WaxLabAudioOutputPort) {
							final WaxLabAudioOutputPort wp = (WaxLabAudioOutputPort) port;
							if (wp != null) {
								arr[i] = wp;
								valid = true;
							}
						}
					}
				}

				if (valid) {
					return arr;
				}
			}

			return null;
		// Any other frame type logs a warning and returns null.
		default:
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid audio output frame type: " + frameType);
			}

			return null;
		}
	}

	/**
	 * Mirrors validateAudioOutputPorts for input ports and follows the same frame-type rules. The
	 * parameter order here is (ports, frameType), the reverse of the output variant.
	 */
	protected static WaxLabAudioInputPort[] validateAudioInputPorts(
			final WaxLabPortInfo[] ports, final int frameType)
			throws AudioException {
		if (ports == null) {
			return null;
		}

		int numPorts = ports.length;

		if (numPorts < 1) {
			return null;
		}

		switch (frameType) {
		case 1:
			WaxLabPortInfo info = ports[0];
			Port port = (info == null) ? null : info.getPort();

			if (port != null) {
				if (port instanceof WaxLabAudioInputPort) {
					final WaxLabAudioInputPort wp = (WaxLabAudioInputPort) port;
					if (wp.getChannels() == 1) {
						return new WaxLabAudioInputPort[] { wp };
					}
				}
			}

			return null;
		case 2:
			info = ports[0];
			port = (info == null) ? null : info.getPort();

			if (port != null) {
				if (port instanceof WaxLabAudioInputPort) {
					final WaxLabAudioInputPort wp = (WaxLabAudioInputPort) port;
					if (wp.getChannels() == 2) {
						return new WaxLabAudioInputPort[] { wp };
					}
				}
			}

			// As on the output side, two entries are paired only when slot 0 is not a stereo input
			// port; one of the two slots may be left null.
			if (numPorts > 1) { // first 2 ports = stereo
				numPorts = 2;
				final WaxLabAudioInputPort[] arr = new WaxLabAudioInputPort[numPorts];

				boolean valid = false;

				for (int i = 0; i < numPorts; i++) {
					info = ports[i];
					port = (info == null) ? null : info.getPort();

					if (port != null) {
						if (port instanceof WaxLabAudioInputPort) {
							final WaxLabAudioInputPort wp = (WaxLabAudioInputPort) port;
							if (wp != null) {
								arr[i] = wp;
								valid = true;
							}
						}
					}
				}

				if (valid) {
					return arr;
				}
			}

			return null;
		default:
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Invalid audio input frame type: " + frameType);
			}

			return null;
		}
	}

	/**
	 * Looks up the group through the port's AudioSupport and returns null if the port, support or
	 * group is null, or if the group is not a WaxLabAudioSyncGroup.
	 */
	protected static WaxLabAudioSyncGroup getAudioSyncGroup(
			final WaxLabAudioOutputPort port) {
		if (port != null) {
			final AudioSupport support = port.getAudioSupport();
			if (support != null) {
				final AudioSyncGroup group = support.getAudioSyncGroup(port);
				if (group != null) {
					if (group instanceof WaxLabAudioSyncGroup) {
						return (WaxLabAudioSyncGroup) group;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Input-port counterpart of the lookup above, with the same null and type checks.
	 */
	protected static WaxLabAudioSyncGroup getAudioSyncGroup(
			final WaxLabAudioInputPort port) {
		if (port != null) {
			final AudioSupport support = port.getAudioSupport();
			if (support != null) {
				final AudioSyncGroup group = support.getAudioSyncGroup(port);
				if (group != null) {
					if (group instanceof WaxLabAudioSyncGroup) {
						return (WaxLabAudioSyncGroup) group;
					}
				}
			}
		}

		return null;
	}

	/**
	 * All ports that report a group must report the same instance; ports without a group are
	 * skipped. [g, null, g] gives g, and [g, h] gives null. Null or empty input, or no group at
	 * all, also gives null.
	 */
	protected static WaxLabAudioSyncGroup validateAudioSyncGroup(
			final WaxLabAudioOutputPort[] ports) {
		if (ports == null) {
			return null;
		}

		final int num = ports.length;

		if (num < 1) {
			return null;
		}

		WaxLabAudioSyncGroup syncGroup = null;

		for (int i = 0; i < num; i++) {
			final WaxLabAudioOutputPort port = ports[i];
			final WaxLabAudioSyncGroup group = getAudioSyncGroup(port);

			if (group != null) {
				if (syncGroup == null) {
					syncGroup = group;
				} else if (group != syncGroup) {
					return null;
				}
			}
		}

		return syncGroup;
	}

	/**
	 * Same agreement rule as the output overload, applied to input ports.
	 */
	protected static WaxLabAudioSyncGroup validateAudioSyncGroup(
			final WaxLabAudioInputPort[] ports) {
		if (ports == null) {
			return null;
		}

		final int num = ports.length;

		if (num < 1) {
			return null;
		}

		WaxLabAudioSyncGroup syncGroup = null;

		for (int i = 0; i < num; i++) {
			final WaxLabAudioInputPort port = ports[i];
			final WaxLabAudioSyncGroup group = getAudioSyncGroup(port);

			if (group != null) {
				if (syncGroup == null) {
					syncGroup = group;
				} else if (group != syncGroup) {
					return null;
				}
			}
		}

		return syncGroup;
	}

	/**
	 * Returns the entry's port only when it is a WaxLabMidiInputPort; a null entry, a null port or
	 * any other port type gives null.
	 */
	protected static WaxLabMidiInputPort validateMidiInputPort(
			final WaxLabPortInfo info) {
		if (info != null) {
			final Port port = info.getPort();
			if (port != null) {
				if (port instanceof WaxLabMidiInputPort) {
					return (WaxLabMidiInputPort) port;
				}
			}
		}

		return null;
	}

	/**
	 * Same check as for MIDI input, for WaxLabMidiOutputPort.
	 */
	protected static WaxLabMidiOutputPort validateMidiOutputPort(
			final WaxLabPortInfo info) {
		if (info != null) {
			final Port port = info.getPort();
			if (port != null) {
				if (port instanceof WaxLabMidiOutputPort) {
					return (WaxLabMidiOutputPort) port;
				}
			}
		}

		return null;
	}

	/**
	 * Resolves the group through the port's MidiSupport, with the same null and type fallbacks as
	 * the audio lookup.
	 */
	protected static WaxLabMidiSyncGroup getMidiSyncGroup(
			final WaxLabMidiInputPort port) {
		if (port != null) {
			final MidiSupport support = port.getMidiSupport();
			if (support != null) {
				final MidiSyncGroup group = support.getMidiSyncGroup(port);
				if (group != null) {
					if (group instanceof WaxLabMidiSyncGroup) {
						return (WaxLabMidiSyncGroup) group;
					}
				}
			}
		}

		return null;
	}

	protected static WaxLabMidiSyncGroup getMidiSyncGroup(
			final WaxLabMidiOutputPort port) {
		if (port != null) {
			final MidiSupport support = port.getMidiSupport();
			if (support != null) {
				final MidiSyncGroup group = support.getMidiSyncGroup(port);
				if (group != null) {
					if (group instanceof WaxLabMidiSyncGroup) {
						return (WaxLabMidiSyncGroup) group;
					}
				}
			}
		}

		return null;
	}

	/**
	 * With a single port there is nothing to cross-check, so this returns the port's group or
	 * null.
	 */
	protected static WaxLabMidiSyncGroup validateMidiSyncGroup(
			final WaxLabMidiInputPort port) {
		if (port == null) {
			return null;
		}

		final WaxLabMidiSyncGroup syncGroup = getMidiSyncGroup(port);

		if (syncGroup == null) {
			return null;
		}

		return syncGroup;
	}

	protected static WaxLabMidiSyncGroup validateMidiSyncGroup(
			final WaxLabMidiOutputPort port) {
		if (port == null) {
			return null;
		}

		final WaxLabMidiSyncGroup syncGroup = getMidiSyncGroup(port);

		if (syncGroup == null) {
			return null;
		}

		return syncGroup;
	}

	/**
	 * Returns the first positive frame rate among the buffers of the first recPortCount ports,
	 * skipping null ports and buffers, or -1 if none has one. recPortCount must not exceed the
	 * array length.
	 */
	protected static float computeAudioInputSampleRate(
			final WaxLabAudioInputPort[] recPorts, final int recPortCount) {
		float audioInputSampleRate = -1f;

		for (int i = 0; i < recPortCount; i++) {
			final WaxLabAudioInputPort port = recPorts[i];

			if (port != null) {
				final SampleBuffer sb = recPorts[i].getBuffer();

				if (sb != null) {
					final float rate = sb.getFrameRate();

					if (!(rate <= 0f)) {
						audioInputSampleRate = rate;
						break;
					}
				}
			}
		}

		return audioInputSampleRate;
	}

	/**
	 * One port yields its own channel count, or 0 if that is not positive. Several ports are each
	 * treated as one channel, so two mono ports give 2, but any non-mono port resets the result to
	 * 0. Null entries are skipped, yet they still count toward portCount.
	 */
	protected static int computeAudioInputChannels(
			final WaxLabAudioInputPort[] ports, final int portCount)
			throws AudioException {
		int audioInputChannels = 0;

		if (portCount == 1) {
			final WaxLabAudioInputPort port = ports[0];

			if (port != null) {
				final int channels = port.getChannels();

				if (channels > 0) {
					audioInputChannels = channels;
				}
			}
		} else if (portCount > 1) {
			audioInputChannels = portCount;

			for (int i = 0; i < portCount; i++) {
				final WaxLabAudioInputPort port = ports[i];

				if (port != null) {
					if (port.getChannels() != 1) {
						// one of the ports is not mono
						audioInputChannels = 0;
						break;
					}
				}
			}
		}

		return audioInputChannels;
	}

	/**
	 * Takes the first buffer that yields at least one frame, computed as samples / channels: 2048
	 * samples over 2 channels gives 1024. recSyncGroup is not consulted. If no buffer qualifies,
	 * the result is 0, or the last zero quotient computed.
	 */
	protected static int computeAudioInputBufferFrames(
			final WaxLabAudioSyncGroup recSyncGroup,
			final WaxLabAudioInputPort[] recPorts, final int recPortCount)
			throws AudioException {
		int audioBufferFrames = 0;

		for (int i = 0; i < recPortCount; i++) {
			final WaxLabAudioInputPort port = recPorts[i];

			if (port != null) {
				final SampleBuffer sb = port.getBuffer();
				if (sb != null) {
					final int channels = sb.getChannels();
					if (channels >= 1) {
						audioBufferFrames = sb.getSamples() / channels;
						if (audioBufferFrames >= 1) {
							break;
						}
					}
				}
			}
		}

		return audioBufferFrames;
	}

	/**
	 * Output counterpart of computeAudioInputSampleRate: first positive buffer rate, else -1.
	 */
	protected static float computeAudioOutputSampleRate(
			final WaxLabAudioOutputPort[] playPorts, final int playPortCount) {
		float audioOutputSampleRate = -1f;

		for (int i = 0; i < playPortCount; i++) {
			final WaxLabAudioOutputPort port = playPorts[i];

			if (port != null) {
				final SampleBuffer sb = port.getBuffer();

				if (sb != null) {
					final float rate = sb.getFrameRate();

					if (!(rate <= 0f)) {
						audioOutputSampleRate = rate;
						break;
					}
				}
			}
		}

		return audioOutputSampleRate;
	}

	/**
	 * Same channel rule as the input variant: one port gives its channel count, and several mono
	 * ports give one channel each.
	 */
	protected static int computeAudioOutputChannels(
			final WaxLabAudioOutputPort[] ports, final int portCount)
			throws AudioException {
		int audioOutputChannels = 0;

		if (portCount == 1) {
			final WaxLabAudioOutputPort port = ports[0];

			if (port != null) {
				final int channels = port.getChannels();

				if (channels > 0) {
					audioOutputChannels = channels;
				}
			}
		} else if (portCount > 1) {
			audioOutputChannels = portCount;

			for (int i = 0; i < portCount; i++) {
				final WaxLabAudioOutputPort port = ports[i];

				if (port != null) {
					if (port.getChannels() != 1) {
						// one of the ports is not mono
						audioOutputChannels = 0;
						break;
					}
				}
			}
		}

		return audioOutputChannels;
	}

	/**
	 * Same frame derivation as the input variant; playSyncGroup is not read.
	 */
	protected static int computeAudioOutputBufferFrames(
			final WaxLabAudioSyncGroup playSyncGroup,
			final WaxLabAudioOutputPort[] playPorts, final int playPortCount)
			throws AudioException {
		int audioBufferFrames = 0;

		for (int i = 0; i < playPortCount; i++) {
			final WaxLabAudioOutputPort port = playPorts[i];

			if (port != null) {
				final SampleBuffer sb = port.getBuffer();
				if (sb != null) {
					final int channels = sb.getChannels();
					if (channels >= 1) {
						audioBufferFrames = sb.getSamples() / channels;
						if (audioBufferFrames >= 1) {
							break;
						}
					}
				}
			}
		}

		return audioBufferFrames;
	}

	/**
	 * Resamples the fader model at the target buffer's rate with cubic interpolation, positions a
	 * cursor at the start time, and wraps that cursor with the processor, target buffer and curve
	 * in a WaxLabScratchCursorFader. The start index is millis * rate / 1000, truncated: 1500 ms
	 * at 44100 Hz gives index 66150.
	 */
	protected WaxLabScratchCursorFader createFadedAudioProcessor(
			final AudioProcessor audioPreProcessor,
			final DoubleArraySampleBuffer targetAudioBuffer,
			final Line studioLine, final FaderModel faderModel,
			final double faderModelStartMillis, final FaderCurve faderCurve)
			throws AudioException {
		final float targetFrameRate = targetAudioBuffer.getFrameRate();
		SampleCursor cursor;

		// The same false flag is passed to both the cubic model and the realtime model below.
		final boolean closeModel = false;
		final CubicInterpolatedSampleModel cubicFaderSampleModel = new CubicInterpolatedSampleModel(
				targetFrameRate, faderModel, closeModel);
		final long faderSampleIndex = (long) (faderModelStartMillis
				* targetFrameRate / 1000D);

		final boolean batchMode = getMediator().isBatchMode();

		// Batch mode reads the interpolated model directly. Realtime mode puts a RealFaderModel in
		// front of it, with bufferCount mono float buffers, a read-write lock and the loader
		// thread pool, and opens its cursor at the same index.
		if (batchMode) {
			cursor = new DefaultSampleCursor(cubicFaderSampleModel,
					faderSampleIndex);
		} else {
			final WaxLabPreferences waxLabPreferences = getMediator()
					.getWaxLabPreferences();
			final LockFactory lockFactory = getMediator().getLockFactory();
			final ThreadPool loaderThreadPool = getMediator()
					.getLoaderThreadPool();

			final int bufferCount = waxLabPreferences
					.getAudioPlayerBufferCount();
			// Converts the preferred buffer length from milliseconds to frames: 100 ms at 48000 Hz
			// gives 4800 frames per buffer.
			final int bufferSize = (int) ((double) waxLabPreferences
					.getAudioPlayerBufferMillis() * targetFrameRate / 1000D);
			final boolean fair = waxLabPreferences.isAudioPlayerBufferFair();

			final SampleBuffer[] sampleBuffers = new SampleBuffer[bufferCount];

			for (int i = 0; i < bufferCount; i++) {
				sampleBuffers[i] = new FloatArraySampleBuffer(1, bufferSize,
						targetFrameRate, new float[bufferSize]);
			}

			// IOException and InterruptedException from building or opening the realtime model are
			// rethrown as AudioException.
			try {
				final boolean readOnly = true;
				final ReadWriteLock bufLock = lockFactory
						.createReadWriteLock(fair);

				final RealFaderModel realtimeModel = new RealFaderModel(null,
						cubicFaderSampleModel, faderSampleIndex, readOnly,
						closeModel, bufferCount, bufferSize, sampleBuffers,
						bufLock, loaderThreadPool);

				realtimeModel.setName(faderModel.getName());
				cursor = realtimeModel.openRealtimeCursor(faderSampleIndex);
			} catch (final IOException e) {
				throw new AudioException(e);
			} catch (final InterruptedException e) {
				throw new AudioException(e);
			}
		}

		return new WaxLabScratchCursorFader(audioPreProcessor,
				targetAudioBuffer, cursor, faderCurve);
	}

	/**
	 * Returns null for every waxLab and line.
	 */
	protected PitchDeck lookupPitchDeck(final WaxLab waxLab,
			final TimecodeLine line) {
		return null;
	}

	/**
	 * Creates a new timecode file named from the prefix at the given frame rate, then a cached
	 * timecode model over it. In realtime mode, a writable RealTimecodeModel with mono double
	 * buffers and the writer thread pool is put in front of that model. The resulting model
	 * becomes an open-ended chunk that is set as the line's recording chunk and added to its chunk
	 * model.
	 */
	protected WaxLabTimecodeRecorder createRecordingTimecodeConsumer(
			final WaxLab waxLab, final TimecodeLine tcLine,
			final long lineOfs, final float frameRate,
			final String fileNamePrefix, final AudioModel cachedAudioModel)
			throws AudioException, IOException {
		final WaxLabPreferences waxLabPreferences = getMediator()
				.getWaxLabPreferences();

		final boolean deleteTempTimecodeFiles = true;

		final TimecodeFile timecodeFile = waxLab.createNewTimecodeFile(
				fileNamePrefix, frameRate);
		final CachedTimecodeModel cachedTimecodeModel = waxLab
				.createCachedTimecodeModel(timecodeFile,
						deleteTempTimecodeFiles);

		long sampleIndex = 0L;
		Object cursor;

		final boolean batchMode = getMediator().isBatchMode();

		if (batchMode) {
			cursor = cachedTimecodeModel;

			final SampleModel targetSampleModel = cachedTimecodeModel;
			new DefaultSampleCursor(cachedTimecodeModel, sampleIndex);
		} else {
			final int bufferCount = waxLabPreferences
					.getTimecodeRecorderBufferCount();
			// Buffer length in frames comes from the preferred milliseconds: 50 ms at 44100 Hz
			// gives 2205 frames.
			final int bufferSize = (int) ((double) waxLabPreferences
					.getTimecodeRecorderBufferMillis() * frameRate / 1000D);
			final boolean fair = waxLabPreferences
					.isTimecodeRecorderBufferFair();

			final int channels = 1;
			final SampleBuffer[] sampleBuffers = new SampleBuffer[bufferCount];

			for (int i = 0; i < bufferCount; i++) {
				sampleBuffers[i] = new DoubleArraySampleBuffer(channels,
						bufferSize, frameRate, new double[bufferSize]);
			}

			try {
				// Unlike the fader path, this realtime model is created writable and is served by
				// the writer thread pool rather than the loader pool.
				final boolean readOnly = false;
				final boolean closeModel = false;

				final LockFactory lockFactory = getMediator().getLockFactory();
				final ThreadPool writerThreadPool = getMediator()
						.getWriterThreadPool();
				final ReadWriteLock bufLock = lockFactory
						.createReadWriteLock(fair);

				final RealTimecodeModel realtimeModel = new RealTimecodeModel(
						cachedTimecodeModel, cachedTimecodeModel, sampleIndex,
						readOnly, closeModel, bufferCount, bufferSize,
						sampleBuffers, bufLock, writerThreadPool);

				cursor = realtimeModel;

				final RealTimecodeModel model = realtimeModel;
				model.openRealtimeCursor(sampleIndex);
			} catch (final IOException e) {
				throw new AudioException(e);
			} catch (final InterruptedException e) {
				throw new AudioException(e);
			}
		}

		// The chunk covers line positions from lineOfs up to Long.MAX_VALUE and model positions
		// from 0 up, so it has no fixed end.
		final long chunkOfs = lineOfs;
		final long chunkEnd = Long.MAX_VALUE;
		final long modelOfs = 0L;
		final long modelEnd = Long.MAX_VALUE;
		// The cast holds because cursor is assigned a timecode model on both branches.
		final DefaultTimecodeChunk chunk = new DefaultTimecodeChunk(chunkOfs,
				chunkEnd, modelOfs, modelEnd, (TimecodeModel) cursor);
		// The chunk is registered in two places: as the line's recording chunk and inside the
		// line's mutable chunk model.
		tcLine.setRecChunk(chunk);
		tcLine.getMutableChunkModel().addChunk(chunk);

		throw new UnsupportedOperationException("OLD");
	}

	/**
	 * Checks the required arguments and clamps the preference values. It then builds a timecode
	 * scratch model at the start position, reads the initial needle position from it, and builds
	 * an audio scratch model at that needle. Finally it creates the player, puts it in a new
	 * scratch deck registered with the shared deck mediator, and attaches it to the line's
	 * wrapper. An empty timecode model, or a start at or past its end, returns null rather than
	 * throwing.
	 */
	protected AbstractAudioScratchPlayer createAudioScratchPlayer(
			final AbstractScratchLine scratchLine, final double startTime,
			final TimecodeModel tcModel, final double beatJump,
			final SampleModel audioModel, final float resampleRate,
			final MediaEntry mediaEntry, final double startTrackPos,
			final double volume, final int pitchMode,
			final double pitchFactor, final double pitchBPM,
			final PitchDeck pitchDeck,
			final DoubleArraySampleBuffer targetAudioBuffer)
			throws AudioException {
		if (scratchLine == null) {
			throw new IllegalArgumentException("ScratchLine must not be null");
		}

		if (tcModel == null) {
			throw new IllegalArgumentException("TimecodeModel must not be null");
		}

		if (audioModel == null) {
			throw new IllegalArgumentException("AudioModel must not be null");
		}

		final WaxLabPreferences waxLabConfig = getMediator()
				.getWaxLabPreferences();
		final boolean batchMode = getMediator().isBatchMode();

		final ThreadPool loaderThreadPool = getMediator().getLoaderThreadPool();

		final float audioModelRate = audioModel.getFrameRate();
		final int scratchBufFrames = scratchLine.getWaxLabScratchDeck()
				.computeScratchBufferFrames(waxLabConfig, audioModelRate);

		// Negative counts become 7; anything still below 5 is raised to 5. So -1 becomes 7, 3
		// becomes 5, and 8 stays 8.
		int scratchBufCount = waxLabConfig.getScratchBufferCount();

		if (scratchBufCount < 0) {
			scratchBufCount = 7;
		}

		if (scratchBufCount < 5) {
			scratchBufCount = 5;
		}

		int asyncSleepMillis = waxLabConfig.getScratchLoaderIntervalMillis();

		// Keeps the loader interval at 1 ms or more, so 0 or a negative value becomes 1.
		if (asyncSleepMillis < 1) {
			asyncSleepMillis = 1;
		}

		// A negative threshold becomes 10, and anything still below 2 becomes 2. So -1 becomes 10,
		// 0.5 becomes 2, and 4 stays 4.
		double skipThreshold = waxLabConfig.getScratchNeedleSkipThreshold();

		if (skipThreshold < 0D) {
			skipThreshold = 10D;
		}

		if (skipThreshold < 2D) {
			skipThreshold = 2D;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("createAudioScratchPlayer: line=" + scratchLine.getName()
					+ ", startTime=" + startTime + ", tcModel=" + tcModel
					+ ", audioModel=" + audioModel + ", targetBuffer="
					+ targetAudioBuffer);
		}

		// =======
		// Create
		// TimecodeScratchModel
		// =------

		final double tcStartTime = startTime;

		// A negative start time is rejected with an exception, while a start past the end is
		// handled below by returning null.
		if (tcStartTime < 0D) {
			throw new AudioException("Invalid timecode model start position: "
					+ tcStartTime);
		}

		final long tcSamples = tcModel.getSamples();

		if (tcSamples < 1L) {
			return null;
		}

		final float tcFrameRate = tcModel.getFrameRate();

		// Converts the start from milliseconds to a fractional frame position: 2000 ms at 44100 Hz
		// gives 88200.0.
		final double tcStartFramePos = tcStartTime * tcFrameRate / 1000D;

		// Positions at or beyond the sample count leave nothing to scratch, so the caller receives
		// null.
		if (tcStartFramePos >= tcSamples) {
			return null;
		}

		final TimecodeScratchModel tcScratchModel;

		try {
			tcScratchModel = new CubicTimecodeScratchModel(tcModel,
					tcStartFramePos, scratchBufFrames, scratchBufCount,
					loaderThreadPool, batchMode, asyncSleepMillis);
		} catch (final IOException e) {
			throw new AudioException(e);
		} catch (final InterruptedException e) {
			throw new AudioException(e);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("TimecodeScratchModel: " + tcScratchModel);
		}

		// ==========
		// Init
		// TimecodeScratchModel
		// ----------

		double initNeedlePos = tcScratchModel.get(tcStartFramePos);

		// NaN is the only value not equal to itself. On NaN the needle falls back to 0, and twenty
		// raw timecode samples are logged, ten before the start frame and ten from it. Any failure
		// while dumping them is logged and does not abort the method.
		if (!(initNeedlePos == initNeedlePos)) { // NaN check
			logger.warning("Init needle position is NaN: tcStartFramePos="
					+ tcStartFramePos + ", tcModel=" + tcModel
					+ ", tcScratchModel=" + tcScratchModel);

			initNeedlePos = 0D;

			try {
				final long p = ((long) tcStartFramePos) - 10L;
				final double[] arr = new double[20];
				tcModel.get(p, arr, 0, arr.length);

				for (int i = 0; i < arr.length; i++) {
					logger.info("Debug #" + (p + i) + " = " + arr[i]);
				}
			} catch (final Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// The player starts with zero velocity and zero volume from the timecode side.
		final double tcInitVelocity = 0D;

		final double tcInitVolume = 0D;

		// ================
		// Create
		// AudioScratchModel
		// ----------------

		final double initNeedleFramePos = initNeedlePos * audioModelRate
				/ 1000D;

		// The needle value is treated as milliseconds and converted to audio-model frames: a 500
		// ms needle at 48000 Hz gives frame 24000.0.
		AudioScratchModel audioScratchModel;

		// Both scratch models share the buffer frame count, buffer count, loader pool, batch flag
		// and loader interval computed above.
		try {
			audioScratchModel = new CubicAudioScratchModel(audioModel,
					initNeedleFramePos, 0D, -1D, scratchBufFrames,
					scratchBufCount, loaderThreadPool, batchMode,
					asyncSleepMillis);
		} catch (final IOException e) {
			throw new AudioException(e);
		} catch (final InterruptedException e) {
			throw new AudioException(e);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("AudioScratchModel: " + audioScratchModel);
		}

		// =========
		// Create
		// AudioScratchPlayer
		// ---------

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Creating playback scratch player: line="
					+ scratchLine.getName() + ", skipThreshold="
					+ skipThreshold);
		}

		// The player gets the timecode start as a frame position, while startTrackPos, volume and
		// the pitch settings are passed through unchanged.
		final DefaultAudioScratchPlayer audioScratchPlayer = new DefaultAudioScratchPlayer(
				tcScratchModel, tcStartFramePos, tcInitVelocity,
				tcInitVolume, audioScratchModel, startTrackPos, volume,
				pitchMode, pitchFactor, pitchBPM, pitchDeck,
				targetAudioBuffer, skipThreshold);

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("AudioScratchPlayer: " + audioScratchPlayer);
		}

		WaxLabLiveFeeder scratchFeeder;
		scratchFeeder = null;

		// The feeder is set only when the audio model is also a WaxLabLiveFeeder; otherwise the
		// deck receives null.
		if (audioModel instanceof WaxLabLiveFeeder) {
			scratchFeeder = (WaxLabLiveFeeder) audioModel;
		}

		final WaxLabDevice device = getMediator().getWaxLabDevice();
		final Clock clock = getMediator().getClock();
		final LockSupport lockSupport = getMediator().getLockSupport();
		final LockFactory lockFactory = getMediator().getLockFactory();
		final ThreadManager threadManager = getMediator().getThreadManager();

		WaxLabScratchDeckMediator scratchDeckMediator;
		// One shared mediator instance serves every deck. Registration happens only after the
		// player, model and feeder have been set on the deck.
		scratchDeckMediator = WaxLabScratchDeckMediator.getInstance();

		final WaxLabScratchDeck scratchDeck = new WaxLabScratchDeck(device,
				scratchLine, scratchDeckMediator, clock, lockSupport,
				lockFactory, threadManager);

		scratchDeck.setScratchPlayer(audioScratchPlayer);
		scratchDeck.setScratchModel(audioScratchModel);
		scratchDeck.setScratchFeeder(scratchFeeder);

		List scratchDeckList = new ArrayList();
		scratchDeckList.add(scratchDeck);

		scratchDeckMediator.registerScratchDeck(scratchDeck);

		LineWrapper lineWrapper;
		lineWrapper = null;

		// When the line exposes a wrapper, the wrapper is given the same player as the deck.
		if (scratchLine instanceof AbstractScratchLine) {
			lineWrapper = scratchLine.getWrapper();
		}

		if (lineWrapper != null) {
			lineWrapper.setScratchPlayer(audioScratchPlayer);
		}

		// Returns the player wired into both the registered deck and the line wrapper.
		return audioScratchPlayer;
	}
}
