/*
 * Builds and registers the real-time scratching audio chain for one timecode line. mediateFeature
 * reads the playback, recording and live-feed port arrays, which the synchronized setters store
 * and which trigger invalidate when changed. It merges the input ports into one source buffer,
 * sizes an output buffer from the playback ports and asks createWaxLabRealtimeScratcher for the
 * processor. It then inserts sync handlers for any joiners, the feeder, the scratch processor and
 * the output, in that order. The resulting processors, ports and joiners are kept in fields for
 * the next run, and every inserted processor is also added to a lock-guarded set.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Tools;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.DefaultSampleCursor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.DummySampleModel;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiSupport;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.RealAudioModel;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.scratch.impl.AbstractAudioScratchPlayer;
import com.peltadex.scratch.impl.RealAudioScratchPlayer;
import com.peltadex.studio.Port;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.ScratchLineConfig;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.old.WaxLabScratchRecorderOld;
import com.peltadex.waxlab.old.WaxLabScratchTarget;
import com.peltadex.waxlab.util.LineWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.swing.Icon;

/**
 * getMediator, invalidate, equalsPortArray, the validate helpers and buildFileNamePrefix are not
 * defined in this class and are called as inherited members of CommonLineFeature.
 */
public class FeatureZTimecodeOldScratcher extends CommonLineFeature {

	private static final Logger logger = Platform.getLogger(FeatureZTimecodeOldScratcher.class);

	/**
	 * Passed to the superclass constructor as this feature's name.
	 */
	public static final String NAME = "TimecodeLineScratcher";
	public static final String TOOLTIP = "Real-Time Scratching";
	
	private static final int DEFAULT_FADER_QUEUE_SIZE_PER_SECOND = 2000;
	private static final int MIN_FADER_QUEUE_SIZE = 256;
	
	public static final double DEFAULT_FADER_REACTION_MILLIS = 1;
	
	protected static class ScratcherInfo  {
		private boolean infoNew;
	}
	
	private final DefaultTimecodeLine timecodeLine;
	
	private WaxLabPortInfo[] playbackPorts;
	private WaxLabPortInfo[] recordingPorts;
	private WaxLabPortInfo[] liveFeedPorts;
	
	/**
	 * Holds every AudioProcessor that mediateFeature hands to a sync handler. It is always
	 * accessed while synchronized on the set itself, because that lock is separate from the
	 * instance monitor used by the port accessors. Being a HashSet, adding the same processor
	 * twice keeps one entry.
	 */
	private Set audioProcessors;
	
	private AudioProcessor scratchPlayer;
	/**
	 * Set to true each time mediateFeature builds a new scratcher, and read by the audio
	 * prepareSyncHandler overload.
	 */
	private boolean scratchPlayerIsNew;	
	/**
	 * The fields below record what the last successful mediateFeature run built, so the next run
	 * starts from them.
	 */
	private WaxLabAudioOutputPort[] scratchPlayerPorts;
	private SampleBuffer scratchPlayerOutput;
	
	private AudioProcessor scratchRecorder;
	private WaxLabAudioInputPort[] scratchRecorderPorts;
	private WaxLabAudioJoinerInfo scratchRecorderJoiner;
	private TimecodeModel scratchRecorderModel;

	private WaxLabLiveFeeder scratchFeeder;
	private WaxLabAudioInputPort[] scratchFeederPorts;
	private WaxLabAudioJoinerInfo scratchFeederJoiner;

	/**
	 * Keeps a reference typed as DefaultTimecodeLine, which is used throughout for the line
	 * config, the scratch audio resource, the scratch deck and the audio sync group.
	 */
	public FeatureZTimecodeOldScratcher(DefaultTimecodeLine timecodeLine) {
		super(timecodeLine, NAME);
		this.timecodeLine = timecodeLine;
		audioProcessors = new HashSet();
	}

	/**
	 * The three icon factories load per-state images from classpath resources resolved against
	 * this class through Tools.getIcon.
	 */
	protected Icon createDisabledIcon16() {
		return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_scratch_disabled_icon16.png");
	}

	protected Icon createEnabledIcon16() {
		return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_scratch_enabled_icon16.png");
	}

	protected Icon createActiveIcon16() {
		return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_scratch_active_icon16.png");
	}

	public final DefaultTimecodeLine getTimecodeLine() {
		return timecodeLine;
	}

	/**
	 * The getters are synchronized like the setters, so a reader sees the array most recently
	 * stored by another thread.
	 */
	public synchronized WaxLabPortInfo[] getPlaybackPorts() {
		return playbackPorts;
	}

	/**
	 * Stores the array reference as given, with no copy. The change check means re-setting equal
	 * ports does not call invalidate and so causes no rebuild; only a real change does. The two
	 * setters below follow the same rule.
	 */
	public synchronized void setPlaybackPorts(WaxLabPortInfo[] playbackPorts) {
		if(equalsPortArray(this.playbackPorts, playbackPorts)) {
			return;
		}
		this.playbackPorts = playbackPorts;
		invalidate();
	}

	public synchronized WaxLabPortInfo[] getRecordingPorts() {
		return recordingPorts;
	}

	public synchronized void setRecordingPorts(WaxLabPortInfo[] recordingPorts) {
		if(equalsPortArray(this.recordingPorts, recordingPorts)) {
			return;
		}
		this.recordingPorts = recordingPorts;
		invalidate();
	}

	public synchronized WaxLabPortInfo[] getLiveFeedPorts() {
		return liveFeedPorts;
	}

	public synchronized void setLiveFeedPorts(WaxLabPortInfo[] liveFeedPorts) {
		if(equalsPortArray(this.liveFeedPorts, liveFeedPorts)) {
			return;
		}
		this.liveFeedPorts = liveFeedPorts;
		invalidate();
	}

	/**
	 * Runs with the mediator's state and does nothing when there is no mediator. Every failure
	 * inside is logged rather than thrown. In that case the stored fields keep their previous
	 * values, because they are only written at the end.
	 */
	@Override
	protected void mediateFeature(SyncFeature syncFeature) {
		final SyncMediator mediator = getMediator();
		if(mediator == null) {
			return;
		}
		
		try {
			WaxLabAudioOutputPort[] playPorts = validateAudioOutputPorts(-1, getPlaybackPorts());
			// Without a sync group the playback ports are dropped. playPortCount then becomes 0
			// and no player is built. As a result, any code inside the playPortCount > 0 branch
			// can rely on audioSyncGroup being non-null.
			WaxLabAudioSyncGroup audioSyncGroup = validateAudioSyncGroup(playPorts);
			if(audioSyncGroup == null) {
				playPorts = null;
			}
			int playPortCount = playPorts==null ? 0 : playPorts.length;
			
			syncFeature.getStartLineOfs();
			
			if(audioSyncGroup != null) {
				timecodeLine.setAudioSyncGroup(audioSyncGroup);
			}
			
			// Recording ports carry the timecode signal that drives the scratcher. Live-feed ports
			// carry audio that can replace a loaded track.
			WaxLabAudioInputPort[] recPorts = validateAudioInputPorts(getRecordingPorts(), -1);
			int recPortCount = recPorts==null ? 0 : recPorts.length;
			WaxLabAudioJoinerInfo recJoiner = null;
			
			WaxLabAudioInputPort[] feedPorts = validateAudioInputPorts(getLiveFeedPorts(), -1);
			int feedPortCount = feedPorts==null ? 0 : feedPorts.length;
			WaxLabAudioJoinerInfo feedJoiner = null;

			// Starts from the processors of the previous run, so a run that builds nothing writes
			// the same values back.
			AudioProcessor scratchLinePlayer = scratchPlayer; 
			AudioProcessor scratchLineRecorder = scratchRecorder; 
			WaxLabLiveFeeder scratchLineFeeder = scratchFeeder; 

			SampleBuffer output = null;
			
			if(scratchLinePlayer != null) {
				throw new UnsupportedOperationException("TODO");
			}

			if(scratchLinePlayer == null && playPortCount > 0) {
				
				SampleBuffer source = null;
				
				// Picks one source buffer. With zero recording ports there is none. With one port,
				// its buffer is used directly. With two or more, the sync group sets up a joiner
				// whose output merges them, and the joiner is registered later as its own
				// processor.
				if(recPortCount == 0) {
					recJoiner = null;
				} else if(recPortCount == 1) {
					source = recPorts[0].getBuffer();
					recJoiner = null;
					if(source != null && !(source instanceof DoubleArraySampleBuffer)) {
					}
				} else {
					recJoiner = audioSyncGroup.setupAudioJoiner(recPorts);
					if(recJoiner != null) {
						source = recJoiner.getOutput();
					}
				}				
				
				// Without a source buffer nothing is built, and the fields are cleared to the null
				// values set above.
				if(source != null) {
					// get target buffer settings from the audio output ports:
					int channels;
					int frames; 
					float frameRate;
					SampleBuffer sb;
					
					// A single playback port has an interleaved buffer, so frames = samples /
					// channels; for example, 1024 samples over 2 channels gives 512 frames. With
					// several ports, each port counts as one channel. For example, two ports of
					// 512 samples give channels = 2 and frames = 512, and only the first port's
					// sample count and frame rate are read.
					if(playPortCount == 1) {
						WaxLabAudioOutputPort port = playPorts[0];
						sb = port.getBuffer();
						channels = sb.getChannels();
						frames = sb.getSamples() / channels;
						frameRate = sb.getFrameRate();
					} else {
						SampleBuffer[] outputs = new SampleBuffer[playPortCount];
						for(int i=0; i<playPortCount; i++) {
							outputs[i] = playPorts[i].getBuffer();
						}
						channels = outputs.length;
						sb = outputs[0];
						frames = sb.getSamples();
						frameRate = sb.getFrameRate();
					}					
					
					SampleBuffer feedSource = null;
					// The instanceof test also rejects a null resource. A live feeder is set up
					// only when the line's scratch audio resource is a WaxLabLiveFeederResource.
					Resource audioResource = timecodeLine.getScratchAudioResource();
					SampleModel audioModel = null;
					if(audioResource != null && audioResource instanceof WaxLabLiveFeederResource) {
						if(feedPortCount == 1) {
							feedSource = feedPorts[0].getBuffer();
							feedJoiner = null;
						} else {
							feedJoiner = audioSyncGroup.setupAudioJoiner(feedPorts);
							if(feedJoiner != null) {
								feedSource = feedJoiner.getOutput();
							}
						}
						if(feedSource != null) {
							// The feeder created by the deck serves both as the sample model the
							// scratcher reads from and as a processor that gets its own sync
							// handler below.
							scratchLineFeeder = timecodeLine.getWaxLabScratchDeck().createScratchFeeder(feedSource);
							audioModel = scratchLineFeeder;
						}
					}
					
					// With no live feed, a DummySampleModel matching the output channels and frame
					// rate stands in as the audio model.
					if(audioModel == null) {
						audioModel = new DummySampleModel(channels, frameRate);
					}

					MediaEntry mediaEntry = null;					

					// The output buffer comes from the sync group with the settings derived from
					// the playback ports, and the output handler later copies it to those ports.
					output = audioSyncGroup.createPlayBuffer(channels, frames, frameRate);
					
					ScratcherInfo info = null;
					float audioModelRate = audioModel.getFrameRate();
					double needlePos = 0;
					// Converts a needle position in milliseconds to frames at the model's rate.
					// For example, 500 ms at 44100 Hz gives 500 * 44100 / 1000 = 22050 frames;
					// here the position is 0, so the result is 0.
					double needleFramePos = needlePos * audioModelRate / 1000.0;
					
					scratchPlayerIsNew = true;
					
					String timestampString = mediator.getTimestampString();
					double startTimePos = 0;
					scratchLinePlayer = createWaxLabRealtimeScratcher(startTimePos, timestampString, source, output, audioModel, mediaEntry, needleFramePos);

					// A null processor means no handlers are inserted. The joiners and feeder
					// created above are then stored in the fields without being registered.
					if(scratchLinePlayer != null) {
						// Handlers are inserted in data-flow order: joiners at PRIORITY_JOIN
						// first, then the feeder, then the scratch processor at PRIORITY_SCRATCH,
						// and finally the output at PRIORITY_OUTPUT. Each processor is also added
						// to audioProcessors under its lock.
						if(recJoiner != null) {
							AudioProcessor joiner = recJoiner.getJoiner();
							if(joiner != null) {
								synchronized (audioProcessors) {
									audioProcessors.add(joiner);
								}
								SyncHandler.AudioProcHandler audioRecJoinerHandler = syncFeature.createAudioProcHandler(null, SyncHandler.PRIORITY_JOIN,
										audioSyncGroup, joiner);
								syncFeature.insertSyncHandler(audioRecJoinerHandler);
							}
						}

						if(feedJoiner != null) {
							AudioProcessor joiner = feedJoiner.getJoiner();
							if(joiner != null) {
								synchronized (audioProcessors) {
									audioProcessors.add(joiner);
								}
								SyncHandler.AudioProcHandler audioFeedJoinerHandler = syncFeature.createAudioProcHandler(null, SyncHandler.PRIORITY_JOIN,
										audioSyncGroup, joiner);
								syncFeature.insertSyncHandler(audioFeedJoinerHandler);
							}
						}

						if(scratchLineFeeder != null) {
							synchronized (audioProcessors) {
								audioProcessors.add(scratchLineFeeder);
							}
							SyncHandler.AudioProcHandler audioFeedHandler = syncFeature.createAudioProcHandler(info, 600,
									audioSyncGroup, scratchLineFeeder);
							syncFeature.insertSyncHandler(audioFeedHandler);
						}

						synchronized (audioProcessors) {
							audioProcessors.add(scratchLinePlayer);
						}
						SyncHandler.AudioProcHandler audioProcHandler = syncFeature.createAudioProcHandler(info, SyncHandler.PRIORITY_SCRATCH, 
								audioSyncGroup, scratchLinePlayer);
						syncFeature.insertSyncHandler(audioProcHandler);

						SyncHandler.AudioOutHandler audioOutHandler = syncFeature.createAudioOutHandler(null, SyncHandler.PRIORITY_OUTPUT,
								audioSyncGroup, playPorts, output);
						syncFeature.insertSyncHandler(audioOutHandler);
					}
				}
			}
			
			// These writes happen only after every step above completed. An exception jumps to the
			// catch block and leaves the previous values in place.
			scratchPlayer = scratchLinePlayer;
			scratchPlayerPorts = playPorts;
			scratchPlayerOutput = output;
			
			// The recorder fields are written back unchanged, because this method does not build a
			// recorder of its own.
			scratchRecorder = scratchLineRecorder;
			scratchRecorderPorts = recPorts;
			scratchRecorderJoiner = recJoiner;
			
			scratchFeeder = scratchLineFeeder;
			scratchFeederPorts = feedPorts;
			scratchFeederJoiner = feedJoiner;

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}		
	}
	
	/**
	 * Logs the call at INFO, ignores a null handler, and returns without action for any handler
	 * other than an AudioProcHandler. Exceptions inside the AudioProcHandler branch are logged,
	 * not propagated.
	 */
	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup audioSyncGroup, long lineOfs, long studioTime, long masterTime) {
		if(logger.isLoggable(Level.INFO)) {
			logger.info("prepareSyncHandler: " + syncHandler + ", lineOfs=" + lineOfs + ", audioSyncGroup=" + audioSyncGroup);
		}
		if(syncHandler == null) {
			return;
		}
		if(syncHandler instanceof SyncHandler.AudioProcHandler) {
			SyncHandler.AudioProcHandler entry = (SyncHandler.AudioProcHandler) syncHandler;
			
			try {
	        	if(scratchPlayerIsNew) {
	        		throw new UnsupportedOperationException("TODO prepareSyncHandler: " + syncHandler + ", lineOfs=" + lineOfs);
	        	}
	        } catch(Exception e) {
	        	logger.log(Level.SEVERE, e.getMessage(), e);
	        }
			return;
		} 
	}
	
	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiInputPort, long lineOfs, long studioTime, long masterTime) {
		if(logger.isLoggable(Level.INFO)) {
			logger.info("prepareSyncHandler: " + syncHandler + ", lineOfs=" + lineOfs + ", midiInputPort=" + midiInputPort);
		}
		throw new UnsupportedOperationException("TODO prepareSyncHandler: " + syncHandler + ", lineOfs=" + lineOfs + ", midiInputPort=" + midiInputPort);
	}

	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiOutputPort, long lineOfs, long studioTime, long masterTime) {
		if(logger.isLoggable(Level.INFO)) {
			logger.info("prepareSyncHandler: " + syncHandler + ", lineOfs=" + lineOfs + ", midiOutputPort=" + midiOutputPort);
		}
		throw new UnsupportedOperationException("TODO prepareSyncHandler: " + syncHandler + ", lineOfs=" + lineOfs + ", midiOutputPort=" + midiOutputPort);
	}

	/**
	 * Builds the processor chain from the inside out. The player is optionally wrapped in a
	 * WaxLabScratchTarget adapter when the output is not a double buffer. That is optionally
	 * wrapped in a WaxLabScratchRecorderOld that records the timecode input. The outermost
	 * processor is returned.
	 */
	protected AudioProcessor createWaxLabRealtimeScratcher(double startTime, String timestampString, SampleBuffer source, SampleBuffer target,
			SampleModel audioModel, MediaEntry mediaEntry, double needleFramePos)
	throws AudioException {

		WaxLab waxLab = getMediator().getWaxLab();
		WaxLabPreferences waxLabPreferences = getMediator().getWaxLabPreferences();
		TimecodeLineConfig lineConfig = timecodeLine.getTimecodeLineConfig();
		String timecodeFormatName = lineConfig.getTimecodeFormatName();
		// The configured scratch mode is mapped to a decoder mode, and any negative result falls
		// back to 1.
		int scratchMode = AbstractScratchModeControl.getTimecodeDecoderMode(lineConfig.getScratchMode());
		if(scratchMode < 0) {
			scratchMode = 1;
		}
		
		// A lookup IOException and an unknown format name both surface as AudioException, so
		// callers only handle one exception type.
		TimecodeFormat timecodeFormat;
		try {
			timecodeFormat = waxLab.getTimecodeFormat(timecodeFormatName);
		} catch (IOException e) {
			throw new AudioException(e);
		}
		if(timecodeFormat == null) {
			throw new AudioException("Timecode format not found: " + timecodeFormatName);
		}
		SampleBuffer stereoTimecodeInput;
		boolean midiTimecodeInput;
		// An audio-decodable format needs a stereo source: a mono source (1 channel) fails here. A
		// MIDI-decodable format takes no audio input, so source is not read on that path. A format
		// supporting neither is rejected.
		if(timecodeFormat.isAudioDecoderSupported()) {
			int channels = source.getChannels();
			if(channels != 2) {
				throw new AudioException("Invalid number of timecode audio channels: " + channels + " != 2 (stereo)");
			}
			stereoTimecodeInput = source;
			midiTimecodeInput = false;
		} else if(timecodeFormat.isMidiDecoderSupported()) {
			stereoTimecodeInput = null;
			midiTimecodeInput = true;
			logger.warning("DEBUG MIDI-Timecode support: timecodeFormat=" + timecodeFormat);
		} else {
			throw new AudioException("TimecodeFormat is not supported: " + timecodeFormat);
		}
		// The format checks run before this test, so a bad format still throws even when there is
		// no audio model; a null model yields a null processor.
		if(audioModel == null) {
			return null;
		}
		
		try {
			CachedAudioModel cachedAudioModel = null;
	        // Recording happens only when enabled in the line config and only for audio timecode.
	        // The new audio file copies the source's channels and frame rate, is named from the
	        // line and the mediator's timestamp, and is opened as a cached audio model.
	        if (lineConfig.isRecordingEnabled()) {
	        	if(stereoTimecodeInput != null) {
	        		int channels = source.getChannels();
	        		float frameRate = source.getFrameRate();
	        		int recSampleType = 1;
	        		AudioFormat targetFormat = createAudioFormat(channels, frameRate, recSampleType);
		        	String fileNamePrefix = buildFileNamePrefix(waxLab, timecodeLine, timestampString);
		        	if(logger.isLoggable(Level.FINE)) {
		        		logger.fine("Creating audio model: format=" + targetFormat);
		        	}
	        		AudioFile targetAudioFile = waxLab.createNewAudioFile(fileNamePrefix, targetFormat);
		        	if(targetAudioFile != null) {
		        		cachedAudioModel = waxLab.createCachedAudioModel(targetAudioFile);
		        		if(cachedAudioModel != null) {
		        			long lineOfs = 0L;
		        		}
		        	}
	        	}
	        	if(midiTimecodeInput) {
	        		// TODO: MIDI-Timecode recording
	        		logger.warning("TODO midiTimecodeInput recording !");
	        	}
	        }
			
			// The scratch output must be a DoubleArraySampleBuffer. Any other target gets a new
			// double buffer with the same channels, sample count and rate. The reference
			// comparison below then detects this and adds the WaxLabScratchTarget adapter that
			// bridges the two buffers.
			DoubleArraySampleBuffer scratchTargetBuffer;
			if(target instanceof DoubleArraySampleBuffer) {
				scratchTargetBuffer = (DoubleArraySampleBuffer)target;
			} else {
				int chs = target.getChannels();
				int samples = target.getSamples();
				float rate = target.getFrameRate();
				scratchTargetBuffer = new DoubleArraySampleBuffer(chs, samples, rate, new double[samples]);
			}
			
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("createTimecodeLineRealtimeScratchProcessor: tcLine=" + timecodeLine + ", tcFormat=" + timecodeFormat + 
						", scratchMode=" + scratchMode + ", needleFramePos=" + needleFramePos);
			}			
			
			double startFramePos = 0;
			double volume = lineConfig.getPostFaderVolume();
			int pitchMode = AbstractPitchModeControl.getScratchPlayerPitchMode(lineConfig.getPitchMode());
			double pitchFactor = lineConfig.getPitchFactor();
			double pitchBPM = lineConfig.getPitchBPM();
			PitchDeck pitchDeck = lookupPitchDeck(waxLab, timecodeLine);
			lineConfig.getJumpBeats();
			float resampleRate = lineConfig.getResampleRate();

			AbstractAudioScratchPlayer audioScratchPlayer = null;
			AudioProcessor scratchProcessor = audioScratchPlayer;

			if(scratchTargetBuffer != target) {
				WaxLabScratchTarget playerWrapper = new WaxLabScratchTarget(scratchProcessor, scratchTargetBuffer, target);
				scratchProcessor = playerWrapper;
			}
			
			// With a recording model, batch mode writes through a plain cursor on the cached model
			// and leaves it open. Real-time mode instead puts a RealAudioModel in front of it: a
			// set of buffers guarded by a read-write lock and drained by the writer thread pool,
			// which the recorder then closes.
			if(cachedAudioModel != null) {
				long sampleIndex = 0L;
				SampleModel model;
				SampleCursor cursor;
				boolean closeTargetAudioModel;
				if(getMediator().isBatchMode()) {
					model = cachedAudioModel;
					cursor = new DefaultSampleCursor(cachedAudioModel, sampleIndex);
					closeTargetAudioModel = false;
				} else {
					int channels = cachedAudioModel.getChannels();
					float frameRate = cachedAudioModel.getFrameRate();
					int bufferCount = waxLabPreferences.getTimecodeRecorderBufferCount();
					// Buffer size is channels times the whole frames in the configured
					// milliseconds. For example, 2 channels, 100 ms at 44100 Hz gives (int) 4410.0
					// = 4410 frames, so 8820 samples.
					int bufferSize = channels * (int) ((double) waxLabPreferences.getTimecodeRecorderBufferMillis() * frameRate / 1000d);
					boolean fair = waxLabPreferences.isTimecodeRecorderBufferFair();
					SampleBuffer[] sampleBuffers = new SampleBuffer[bufferCount];
					for(int i=0; i<bufferCount; i++) {
						// The buffer element type follows the source buffer's type, not the
						// model's: a float source gets float buffers and anything else gets double
						// buffers.
						if(source instanceof FloatArraySampleBuffer) {
							sampleBuffers[i] = new FloatArraySampleBuffer(channels, bufferSize, frameRate, new float[bufferSize]);
						} else {
							sampleBuffers[i] = new DoubleArraySampleBuffer(channels, bufferSize, frameRate, new double[bufferSize]);
						}
					}
					try {
						boolean readOnly = false;
						boolean closeModel = false;
						ThreadPool writerThreadPool = getMediator().getWriterThreadPool();
						LockFactory lockFactory = getMediator().getLockFactory();
						ReadWriteLock bufLock = lockFactory.createReadWriteLock(fair);
						RealAudioModel realtimeModel = new RealAudioModel(cachedAudioModel, cachedAudioModel, sampleIndex, 
								readOnly, closeModel, bufferCount, bufferSize, sampleBuffers, bufLock, writerThreadPool);
						model = realtimeModel;
						cursor = realtimeModel.openRealtimeCursor(sampleIndex);
						closeTargetAudioModel = true;
					} catch (IOException e) {
						throw new AudioException(e);
					} catch (InterruptedException e) {
						throw new AudioException(e);
					}
				}
				// The recorder wraps the current chain and receives the stereo timecode input,
				// which is non-null on this path because the recording branch required audio
				// timecode.
				WaxLabScratchRecorderOld scratchRecorder = new WaxLabScratchRecorderOld(scratchProcessor, stereoTimecodeInput, cursor, model, closeTargetAudioModel);
				scratchProcessor = scratchRecorder;
			}
			
			Resource scratchAudioResource = timecodeLine.getScratchAudioResource();
			if(scratchAudioResource != null) {
				ScratchDeck scratchDeck = timecodeLine.getScratchDeck();
				if(scratchDeck != null && scratchDeck instanceof WaxLabScratchDeck) {
					WaxLabScratchDeck deck = (WaxLabScratchDeck) scratchDeck;
					MediaEntry scratchMediaEntry = null;
				}
			}
			
	        return scratchProcessor;
	        
		} catch (IOException e) {
			throw new AudioException(e);
		}
	}
	
	/**
	 * Builds a WaxLabScratchDeck for the line, loads it with the player, scratch model, resample
	 * rate and feeder, registers it with the shared deck mediator, and hands the player to the
	 * line's wrapper.
	 */
	protected AbstractAudioScratchPlayer createRealtimeScratchPlayer(AbstractScratchLine scratchLine, SampleBuffer stereoTimecodeInput, 
			TimecodeFormat timecodeFormat, int scratchMode, MediaEntry entry, double beatJump, SampleModel audioModel, float resampleRate, 
			double startFramePos, double volume, int pitchMode, double pitchFactor, double pitchBPM, PitchDeck pitchDeck, 
			double needleFramePos, DoubleArraySampleBuffer audioOutput) throws AudioException {

		// TODO: implement
		AudioScratchModel audioScratchModel = null;
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("AudioScratchModel: " + audioScratchModel);
		}
		
		WaxLabPreferences waxLabConfig = getMediator().getWaxLabPreferences();

        // Clamps the needle skip threshold. A negative value becomes 10, and anything below 2
        // becomes 2. For example, -1 gives 10, 0.5 gives 2 and 5 stays 5.
        double skipThreshold = waxLabConfig.getScratchNeedleSkipThreshold();
		if(skipThreshold<0) {
			skipThreshold = 10;
		}
		if(skipThreshold<2) {
			skipThreshold = 2;
		}

        ScratchLineConfig slc = scratchLine.getScratchLineConfig();
		// A negative cue point count or beat slice count falls back to 8, while 0 is kept as
		// configured.
		int cuePointCount = slc.getCuePointCount();
		if(cuePointCount<0) {
			cuePointCount = 8;
		}

        int beatSliceCount = slc.getBeatSliceCount();
        if(beatSliceCount<0) {
        	beatSliceCount = 8;
        }

        double needleStartPos;
            needleStartPos = 0;
		if(logger.isLoggable(Level.FINER)) {
			logger.finer("Creating realtime scratch player: line=" + scratchLine.getName() + ", scratchMode=" + 
				scratchMode + ", skipThreshold=" + skipThreshold + ", needleStartPos=" + needleStartPos +
				", cuePointCount=" + cuePointCount);
		}
		
		RealAudioScratchPlayer realScratchPlayer = null;
		
		AbstractAudioScratchPlayer audioScratchPlayer = realScratchPlayer;

		if(logger.isLoggable(Level.FINER)) {
			logger.finer("AudioScratchPlayer: " + audioScratchPlayer);
		}

        // register timecode decoder:
        final TimecodeDecoder timecodeDecoder = null;
        if(timecodeDecoder != null) {
        	logger.warning("TODO registerTimecodeDecoder: " + timecodeDecoder);
        	final WaxLabMidiInputPort midiInputPort = getTimecodeMidiInputPort(scratchLine);
        	logger.warning("TODO registerTimecodeDecoder: midiInputPort=" + midiInputPort);
        	MidiSupport midiSupport = midiInputPort==null ? null : midiInputPort.getMidiSupport();
        	if(midiSupport!=null && midiSupport instanceof WaxLabMidiSupport) {
        		WaxLabMidiSupport waxLabMidiSupport = (WaxLabMidiSupport) midiSupport;
        	}
        }
		
		// The feeder is set only when the audio model passed in is itself a live feeder, which is
		// the case mediateFeature sets up for a live-feed resource.
		WaxLabLiveFeeder scratchFeeder;
		if(audioModel instanceof WaxLabLiveFeeder) {
			scratchFeeder = (WaxLabLiveFeeder) audioModel;
		} else {
			scratchFeeder = null;
		}
		
		// The deck takes its device, clock, lock support, lock factory and thread manager from the
		// mediator, and is registered with the process-wide WaxLabScratchDeckMediator instance.
		WaxLabDevice device = getMediator().getWaxLabDevice();
		Clock clock = getMediator().getClock();
		LockSupport lockSupport = getMediator().getLockSupport();
		LockFactory lockFactory = getMediator().getLockFactory();
		ThreadManager threadManager = getMediator().getThreadManager();
		WaxLabScratchDeckMediator scratchDeckMediator = WaxLabScratchDeckMediator.getInstance();
		WaxLabScratchDeck scratchDeck = new WaxLabScratchDeck(device, scratchLine, scratchDeckMediator, 
				clock, lockSupport, lockFactory, threadManager);
		scratchDeck.setCuePointCount(cuePointCount);
		scratchDeck.setScratchPlayer(audioScratchPlayer);
		scratchDeck.setResampleRate(resampleRate);
		scratchDeck.setScratchModel(audioScratchModel);
		scratchDeck.setScratchFeeder(scratchFeeder);
		
		List scratchDeckList = new ArrayList();
		scratchDeckList.add(scratchDeck);
		scratchDeckMediator.registerScratchDeck(scratchDeck);
		
		LineWrapper lineWrapper = null;
		if(scratchLine instanceof AbstractScratchLine) {
			lineWrapper = scratchLine.getWrapper();
		}
		if(lineWrapper!=null) {
			lineWrapper.setScratchPlayer(audioScratchPlayer);
		}
		
		return audioScratchPlayer;
	}

	/**
	 * Follows the line, its timecode config, the port info and then the port. It returns null at
	 * the first missing link, or when the line is not a TimecodeLine or the port is not a
	 * WaxLabMidiInputPort.
	 */
	protected WaxLabMidiInputPort getTimecodeMidiInputPort(ScratchLine scratchLine) {
		TimecodeLine tcLine = null;
		if(scratchLine!=null && scratchLine instanceof TimecodeLine) {
			tcLine = (TimecodeLine) scratchLine;
		} 
		if(tcLine==null) {
			return null;
		}
		TimecodeLineConfig tcConfig = tcLine.getTimecodeLineConfig();
		if(tcConfig==null) {
			return null;
		}
		WaxLabPortInfo portInfo = tcConfig.getTimecodeMidiInputPort();
		if(portInfo==null) {
			return null;
		}
		Port port = portInfo.getPort();
		if(port!=null && port instanceof WaxLabMidiInputPort) {
			return (WaxLabMidiInputPort) port;
		}
		return null;
	}

	private void prepareScratchLineProcessors(ScratchLine scratchLine, int state) throws MidiException {

		String scratchLineFr = scratchLine.getName();

		ScratchLineConfig lineConfig = scratchLine.getScratchLineConfig();
		if(lineConfig == null) {
			return;
		}
	}

	/**
	 * Only logs the handler at WARNING level. Neither audioProcessors nor the stored fields are
	 * changed here.
	 */
	@Override
	protected void releaseSyncHandler(SyncHandler syncHandler) {
		logger.warning("TODO releaseSyncHandler: " + syncHandler);
	}

}
