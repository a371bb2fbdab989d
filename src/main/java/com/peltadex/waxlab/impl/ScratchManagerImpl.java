/*
 * Builds and rebuilds the processing chain of one scratch line each time mediateFeature runs. It
 * validates the line's audio and MIDI ports, derives the output, live-feed and timecode formats,
 * then keeps or creates a timecode decoder, recorder, scratch model, live feeder, scratch player,
 * fader decoder and volume shaders. Each run records its objects in a new ScratchInfo, makes that
 * info the active one, and registers sync handlers on the current sync feature, moving only the
 * handlers whose object changed. prepareSyncHandler and releaseSyncHandler reach an info through a
 * handler's info object: prepare moves a freshly created recording chunk to the start offset, and
 * release shuts down the resources an info owns unless the active info still uses them. The volume
 * setters push their values into whatever pass-through processors and shaders the latest run left
 * in fields.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.DefaultSampleCursor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.fader.FaderConfig;
import com.peltadex.model.MutableChunkModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.RealTimecodeModel;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.scratch.impl.DefaultAudioScratchPlayer;
import com.peltadex.scratch.impl.RealAudioScratchPlayer;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.ScratchLineConfig;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.proc.WaxLabAudioFader;
import com.peltadex.waxlab.proc.WaxLabAudioThru;
import com.peltadex.waxlab.proc.WaxLabTimecodeAudioProcessor;
import com.peltadex.waxlab.proc.WaxLabTimecodeMidiProcessor;
import com.peltadex.waxlab.proc.WaxLabTimecodeProducer;
import com.peltadex.waxlab.proc.WaxLabTimecodeRecorder;

/**
 * Each mediation compares every new object with the one held in scratchInfoActive by identity and
 * keeps the old handler when the object is unchanged. mediateFeature is synchronized, and the
 * release path takes the same monitor, so both share the active info, the info list and the volume
 * fields under this object's lock.
 */
public class ScratchManagerImpl extends ScratchManager {
	private static final java.util.logging.Logger logger =
			com.dravivik.util.Platform.getLogger(ScratchManagerImpl.class);
	
	/**
	 * Event queue size given to every post-fader volume shader that mediateFeature creates.
	 */
	private static final int DEFAULT_VOLUME_SHADER_EVENT_QUEUE_SIZE = 4000;
	
	/**
	 * Handler priorities fall along the data path: joining inputs, decoding timecode, fader MIDI
	 * and deck actions, producing timecode, recording, scratch playing, fader processing, and
	 * output last. How a priority ranks handlers is left to the sync feature that receives them.
	 */
	private static final int PRIORITY_JOIN_TIMECODE = 890;
	private static final int PRIORITY_JOIN_LIVE_FEED = 880;
	
	private static final int PRIORITY_DECODE_TIMECODE = 790;
	private static final int PRIORITY_DECODE_FADER = 780;
	private static final int PRIORITY_DECK_ACTION = 770;
	
	private static final int PRIORITY_PRODUCE_TIMECODE = 690;
	
	private static final int PRIORITY_RECORD_TIMECODE = 590;
	private static final int PRIORITY_RECORD_LIVE_FEED = 580;
	
	private static final int PRIORITY_SCRATCH_PLAYER = 490;
	
	private static final int PRIORITY_PLAYBACK_PRE_FADER = 290;
	private static final int PRIORITY_PLAYBACK_POST_FADER = 280;
	
	private static final int PRIORITY_OUTPUT_PRE_FADER = 90;
	private static final int PRIORITY_OUTPUT_POST_FADER = 80;

	/**
	 * Shared empty array marking a fader that is enabled but has no configured faders; null
	 * instead turns the audio fader off in mediateFeature.
	 */
	private static final FaderConfig[] NO_FADER_CONFIG = new FaderConfig[0];
	
	/**
	 * Sync feature into which the previous mediation inserted its handlers. A new feature that
	 * differs by identity forces every handler to be removed from this one and inserted into the
	 * new one.
	 */
	private SyncFeature syncFeatureOld;
	
	/**
	 * Every ScratchInfo whose resources may still be held by registered handlers. Entries leave
	 * once release has handed back all owned resources, or when mediateFeature finds that no old
	 * handler points at the previous info any more.
	 */
	private java.util.List scratchInfoList;
	/**
	 * Info of the latest mediation. Release compares against it so that a resource the newest run
	 * kept is not shut down when an older info lets it go.
	 */
	private ScratchInfo scratchInfoActive;
	
	/**
	 * Last volumes set through the setters, kept so newly built pass-through processors and
	 * shaders start at the current level; both start at 1.0.
	 */
	private double preFaderVolume = 1.0f;
	private double postFaderVolume = 1.0f;
	
	/**
	 * Pass-through processors of the latest mediation, or null when that path is absent, so the
	 * volume setters only reach live processors.
	 */
	private WaxLabAudioThru preFaderAudioThru;
	private WaxLabAudioThru postFaderAudioThru;
	/**
	 * Shaders of the latest mediation; applyPostFaderVolume walks this array.
	 */
	private com.peltadex.fader.VolumeShader[] postFaderVolumeShaders;
	
	/**
	 * Decoder that setFaderConfigArray forwards configurations to; it is set only where
	 * mediateFeature sets up a MIDI fader decoder.
	 */
	private com.peltadex.fader.FaderDecoder postFaderDecoder;
	
	/**
	 * Note: <code>audioOutChannels == audioOutFrames == 0</code> mean no output port(s)!<br>
	 * @see ScratchManagerImpl#mediateFeature(SyncMediator, long, boolean, boolean, boolean)
	 */
	protected static class ScratchInfo {
		/**
		 * Timecode input ports of this run, compared with the next run's ports to decide whether
		 * the input buffer and joiner are kept.
		 */
		protected WaxLabAudioInputPort[] recorderPorts;
		/**
		 * Buffer the timecode decoder reads: the single port's buffer, the joiner's output for
		 * several ports, or a zero-filled placeholder.
		 */
		protected SampleBuffer tcAudioInput;
		protected WaxLabAudioJoinerInfo recorderJoiner;
		protected SyncHandler.AudioProcHandler recorderJoinHandler;
		
		/**
		 * True only for the run that created the timecode recorder, so prepareSyncHandler moves
		 * that recorder's chunk to the prepared line offset.
		 */
		protected boolean timecodeRecorderPrepare;
		protected WaxLabTimecodeRecorder timecodeRecorder;
		protected SyncHandler.AudioProcHandler timecodeRecorderHandler;
		
		/**
		 * Cached and realtime models and the open-ended line chunk behind the recording;
		 * releaseSyncHandler closes them and rebuilds the chunk with an end.
		 */
		protected CachedTimecodeModel recorderCachedModel;
		protected RealTimecodeModel recorderRealModel;
		protected MutableLineChunk recorderChunk;
		
		/**
		 * Line offset at which the timecode producer of this info was replaced; Long.MIN_VALUE
		 * means no stop was recorded and the release derives the end from the recorded length.
		 */
		protected long stopLineOfs = Long.MIN_VALUE;
		
		/**
		 * Zero channels or zero frames here mean the run had no usable output ports.
		 */
		protected int audioOutChannels;
		protected float audioOutRate;
		protected int audioOutFrames; // per channel
		protected float timecodeRecRate;
		protected int timecodeRecFrames; // per channel
		protected com.peltadex.timecode.TimecodeFormat timecodeFormat;
		protected com.peltadex.timecode.TimecodeDecoder timecodeDecoder;
		protected double[] timecodeBuffer;
		/**
		 * Handlers created for the decoder: audio or MIDI decoding, and the producer that turns
		 * decoded positions into per-frame output.
		 */
		protected SyncHandler.AudioProcHandler timecodeAudioHandler;
		protected SyncHandler.MidiProcHandler timecodeMidiHandler;
		protected SyncHandler.AudioProcHandler timecodeProducerHandler;

		/**
		 * Live-feed input ports and the joiner that merges several of them into the buffer the
		 * feeder records from.
		 */
		protected WaxLabAudioInputPort[] feederPorts;
		protected WaxLabAudioJoinerInfo feederJoiner;
		protected SyncHandler.AudioProcHandler feederJoinHandler;
		protected WaxLabLiveFeeder scratchFeeder;
		protected SyncHandler.AudioProcHandler feederRecHandler;

		/**
		 * Either a realtime or a playback scratch player; releaseSyncHandler shuts it down when
		 * its handler goes away.
		 */
		protected com.peltadex.scratch.impl.AbstractAudioScratchPlayer scratchPlayer;
		protected SyncHandler.AudioProcHandler scratchPlayerHandler;
		
		/**
		 * The line's timecode read by a playback scratcher, and the start offset of the run it was
		 * made in (a later mediation of the same run keeps the scratcher).
		 */
		protected SampleModel playbackTimecodeModel;
		/**
		 * Long.MIN_VALUE marks that no playback scratcher was made yet, so no start offset can
		 * match it.
		 */
		protected long playbackLineOfs = Long.MIN_VALUE;
		
		protected com.peltadex.midi.common.MidiActionProcessor deckMidiActionProcessor;
		protected SyncHandler.MidiProcHandler deckMidiActionProcHandler;

		protected com.peltadex.midi.MidiProcessor deckTriggerMidiProcessor;

		/**
		 * Buffer the scratch player writes to; the pre-fader and post-fader processors both read
		 * its array as their input.
		 */
		protected DoubleArraySampleBuffer scratchOutput;
		
		protected WaxLabAudioOutputPort[] preFaderPorts;
		protected DoubleArraySampleBuffer preFaderOutput;
		protected SyncHandler.AudioProcHandler preFaderPlayHandler;
		protected SyncHandler.AudioOutHandler preFaderOutHandler;
		
		/**
		 * MIDI fader decoder and its handler, plus one volume shader per output channel that share
		 * an interleaved volume buffer of channels times frames entries.
		 */
		protected com.peltadex.fader.midi.MidiProcessorFaderDecoder postFaderMidiProcDecoder;
		protected SyncHandler.MidiProcHandler postFaderMidiProcHandler;
		protected com.peltadex.model.impl.MidiModelFaderDecoder postFaderMidiModelDecoder;
		protected com.peltadex.fader.VolumeShader[] postFaderVolumeShaders;
		protected double[] postFaderVolumeBuffer;

		protected WaxLabAudioOutputPort[] postFaderPorts;
		protected DoubleArraySampleBuffer postFaderOutput;
		protected SyncHandler.AudioProcHandler postFaderPlayHandler;
		protected SyncHandler.AudioOutHandler postFaderOutHandler;
	}
	
	/**
	 * The info list starts empty and scratchInfoActive stays null until the first mediation.
	 */
	protected ScratchManagerImpl(AbstractScratchLine scratchLine) {
		super(scratchLine);
		this.scratchInfoList = new java.util.ArrayList();
	}

	/**
	 * Returns a shader from the shared VolumeShaderSupport instance.
	 */
	protected com.peltadex.fader.VolumeShader createVolumeShader() {
		return com.peltadex.fader.impl.VolumeShaderSupport.getInstance().createVolumeShader();
	}
	
	
	protected double getPreFaderVolume() {
		return preFaderVolume;
	}

	@Override
	protected void setPreFaderVolume(double v) {
		// An unchanged value returns at once and does not reapply the volume to the running
		// processor.
		if (preFaderVolume == v) return;
		preFaderVolume = v;
		applyPreFaderVolume();
	}
	
	protected void applyPreFaderVolume() {
		// The field is read once into a local so a mediation replacing it meanwhile cannot swap
		// the object between the null check and the call.
		WaxLabAudioThru audioThru = preFaderAudioThru;
		if (audioThru != null) {
			audioThru.setVolume(preFaderVolume);
		}
	}
	
	protected double getPostFaderVolume() {
		return postFaderVolume;
	}

	@Override
	protected void setPostFaderVolume(double v) {
		// As with the pre-fader setter, only a changed value is applied.
		if (postFaderVolume == v) return;
		postFaderVolume = v;
		applyPostFaderVolume();
	}

	protected void applyPostFaderVolume() {
		// Updates the post-fader pass-through, which exists only when no shaders were built, and
		// then every shader of the latest mediation.
		WaxLabAudioThru audioThru = postFaderAudioThru;
		if (audioThru != null) {
			audioThru.setVolume(postFaderVolume);
		}
		
		com.peltadex.fader.VolumeShader[] shaders = postFaderVolumeShaders;
		if (shaders != null) {
			int num = shaders.length;
			for (int i=0; i < num; i++) {
				// The factor scales later fader events, and reset puts the shader's current level
				// at the same volume so the change takes effect at once.
				shaders[i].setVolumeFactor(postFaderVolume);
				shaders[i].reset(postFaderVolume);
			}
		}
	}
	
	@Override
	protected void setFaderConfigArray(FaderConfig[] faderConfigArray) {
		// Delegates so that subclasses can change how the configs are applied.
		applyFaderConfigArray(faderConfigArray);
	}
	
	protected void applyFaderConfigArray(FaderConfig[] faderConfigArray) {
		com.peltadex.fader.FaderDecoder faderDecoder = postFaderDecoder;
		// Without a decoder from the latest mediation, or for a null array, the call does nothing
		// and the configs are not stored for a later run.
		if (faderDecoder == null || faderConfigArray == null) return;
		faderDecoder.setFaderConfigArray(faderConfigArray);
	}
	
	@Override
	protected synchronized void mediateFeature(SyncMediator syncMediator, long lineOfs, boolean enableRecorder, boolean enableScratcher, boolean enablePlayback) {
		WaxLab waxTop = syncMediator.getWaxLab();
		WaxLabPreferences waxLabPrefs = syncMediator.getWaxLabPreferences();

		boolean batchMode = syncMediator.isBatchMode();
		// Batch mode is copied from the mediator every run; it chooses direct model writes for the
		// recorder and is passed on to the scratch models.
		if (batchMode != this.batchMode) {
			this.batchMode = batchMode;
		}
		
		// Feature into which the previous run inserted its handlers; compared with the new one
		// further down.
		SyncFeature oldSyncFeature = this.syncFeatureOld;
		
		SyncFeature newSyncFeature = null;
		// No enabled line feature leaves the new feature null, which later zeroes every frame
		// count so that no handler can be created.
		if (lineFeature != null && lineFeature.isEnabled()) {
			newSyncFeature = lineFeature.getSyncFeature();
		}
		
		java.util.logging.Level fineLevel = java.util.logging.Level.FINE;
		// A null level means that level is not loggable, so the later checks skip building message
		// strings.
		if (!logger.isLoggable(fineLevel)) fineLevel = null;
		java.util.logging.Level finerLevel = java.util.logging.Level.FINER;
		if (!logger.isLoggable(finerLevel)) finerLevel = null;
		
		try {
			// Frame type used to validate output and live-feed ports; timecode ports are validated
			// with their own frame type below.
			int targetFrameType = getAudioFrameType();
			
			// pre-fader output ports
			WaxLabPortInfo[] preFaderPortInfos = getAudioPreFaderPorts();
			// Each port group follows the same rule: validate the port infos, find the sync group
			// they share, and drop all ports when there is none.
			WaxLabAudioOutputPort[] preFaderPorts = CommonLineFeature.validateAudioOutputPorts(targetFrameType, preFaderPortInfos);
			WaxLabAudioSyncGroup preFaderSyncGroup = CommonLineFeature.validateAudioSyncGroup(preFaderPorts);
			if (preFaderSyncGroup == null) preFaderPorts = null;
			int preFaderPortCount = preFaderPorts == null ? 0 : preFaderPorts.length;
			
			// post-fader output ports
			WaxLabPortInfo[] postFaderPortInfos = getAudioPostFaderPorts();
			WaxLabAudioOutputPort[] postFaderPorts = CommonLineFeature.validateAudioOutputPorts(targetFrameType, postFaderPortInfos);
			WaxLabAudioSyncGroup postFaderSyncGroup = CommonLineFeature.validateAudioSyncGroup(postFaderPorts);
			if (postFaderSyncGroup == null) postFaderPorts = null;
			int postFaderPortCount = postFaderPorts == null ? 0 : postFaderPorts.length;
			
			// live-feed input ports
			WaxLabPortInfo[] feedAudioPortInfos = getAudioLiveFeedPorts();
			WaxLabAudioInputPort[] feedAudioPorts = CommonLineFeature.validateAudioInputPorts(feedAudioPortInfos, targetFrameType);
			WaxLabAudioSyncGroup feedAudioSyncGroup = CommonLineFeature.validateAudioSyncGroup(feedAudioPorts);
			if (feedAudioSyncGroup == null) feedAudioPorts = null;
			int feedPortCount = feedAudioPorts == null ? 0 : feedAudioPorts.length;
			
			// timecode input ports
			int tcFrameType = 2;
			WaxLabPortInfo[] tcAudioPortInfos = getAudioTimecodePorts();
			WaxLabAudioInputPort[] tcAudioPorts = CommonLineFeature.validateAudioInputPorts(tcAudioPortInfos, tcFrameType);
			WaxLabAudioSyncGroup tcAudioSyncGroup = CommonLineFeature.validateAudioSyncGroup(tcAudioPorts);
			if (tcAudioSyncGroup == null) tcAudioPorts = null;
			int tcAudioPortCount = tcAudioPorts == null ? 0 : tcAudioPorts.length;
			
			WaxLabPortInfo tcMidiPortInfo = getMidiTimecodePort();
			WaxLabMidiInputPort tcMidiInputPort = CommonLineFeature.validateMidiInputPort(tcMidiPortInfo);
			WaxLabMidiSyncGroup tcMidiSyncGroup = CommonLineFeature.validateMidiSyncGroup(tcMidiInputPort);
			if (tcMidiSyncGroup == null) tcMidiInputPort = null;
			
			// MIDI fader port
			MidiLine faderMidiLine = getFaderMidiLine();
			MidiLineConfig midiLineConfig = faderMidiLine == null ? null : faderMidiLine.getMidiLineConfig();
			WaxLabPortInfo midiFaderPortInfo = midiLineConfig == null ? null : midiLineConfig.getRecordingPort();
			WaxLabMidiInputPort midiFaderInputPort = CommonLineFeature.validateMidiInputPort(midiFaderPortInfo);
			WaxLabMidiSyncGroup midiFaderSyncGroup = CommonLineFeature.validateMidiSyncGroup(midiFaderInputPort);
			if (midiFaderSyncGroup == null) midiFaderInputPort = null;
			
			// MIDI deck action port
			WaxLabPortInfo midiInputPortInfo = getMidiInputPort();
			WaxLabMidiInputPort midiActionInputPort = CommonLineFeature.validateMidiInputPort(midiInputPortInfo);
			WaxLabMidiSyncGroup midiActionSyncGroup = CommonLineFeature.validateMidiSyncGroup(midiActionInputPort);
			if (midiActionSyncGroup == null) midiActionInputPort = null;
			
			// MIDI deck trigger port
			WaxLabPortInfo midiTriggerPortInfo = getMidiOutputPort();
			WaxLabMidiOutputPort midiTriggerOutputPort = CommonLineFeature.validateMidiOutputPort(midiTriggerPortInfo);
			WaxLabMidiSyncGroup midiTriggerSyncGroup = CommonLineFeature.validateMidiSyncGroup(midiTriggerOutputPort);
			if (midiTriggerSyncGroup == null) midiTriggerOutputPort = null;
			
			// output format (post-fader preferred)
			float audioOutRate = CommonLineFeature.computeAudioOutputSampleRate(postFaderPorts, postFaderPortCount);
			if (audioOutRate <= 0.0f) {
				audioOutRate = CommonLineFeature.computeAudioOutputSampleRate(preFaderPorts, preFaderPortCount);
			}
			// Channels are sought only once a positive rate is known, again post-fader first.
			int audioOutChannels = 0;
			if (audioOutRate > 0.0f) {
				audioOutChannels = CommonLineFeature.computeAudioOutputChannels(postFaderPorts, postFaderPortCount);
				if (audioOutChannels < 1) {
					audioOutChannels = CommonLineFeature.computeAudioOutputChannels(preFaderPorts, preFaderPortCount);
				}
			}
			int audioOutFrames = 0;
			WaxLabAudioSyncGroup audioOutGroup = null;
			// audioOutGroup records which group supplied the frame count, so the scratch player
			// and its buffer run on that same group.
			if (audioOutChannels > 0) {
				audioOutFrames = CommonLineFeature.computeAudioOutputBufferFrames(postFaderSyncGroup, postFaderPorts, postFaderPortCount);
				if (audioOutFrames > 0) {
					audioOutGroup = postFaderSyncGroup;
				} else {
					audioOutFrames = CommonLineFeature.computeAudioOutputBufferFrames(preFaderSyncGroup, preFaderPorts, preFaderPortCount);
					if (audioOutFrames > 0) {
						audioOutGroup = preFaderSyncGroup;
					}
				}
			}
			
			// live-feed format
			int feedRecChannels = CommonLineFeature.computeAudioInputChannels(feedAudioPorts, feedPortCount);
			float feedRecRate = CommonLineFeature.computeAudioInputSampleRate(feedAudioPorts, feedPortCount);
			int feedRecFrames = 0;
			if (feedRecChannels > 0) {
				feedRecFrames = CommonLineFeature.computeAudioInputBufferFrames(feedAudioSyncGroup, feedAudioPorts, feedPortCount);
			}
			
			// timecode format (stereo only)
			int timecodeRecChannels = CommonLineFeature.computeAudioInputChannels(tcAudioPorts, tcAudioPortCount);
			// Timecode input needs at least two channels and uses exactly two: one mono port gives
			// 0, a four-channel set gives 2.
			if (timecodeRecChannels < 2) {
				timecodeRecChannels = 0;
			} else {
				timecodeRecChannels = 2;
			}
			WaxLabAudioSyncGroup timecodeDecoderGroup = null;
			float timecodeRecRate = 0.0f;
			int timecodeRecFrames = 0;
			if (timecodeRecChannels > 0) {
				timecodeRecRate = CommonLineFeature.computeAudioInputSampleRate(tcAudioPorts, tcAudioPortCount);
				timecodeRecFrames = CommonLineFeature.computeAudioInputBufferFrames(tcAudioSyncGroup, tcAudioPorts, tcAudioPortCount);
				timecodeDecoderGroup = tcAudioSyncGroup;
			}
			// Without a usable timecode audio input, such as for MIDI timecode, the decoder runs
			// on the output format and group, post-fader first. With no output group either, all
			// timecode values return to zero.
			if (timecodeRecRate <= 0.0f || timecodeDecoderGroup == null) {
				// fall back to the output format
				timecodeRecRate = audioOutRate;
				timecodeRecFrames = audioOutFrames;
				if (timecodeRecRate > 0.0f) {
					timecodeDecoderGroup = postFaderSyncGroup;
					if (timecodeDecoderGroup == null) {
						timecodeDecoderGroup = preFaderSyncGroup;
					}
				}
				if (timecodeDecoderGroup == null) {
					timecodeRecChannels = 0;
					timecodeRecRate = 0.0f;
					timecodeRecFrames = 0;
				}
			}
			
			// Decoded timecode is produced on the output group when there is one, else on the
			// decoder's group; with no timecode frames there is no producer group.
			WaxLabAudioSyncGroup timecodeProducerGroup = null;
			if (timecodeRecFrames > 0) {
				timecodeProducerGroup = audioOutGroup;
				if (timecodeProducerGroup == null) {
					timecodeProducerGroup = timecodeDecoderGroup;
				}
			}
			
			if (fineLevel != null) logger.log(fineLevel,
					"mediate: " + scratchLine +
					", outChannels=" + audioOutChannels + ", outRate=" + audioOutRate +
					", recChannels=" + timecodeRecChannels + ", recRate=" + timecodeRecRate +
					", feedChannels=" + feedRecChannels + ", feedRate=" + feedRecRate);
			
			// Without a sync feature these zeros cascade: output, timecode and feed paths are all
			// dropped by the checks below.
			if (newSyncFeature == null) {
				audioOutFrames = 0;
				timecodeRecFrames = 0;
				feedRecFrames = 0;
			}
			
			ScratchLineConfig scratchLineConfig = scratchLine.getScratchLineConfig();
			
			FaderConfig[] faderConfigArray = null;
			boolean audioFaderEnabled = isAudioFaderEnabled();
			boolean enablePreFader = isAudioPreFaderEnabled();
			boolean enablePostFader = isAudioPostFaderEnabled();
			// Fader configs come only from a TimecodeLineConfig; a null array from it becomes
			// NO_FADER_CONFIG, while any other config leaves the array null and turns the fader
			// off.
			if (audioFaderEnabled && scratchLineConfig != null && scratchLineConfig instanceof TimecodeLineConfig) {
				TimecodeLineConfig tclConfig = (TimecodeLineConfig) scratchLineConfig;
				faderConfigArray = tclConfig.getAudioFaderConfigs();
				if (faderConfigArray == null) {
					faderConfigArray = NO_FADER_CONFIG;
				}
			}
			if (faderConfigArray == null) {
				audioFaderEnabled = false;
			}
			
			// Realtime scratching and playback exclude each other, and scratching wins.
			if (enableScratcher) {
				enablePlayback = false;
			}
			
			// Without output frames neither playback nor scratching has anywhere to write.
			if (audioOutFrames < 1) {
				postFaderPortCount = 0;
				postFaderPorts = null;
				preFaderPortCount = 0;
				preFaderPorts = null;
				enablePlayback = false;
				enableScratcher = false;
			}
			
			// The timecode audio ports are dropped when no timecode frames were found.
			if (timecodeRecFrames < 1) {
				tcAudioPortCount = 0;
				tcAudioPorts = null;
			}
			
			// validate post-fader ports
			if (postFaderPortCount > 0) {
				for (int i=0; i < postFaderPortCount; i++) {
					WaxLabAudioOutputPort audioOutPort = postFaderPorts[i];
					if (audioOutPort == null) continue;
					if (postFaderPortCount == 1) {
						if (audioOutPort.getChannels() != audioOutChannels) {
							if (logger.isLoggable(java.util.logging.Level.WARNING)) {
								logger.warning("Invalid post-fader audio output channels: " + audioOutPort + " -> " + audioOutPort.getChannels() + " != " + audioOutChannels);
							}
							postFaderPortCount = 0;
							break;
						}
					} else if (audioOutPort.getChannels() != 1) {
						if (logger.isLoggable(java.util.logging.Level.WARNING)) {
							logger.warning("Invalid post-fader audio output channels: " + audioOutPort + " -> " + audioOutPort.getChannels() + " != 1");
						}
						postFaderPortCount = 0;
						break;
					}
					SampleBuffer buffer = audioOutPort.getBuffer();
					if (buffer != null && buffer.getFrameRate() != audioOutRate) {
						if (logger.isLoggable(java.util.logging.Level.WARNING)) {
							logger.warning("Invalid post-fader audio output rate: " + audioOutPort + " -> " + buffer.getFrameRate() + " != " + audioOutRate);
						}
						postFaderPortCount = 0;
						break;
					}
				}
			}
			
			// validate pre-fader ports
			if (preFaderPortCount > 0) {
				for (int i=0; i < preFaderPortCount; i++) {
					WaxLabAudioOutputPort audioOutPort = preFaderPorts[i];
					if (audioOutPort == null) continue;
					if (preFaderPortCount == 1) {
						if (audioOutPort.getChannels() != audioOutChannels) {
							if (logger.isLoggable(java.util.logging.Level.WARNING)) {
								logger.warning("Invalid pre-fader audio output channels: " + audioOutPort + " -> " + audioOutPort.getChannels() + " != " + audioOutChannels);
							}
							preFaderPortCount = 0;
							break;
						}
					} else if (audioOutPort.getChannels() != 1) {
						if (logger.isLoggable(java.util.logging.Level.WARNING)) {
							logger.warning("Invalid pre-fader audio output channels: " + audioOutPort + " -> " + audioOutPort.getChannels() + " != 1");
						}
						preFaderPortCount = 0;
						break;
					}
					SampleBuffer buffer = audioOutPort.getBuffer();
					if (buffer != null && buffer.getFrameRate() != audioOutRate) {
						if (logger.isLoggable(java.util.logging.Level.WARNING)) {
							logger.warning("Invalid pre-fader audio output rate: " + audioOutPort + " -> " + buffer.getFrameRate() + " != " + audioOutRate);
						}
						preFaderPortCount = 0;
						break;
					}
				}
			}
			
			// validate timecode ports
			if (tcAudioPortCount > 0 && timecodeRecChannels > 0) {
				int tcAudioChannels = 0;
				for (int i=0; i < tcAudioPortCount; i++) {
					WaxLabAudioInputPort audioInPort = tcAudioPorts[i];
					if (audioInPort == null) {
						tcAudioChannels++;
						continue;
					}
					if (tcAudioPortCount == 1) {
						if (audioInPort.getChannels() != timecodeRecChannels) {
							if (logger.isLoggable(java.util.logging.Level.WARNING)) {
								logger.warning("Invalid timecode audio input channels: " + audioInPort + " -> " + audioInPort.getChannels() + " != " + timecodeRecChannels);
							}
							tcAudioPortCount = 0;
							break;
						}
						tcAudioChannels += audioInPort.getChannels();
					} else {
						if (audioInPort.getChannels() != 1) {
							if (logger.isLoggable(java.util.logging.Level.WARNING)) {
								logger.warning("Invalid timecode audio input channels: " + audioInPort + " -> " + audioInPort.getChannels() + " != 1");
							}
							tcAudioPortCount = 0;
							break;
						}
						tcAudioChannels++;
					}
					SampleBuffer buffer = audioInPort.getBuffer();
					if (buffer != null && buffer.getFrameRate() != timecodeRecRate) {
						if (logger.isLoggable(java.util.logging.Level.WARNING)) {
							logger.warning("Invalid timecode audio input rate: " + audioInPort + " -> " + buffer.getFrameRate() + " != " + timecodeRecRate);
						}
						tcAudioPortCount = 0;
						break;
					}
					if (tcAudioChannels >= timecodeRecChannels) break;
				}
				if (tcAudioChannels != timecodeRecChannels) {
					tcAudioPortCount = 0;
				}
			}
			
			// validate live-feed ports
			if (feedPortCount > 0) {
				for (int i=0; i < feedPortCount; i++) {
					WaxLabAudioInputPort audioInPort = feedAudioPorts[i];
					if (audioInPort == null) continue;
					if (feedPortCount == 1) {
						if (audioInPort.getChannels() != feedRecChannels) {
							if (logger.isLoggable(java.util.logging.Level.WARNING)) {
								logger.warning("Invalid live-feed audio input channels: " + audioInPort + " -> " + audioInPort.getChannels() + " != " + feedRecChannels);
							}
							feedPortCount = 0;
							break;
						}
					} else if (audioInPort.getChannels() != 1) {
						if (logger.isLoggable(java.util.logging.Level.WARNING)) {
							logger.warning("Invalid live-feed audio input channels: " + audioInPort + " -> " + audioInPort.getChannels() + " != 1");
						}
						feedPortCount = 0;
						break;
					}
					SampleBuffer buffer = audioInPort.getBuffer();
					if (buffer != null && buffer.getFrameRate() != feedRecRate) {
						if (logger.isLoggable(java.util.logging.Level.WARNING)) {
							logger.warning("Invalid live-feed audio input rate: " + audioInPort + " -> " + buffer.getFrameRate() + " != " + feedRecRate);
						}
						feedPortCount = 0;
						break;
					}
				}
				// The feed must match the output channel count, because the scratch model replays
				// it on the output; a mismatch warns only when there is an output at all.
				if (feedPortCount > 0 && feedRecChannels != audioOutChannels) {
					if (audioOutChannels > 0 && logger.isLoggable(java.util.logging.Level.WARNING)) {
						logger.warning("Invalid live-feed audio channels: " + feedRecChannels + " != " + audioOutChannels);
					}
					feedPortCount = 0;
					feedRecChannels = 0;
				}
			}
			
			// Recording and scratching both need a group to produce decoded timecode on.
			if (timecodeProducerGroup == null) {
				enableRecorder = false;
				enableScratcher = false;
			}
			
			// MIDI timecode has a port but nothing to be decoded on, so it is only reported.
			if (tcMidiSyncGroup != null && timecodeDecoderGroup == null && logger.isLoggable(java.util.logging.Level.WARNING)) {
				logger.warning("Missing audio port(s) for recording MIDI timecode!");
			}
			
			// Ports may have been dropped by validation, so both output modes are checked again
			// here.
			if (postFaderPortCount < 1 && preFaderPortCount < 1) {
				enablePlayback = false;
				enableScratcher = false;
			}
			
			// With nothing to play, the fader paths and output ports are cleared so that no output
			// buffer or handler is built.
			if (!enablePlayback && !enableScratcher) {
				audioFaderEnabled = false;
				enablePostFader = false;
				enablePreFader = false;
				postFaderPortCount = 0;
				postFaderPorts = null;
				preFaderPortCount = 0;
				preFaderPorts = null;
			}

			// Old-state locals start at null or -1 so that on the first run no old value can equal
			// a computed one, since computed rates and counts are zero or more.
			WaxLabAudioInputPort[] recorderPortsOld = null;
			SampleBuffer tcAudioInputOld = null;
			WaxLabAudioJoinerInfo recorderJoinerOld = null;
			SyncHandler.AudioProcHandler recorderJoinHandlerOld = null;
			
			WaxLabAudioInputPort[] feederPortsOld = null;
			WaxLabAudioJoinerInfo feederJoinerOld = null;
			SyncHandler.AudioProcHandler feederJoinHandlerOld = null;
			SyncHandler.AudioProcHandler feederRecHandlerOld = null;
			DoubleArraySampleBuffer scratchOutputOld = null;

			SyncHandler.AudioProcHandler preFaderPlayHandlerOld = null;
			SyncHandler.AudioOutHandler preFaderOutHandlerOld = null;
			DoubleArraySampleBuffer preFaderOutputOld = null;
			WaxLabAudioOutputPort[] preFaderPortsOld = null;

			com.peltadex.fader.midi.MidiProcessorFaderDecoder postFaderMidiProcDecoderOld = null;
			SyncHandler.MidiProcHandler postFaderMidiProcHandlerOld = null;
			com.peltadex.model.impl.MidiModelFaderDecoder postFaderMidiModelDecoderOld = null;
			com.peltadex.fader.VolumeShader[] postFaderVolumeShadersOld = null;
			double[] postFaderVolumeBufferOld = null;
			SyncHandler.AudioProcHandler postFaderPlayHandlerOld = null;
			SyncHandler.AudioOutHandler postFaderOutHandlerOld = null;
			DoubleArraySampleBuffer postFaderOutputOld = null;
			WaxLabAudioOutputPort[] postFaderPortsOld = null;

			int audioOutChannelsOld = -1;
			float audioOutRateOld = -1.0f;
			int audioOutFramesOld = -1;
			float timecodeRecRateOld = -1.0f;
			int timecodeRecFramesOld = -1;
			com.peltadex.timecode.TimecodeFormat timecodeFormatOld = null;
			com.peltadex.timecode.TimecodeDecoder timecodeDecoderOld = null;
			double[] timecodeBufferOld = null;
			SyncHandler.AudioProcHandler timecodeAudioHandlerOld = null;
			SyncHandler.MidiProcHandler timecodeMidiHandlerOld = null;
			SyncHandler.AudioProcHandler timecodeProducerHandlerOld = null;
			WaxLabTimecodeRecorder timecodeRecorderOld = null;
			SyncHandler.AudioProcHandler timecodeRecorderHandlerOld = null;
			CachedTimecodeModel recorderCachedModelOld = null;
			RealTimecodeModel recorderRealModelOld = null;
			MutableLineChunk recorderChunkOld = null;
			com.peltadex.scratch.impl.AbstractAudioScratchPlayer scratchPlayerOld = null;
			SyncHandler.AudioProcHandler scratchPlayerHandlerOld = null;
			com.peltadex.midi.common.MidiActionProcessor deckMidiActionProcessorOld = null;
			SyncHandler.MidiProcHandler deckMidiActionProcHandlerOld = null;
			com.peltadex.midi.MidiProcessor deckTriggerMidiProcessorOld = null;
			WaxLabLiveFeeder scratchFeederOld = null;

			// fetch current scratch info
			ScratchInfo scratchInfoOld = scratchInfoActive;
			if (scratchInfoOld != null) {
				recorderPortsOld = scratchInfoOld.recorderPorts;
				tcAudioInputOld = scratchInfoOld.tcAudioInput;
				recorderJoinerOld = scratchInfoOld.recorderJoiner;
				recorderJoinHandlerOld = scratchInfoOld.recorderJoinHandler;

				feederPortsOld = scratchInfoOld.feederPorts;
				feederJoinerOld = scratchInfoOld.feederJoiner;
				feederJoinHandlerOld = scratchInfoOld.feederJoinHandler;
				feederRecHandlerOld = scratchInfoOld.feederRecHandler;
				scratchOutputOld = scratchInfoOld.scratchOutput;

				preFaderPlayHandlerOld = scratchInfoOld.preFaderPlayHandler;
				preFaderOutHandlerOld = scratchInfoOld.preFaderOutHandler;
				preFaderOutputOld = scratchInfoOld.preFaderOutput;
				preFaderPortsOld = scratchInfoOld.preFaderPorts;

				postFaderMidiProcDecoderOld = scratchInfoOld.postFaderMidiProcDecoder;
				postFaderMidiProcHandlerOld = scratchInfoOld.postFaderMidiProcHandler;
				postFaderMidiModelDecoderOld = scratchInfoOld.postFaderMidiModelDecoder;
				postFaderVolumeShadersOld = scratchInfoOld.postFaderVolumeShaders;
				postFaderVolumeBufferOld = scratchInfoOld.postFaderVolumeBuffer;
				postFaderPortsOld = scratchInfoOld.postFaderPorts;
				postFaderPlayHandlerOld = scratchInfoOld.postFaderPlayHandler;
				postFaderOutHandlerOld = scratchInfoOld.postFaderOutHandler;
				postFaderOutputOld = scratchInfoOld.postFaderOutput;
				
				audioOutChannelsOld = scratchInfoOld.audioOutChannels;
				audioOutRateOld = scratchInfoOld.audioOutRate;
				audioOutFramesOld = scratchInfoOld.audioOutFrames;
				timecodeRecRateOld = scratchInfoOld.timecodeRecRate;
				timecodeRecFramesOld = scratchInfoOld.timecodeRecFrames;
				timecodeFormatOld = scratchInfoOld.timecodeFormat;
				timecodeDecoderOld = scratchInfoOld.timecodeDecoder;
				timecodeBufferOld = scratchInfoOld.timecodeBuffer;
				timecodeAudioHandlerOld = scratchInfoOld.timecodeAudioHandler;
				timecodeMidiHandlerOld = scratchInfoOld.timecodeMidiHandler;
				timecodeProducerHandlerOld = scratchInfoOld.timecodeProducerHandler;
				timecodeRecorderOld = scratchInfoOld.timecodeRecorder;
				timecodeRecorderHandlerOld = scratchInfoOld.timecodeRecorderHandler;
				recorderCachedModelOld = scratchInfoOld.recorderCachedModel;
				recorderRealModelOld = scratchInfoOld.recorderRealModel;
				recorderChunkOld = scratchInfoOld.recorderChunk;
				scratchPlayerOld = scratchInfoOld.scratchPlayer;
				scratchPlayerHandlerOld = scratchInfoOld.scratchPlayerHandler;
				
				deckMidiActionProcessorOld = scratchInfoOld.deckMidiActionProcessor;
				deckMidiActionProcHandlerOld = scratchInfoOld.deckMidiActionProcHandler;

				deckTriggerMidiProcessorOld = scratchInfoOld.deckTriggerMidiProcessor;
				
				scratchFeederOld = scratchInfoOld.scratchFeeder;
			}

			// Locals for this run's objects; any that stay null mean the matching feature is
			// absent this time.
			WaxLabAudioInputPort[] recorderPorts = null;
			WaxLabAudioJoinerInfo recorderJoiner = null;
			SyncHandler.AudioProcHandler recorderJoinHandler = null;
			
			WaxLabAudioInputPort[] feederPorts = null;
			WaxLabAudioJoinerInfo feederJoiner = null;
			SyncHandler.AudioProcHandler feederJoinHandler = null;
			SyncHandler.AudioProcHandler feederRecHandler = null;
			
			SyncHandler.AudioProcHandler preFaderPlayHandler = null;
			SyncHandler.AudioOutHandler preFaderOutHandler = null;
			
			com.peltadex.fader.midi.MidiProcessorFaderDecoder postFaderMidiProcDecoder = null;
			com.peltadex.model.impl.MidiModelFaderDecoder postFaderMidiModelDecoder = null;
			com.peltadex.fader.VolumeShader[] postFaderVolumeShaders = null;
			double[] postFaderVolumeBuffer = null;
			SyncHandler.AudioProcHandler postFaderPlayHandler = null;
			SyncHandler.AudioOutHandler postFaderOutHandler = null;
			
			com.peltadex.timecode.TimecodeFormat timecodeFormat = null;
			com.peltadex.timecode.TimecodeDecoder timecodeDecoder = null;
			double[] timecodeBuffer = null;
			SyncHandler.AudioProcHandler timecodeAudioHandler = null;
			SyncHandler.MidiProcHandler timecodeMidiHandler = null;
			SyncHandler.AudioProcHandler timecodeProducerHandler = null;
			WaxLabTimecodeRecorder timecodeRecorder = null;
			SyncHandler.AudioProcHandler timecodeRecorderHandler = null;
			CachedTimecodeModel recorderCachedModel = null;
			RealTimecodeModel recorderRealModel = null;
			MutableLineChunk recorderChunk = null;
			// Set only when this run created the recording chunk, so a failed handler setup can
			// delete the chunk and file it made.
			boolean recorderChunkIsNew = false;
			
			// Declared as Object because it holds either a realtime or a playback scratch player.
			Object scratchPlayerTarget = null;
			SyncHandler.AudioProcHandler scratchPlayerHandler = null;
			
			com.peltadex.midi.common.MidiActionProcessor deckMidiActionProcessor = null;
			SyncHandler.MidiProcHandler deckMidiActionProcHandler = null;

			com.peltadex.midi.MidiProcessor deckTriggerMidiProcessor = null;

			AudioScratchModel scratchModel = null;
			WaxLabLiveFeeder scratchFeeder = null;
			SyncHandler.MidiProcHandler postFaderMidiProcHandler = null;
			SampleBuffer tcAudioInput = null;
			DoubleArraySampleBuffer scratchOutput = null;
			DoubleArraySampleBuffer preFaderOutput = null;
			DoubleArraySampleBuffer postFaderOutput = null;
			
			WaxLabScratchDeck scratchDeck = scratchLine.getWaxLabScratchDeck();
			
			this.logger.info("applyScratchLineConfig: " + scratchLineConfig);
			// The deck receives the line's config on every run, before the decoder is created from
			// its mode.
			scratchDeck.applyScratchLineConfig(scratchLineConfig, false);

			// The decoder gives one position per frame of the group it is produced on: the output
			// group, else (recording without output) the timecode input's group.
			float timecodeOutRate = (audioOutFrames > 0) ? audioOutRate : timecodeRecRate;
			// With output at 48000 Hz in 512-frame buffers and timecode input at 44100 Hz in
			// 1024-frame buffers, the decoder is given 512 output frames at 48000 Hz.
			int timecodeOutFrames = (audioOutFrames > 0) ? audioOutFrames : timecodeRecFrames;

			// A decoder is needed only for recording or realtime scratching; playback uses the
			// line's own timecode.
			if (enableRecorder || enableScratcher) {
				// create timecode decoder
				timecodeFormat = getTimecodeFormat();
				
				// Input is valid when the format decodes audio and timecode ports survived, or
				// decodes MIDI and a MIDI port exists.
				boolean tcInputValid = false;
				if (timecodeFormat != null) {
					if (timecodeFormat.isAudioDecoderSupported()) {
						if (tcAudioPortCount > 0) tcInputValid = true;
					}
					if (timecodeFormat.isMidiDecoderSupported()) {
						if (tcMidiInputPort != null) tcInputValid = true; 
					}
				}
				
				if (tcInputValid) {
					// The decoder and its buffer are kept only when the format object and all four
					// rate and buffer values match the previous run.
					if (timecodeFormat == timecodeFormatOld &&
						timecodeRecRate == timecodeRecRateOld &&
						timecodeRecFrames == timecodeRecFramesOld &&
						audioOutRate == audioOutRateOld &&
						audioOutFrames == audioOutFramesOld) {
						// keep decoder
						timecodeBuffer = timecodeBufferOld;
						timecodeDecoder = timecodeDecoderOld;
						if (fineLevel != null) logger.log(fineLevel, " - keeping TimecodeDecoder: " + timecodeDecoder);
					} else {
						if (fineLevel != null) logger.log(fineLevel,
								" - creating TimecodeDecoder:" +
								" format=" + timecodeFormat +
								", inputRate=" + timecodeRecRate + ", inputBuffer=" + timecodeRecFrames +
								", outputRate=" + audioOutRate + ", outputBuffer=" + audioOutFrames);
						
						// create decoder
						try {
							// The decoder mode comes from the string form of the deck's scratch
							// mode control.
							Object mode = scratchDeck.scratchModeControl.getValue();
							int decoderMode = AbstractScratchModeControl.getTimecodeDecoderMode(String.valueOf(mode));
							
							int bufferSize = timecodeOutFrames;
							
							timecodeBuffer = timecodeBufferOld;
							// The old output buffer is reused when its length still equals
							// timecodeOutFrames, else a new one is allocated.
							if (timecodeBuffer == null || timecodeBuffer.length != bufferSize) {
								timecodeBuffer = new double[bufferSize];
							}
							
							timecodeDecoder = timecodeFormat.createDecoder(
									timecodeRecRate, timecodeRecFrames,
									timecodeOutRate, timecodeOutFrames,
									timecodeBuffer);
							
							timecodeDecoder.setMode(decoderMode);
							
							if (fineLevel != null) logger.log(fineLevel, " - created TimecodeDecoder: " + timecodeDecoder);
						} catch (Exception ex) {
							logger.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
						}
						// The deck is told about every newly created decoder, including null after
						// a failure.
						scratchDeck.setTimecodeDecoder(timecodeDecoder);
					}
				}
				if (timecodeDecoder == null) {
					timecodeRecRate = 0.0f;
					timecodeRecFrames = 0;
					enableRecorder = false;
					enableScratcher = false;
				}
				
			}
			
			// setup timecode recorder ports
			if (timecodeDecoder != null && timecodeDecoder.isAudioDecoder()) {
				if (recorderPortsOld != null && CommonLineFeature.equalsPortArray(tcAudioPorts, recorderPortsOld)) {
					// keep array of ports
					recorderPorts = recorderPortsOld;
					tcAudioInput = tcAudioInputOld;
					recorderJoiner = recorderJoinerOld;
					if (fineLevel != null) logger.log(fineLevel, " - keeping TimecodeAudioInput: " + tcAudioInput + ", joiner=" + recorderJoiner);
				} else {
					recorderPorts = tcAudioPorts;
					if (tcAudioSyncGroup != null) {
						// One port is read directly, while several ports are merged by a joiner
						// whose output buffer the decoder reads.
						if (tcAudioPortCount == 1) {
							tcAudioInput = tcAudioPorts[0].getBuffer();
						} else if (tcAudioPortCount > 1) {
							recorderJoiner = tcAudioSyncGroup.setupAudioJoiner(tcAudioPorts);
							
							if (recorderJoiner != null) {
								tcAudioInput = recorderJoiner.getOutput();
							}
						}
					}
					
					// When no buffer came out but one existed before, a zero-filled buffer with
					// the old channel count, sample count and rate takes its place.
					if (tcAudioInput == null && tcAudioInputOld != null) {
						// replace with a buffer of the previous size
						int bufferFrames = tcAudioInputOld.getSamples();
						tcAudioInput = new DoubleArraySampleBuffer(
								tcAudioInputOld.getChannels(), bufferFrames, tcAudioInputOld.getFrameRate(),
								new double[bufferFrames]);
					}
					
					if (fineLevel != null) logger.log(fineLevel, " - created TimecodeAudioInput: " + tcAudioInput + ", joiner=" + recorderJoiner);
				}
			}
			
			// setup timecode recorder
			if (enableRecorder && timecodeDecoder != null && timecodeBuffer != null && (scratchLine instanceof TimecodeLine)) {
				TimecodeLine scratchLineImpl = (TimecodeLine) scratchLine;
				
				// The recorder and its models and chunk are kept when the recording rate and the
				// decoder buffer object are unchanged.
				if (timecodeRecorderOld != null && timecodeRecRate == timecodeRecRateOld && timecodeBuffer == timecodeBufferOld) {
					// keep
					timecodeRecorder = timecodeRecorderOld;
					recorderCachedModel = recorderCachedModelOld;
					recorderRealModel = recorderRealModelOld;
					recorderChunk = recorderChunkOld;
					if (fineLevel != null) logger.log(fineLevel, " - keeping TimecodeRecorder: " + timecodeRecorder);
				} else {
					// create
					String timestampString = syncMediator.getTimestampString();
					// The new file's name prefix is built from the lab, the line and the
					// mediator's timestamp.
					String filePrefix = CommonLineFeature.buildFileNamePrefix(waxTop, scratchLine, timestampString);
					
					if (fineLevel != null) logger.log(fineLevel,
							" - creating TimecodeRecorder: sampleRate=" + timecodeRecRate + ", lineOfs=" + lineOfs);
					
					recorderChunkIsNew = true;
					
					com.peltadex.model.impl.TimecodeFile timecodeFile;
					// The file is created at the decoder's output rate, since the recorder writes
					// one decoded position per output frame.
					timecodeFile = waxTop.createNewTimecodeFile(filePrefix, timecodeOutRate);
					recorderCachedModel = waxTop.createCachedTimecodeModel(timecodeFile, false);
					
					long modelOfs1 = 0L;
					
					Object recTimecodeModel;
					Object recSampleCursor;
					// Batch mode writes straight into the cached model through a cursor. Otherwise
					// a RealTimecodeModel buffers writes in memory and hands them to the writer
					// thread pool.
					if (batchMode) {
						recTimecodeModel = recorderCachedModel;
						recSampleCursor = new DefaultSampleCursor(recorderCachedModel, modelOfs1);
					} else {
						int bufferCount = waxLabPrefs.getTimecodeRecorderBufferCount();
						// Buffer length from milliseconds, rounded up: 250 ms at 48000 Hz gives
						// ceil(250 × 48000 / 1000) = 12000 frames.
						int bufferFrames = (int) Math.ceil(((double) waxLabPrefs.getTimecodeRecorderBufferMillis() * timecodeOutRate) / 1000.0);
						boolean fair = waxLabPrefs.isTimecodeRecorderBufferFair();
						
						// Recorded timecode is one position per frame, so each buffer has a single
						// channel.
						int bufferChannels = 1;
						
						SampleBuffer[] bufferArray = new SampleBuffer[bufferCount];
						for (int i=0; i < bufferCount; i++) {
							bufferArray[i] = new DoubleArraySampleBuffer(bufferChannels, bufferFrames, timecodeOutRate, new double[bufferFrames]);
						}
						
						try {
							boolean readOnly = false;
							boolean ownerClose = false;
							
							LockFactory lockFactory = syncMediator.getLockFactory();
							ThreadPool threadPool = syncMediator.getWriterThreadPool();
							ReadWriteLock bufferLock = lockFactory.createReadWriteLock(fair);
							
							recorderRealModel = new RealTimecodeModel(
									recorderCachedModel, recorderCachedModel, modelOfs1,
									readOnly, ownerClose,
									bufferCount, bufferFrames, bufferArray,
									bufferLock, threadPool);
							
							recTimecodeModel = recorderRealModel;
							recSampleCursor = recorderRealModel.openRealtimeCursor(modelOfs1);
						} catch (java.io.IOException ex) {
							discardRecorderModels(recorderRealModel, recorderCachedModel);
							throw new com.peltadex.audio.AudioException(ex);
						} catch (InterruptedException ex) {
							discardRecorderModels(recorderRealModel, recorderCachedModel);
							throw new com.peltadex.audio.AudioException(ex);
						}
					}
					
					// create audio line chunk:
					long chunkOfs = lineOfs;
					long chunkEnd = Long.MAX_VALUE;
					long modelOfs = 0L;
					long modelEnd = Long.MAX_VALUE;
					
					recorderChunk = ((TimecodeModel) recTimecodeModel).createLineChunk(
							chunkOfs, chunkEnd, modelOfs, modelEnd);
					
					// add chunk:
					scratchLineImpl.setRecChunk(recorderChunk);
					MutableChunkModel chunkModel = scratchLineImpl.getMutableChunkModel();
					chunkModel.addChunk(recorderChunk);
					
					// The recorder reads decoded positions from timecodeBuffer and writes them
					// through the cursor into the model.
					timecodeRecorder = new WaxLabTimecodeRecorder(
							timecodeBuffer, (SampleCursor) recSampleCursor, (SampleModel) recTimecodeModel);
					
					if (fineLevel != null) logger.log(fineLevel, " - created TimecodeRecorder: " + timecodeRecorder + ", timecodeFile=" + timecodeFile);
				}
			}
			
			// setup output
			if (audioOutFrames > 0 && (enablePlayback || enableScratcher)) {
				// Each group's createPlayBuffer receives the previous buffer together with the
				// current format.
				if (enablePreFader && preFaderPortCount > 0) {
					preFaderOutput = preFaderSyncGroup.createPlayBuffer(preFaderOutputOld, audioOutChannels, audioOutFrames, audioOutRate);
				}
				
				if (enablePostFader && postFaderPortCount > 0) {
					postFaderOutput = postFaderSyncGroup.createPlayBuffer(postFaderOutputOld, audioOutChannels, audioOutFrames, audioOutRate);
				}
				
				// The scratch buffer is made only when at least one fader path has an output
				// buffer, and on the group that supplied the output frame count.
				if (audioOutGroup != null && (preFaderOutput != null || postFaderOutput != null)) {
					scratchOutput = audioOutGroup.createPlayBuffer(scratchOutputOld, audioOutChannels, audioOutFrames, audioOutRate);
				}
			}
			
			// setup scratch model and feeder
			Resource scratchResourceOld = null;
			AudioScratchModel scratchModelOld = null;
			if ((enablePlayback || enableScratcher) && scratchOutput != null) {
				scratchModelOld = scratchDeck.getScratchModel();
				scratchResourceOld = scratchDeck.getScratchResource();
				
				Resource scratchResource = this.scratchResource;
				if (scratchModelOld != null && scratchResource == scratchResourceOld &&
						audioOutChannels == audioOutChannelsOld) {
					scratchModel = scratchModelOld;
					if (liveFeed) {
						feederPorts = feederPortsOld;
						feederJoiner = feederJoinerOld;
						scratchFeeder = scratchFeederOld;
					}
					if (fineLevel != null) logger.log(fineLevel, " - keeping ScratchModel: " + scratchModel + ", feeder=" + scratchFeeder);
				} else {
					if (fineLevel != null) logger.log(fineLevel,
							" - creating ScratchModel: resource=" + scratchResource +
							", liveFeed=" + liveFeed);
					
					// Without live feed the deck builds the model alone; with it, a feeder first
					// takes the live input buffer and the model is built on top of that feeder.
					if (!liveFeed) {
						scratchModel = scratchDeck.setupScratchModel(audioOutChannels, audioOutRate, batchMode);
					} else {
						SampleBuffer buffer = null;
						
						if (feedRecFrames > 0) {
							feederPorts = feedAudioPorts;
							
							// A single feed port is read directly; several are merged by a joiner
							// on the feed group.
							if (feedPortCount == 1) {
								buffer = feedAudioPorts[0].getBuffer();
							} else {
								feederJoiner = feedAudioSyncGroup.setupAudioJoiner(feedAudioPorts);
								if (feederJoiner != null) {
									buffer = feederJoiner.getOutput();
									
									if (fineLevel != null) logger.log(fineLevel, " - created FeederAudioJoiner: " + feederJoiner);
								}
							}
						}
						
						// No live input buffer: the feeder gets a zero-filled buffer at the output
						// channel count and rate.
						if (buffer == null) {
							int bufferFrames = audioOutFrames * audioOutChannels;
							buffer = new DoubleArraySampleBuffer(audioOutChannels, bufferFrames, audioOutRate, new double[bufferFrames]);
						}
						
						scratchFeeder = scratchDeck.createScratchFeeder(buffer);
						scratchModel = scratchDeck.setupScratchModel(scratchFeeder, audioOutChannels, audioOutRate, batchMode);
						
						// The feeder is initialised only after the model it feeds exists.
						scratchFeeder.init(scratchModel);
					}
					
					if (fineLevel != null) logger.log(fineLevel, " - created ScratchModel: " + scratchModel + ", feeder=" + scratchFeeder);
				}
			}
			// The deck is updated only when the model or feeder object changed.
			if (scratchModel != scratchModelOld) {
				scratchDeck.setScratchModel(scratchModel);
			}
			if (scratchFeeder != scratchFeederOld) {
				scratchDeck.setScratchFeeder(scratchFeeder);
			}
			
			// setup realtime scratcher
			if (enableScratcher && timecodeDecoder != null && timecodeBuffer != null &&
				scratchModel != null && scratchOutput != null && audioOutChannels > 0 &&
				(scratchLine instanceof TimecodeLine)) {

				// A realtime player is kept when the old player is one and rate, channels and
				// decoder buffer are all unchanged.
				if (scratchPlayerOld != null && scratchPlayerOld instanceof RealAudioScratchPlayer &&
					audioOutRate == audioOutRateOld && audioOutChannels == audioOutChannelsOld &&
					timecodeBuffer == timecodeBufferOld) {
					// keep
					scratchPlayerTarget = scratchPlayerOld;
					if (fineLevel != null) logger.log(fineLevel, " - keeping RealtimeScratcher: " + scratchPlayerTarget);
				} else {
					// create new
					if (fineLevel != null) logger.log(fineLevel,
							" - creating RealtimeScratcher: sampleRate=" + audioOutRate +
							", bufferSize=" + audioOutFrames);
					
					try {
						double needleSkipThreshold = waxLabPrefs.getScratchNeedleSkipThreshold();
						
						// Threshold clamp: a negative preference becomes 10, anything below 2
						// becomes 2; so -1 gives 10, 0.5 gives 2, and 25 stays 25.
						if (needleSkipThreshold < 0.0) needleSkipThreshold = 10.0;
						if (needleSkipThreshold < 2.0) needleSkipThreshold = 2.0;
						
						// read pitch properties from the scratch deck
						int pitchMode = scratchDeck.getPitchModeControl().getPitchMode();
						double pitchFactor = scratchDeck.getPitchFactorControl().getDouble();
						double pitchBPM = scratchDeck.getPitchBpmControl().getDouble();
						PitchDeck pitchDeck = scratchDeck.getPitchDeckControl().getPitchDeck();
						
						scratchPlayerTarget = new RealAudioScratchPlayer(timecodeBuffer,
								scratchOutput, needleSkipThreshold, scratchModel, 0.0,
								1.0, pitchMode, pitchFactor, pitchBPM, pitchDeck);
						
						if (fineLevel != null) logger.log(fineLevel, " - created RealtimeScratcher: " + scratchPlayerTarget);
					} catch (Exception ex) {
						logger.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
					}
					
				}
				
				// The deck's MIDI action processor is wired only when an action input port exists,
				// and the trigger processor only with an output port.
				if (midiActionInputPort != null) {
					deckMidiActionProcessor = scratchDeck.getMidiActionProcessor();
				}
				
				if (midiTriggerOutputPort != null) {
					deckTriggerMidiProcessor = midiTriggerOutputPort.getMidiProcessor();
				}
			}
			
			// setup playback scratcher (the needle follows the timecode of the line; a realtime
			// scratcher set up above takes precedence)
			SampleModel playbackTimecodeModel = null;
			if (enablePlayback && scratchPlayerTarget == null && scratchModel != null && scratchOutput != null && audioOutChannels > 0) {
				// A playback player is kept when the old one is a DefaultAudioScratchPlayer with
				// the same rate and channels, and the mediator's start offset equals the one
				// stored with it.
				if (scratchPlayerOld != null && scratchPlayerOld instanceof DefaultAudioScratchPlayer &&
					audioOutRate == audioOutRateOld && audioOutChannels == audioOutChannelsOld &&
					syncMediator.getStartLineOfs() == scratchInfoOld.playbackLineOfs) {
					// keep
					scratchPlayerTarget = scratchPlayerOld;
					playbackTimecodeModel = scratchInfoOld.playbackTimecodeModel;
					if (fineLevel != null) logger.log(fineLevel, " - keeping PlaybackScratcher: " + scratchPlayerTarget);
				} else {
					// create new
					if (fineLevel != null) logger.log(fineLevel,
							" - creating PlaybackScratcher: sampleRate=" + audioOutRate +
							", bufferSize=" + audioOutFrames);
					try {
						// A null model, meaning the line is neither a timecode nor an editor line,
						// leaves no playback player.
						playbackTimecodeModel = createPlaybackTimecodeModel(syncMediator, audioOutRate);
						if (playbackTimecodeModel != null) {
							double needleSkipThreshold = waxLabPrefs.getScratchNeedleSkipThreshold();
							if (needleSkipThreshold < 0.0) needleSkipThreshold = 10.0;
							if (needleSkipThreshold < 2.0) needleSkipThreshold = 2.0;
							// Buffer count clamp: a negative preference gives 7, values 0 to 4
							// give 5; the loader interval is at least 1 ms.
							int bufCount = waxLabPrefs.getScratchBufferCount();
							if (bufCount < 0) bufCount = 7;
							if (bufCount < 5) bufCount = 5;
							int sleepMillis = waxLabPrefs.getScratchLoaderIntervalMillis();
							if (sleepMillis < 1) sleepMillis = 1;
							int bufFrames = scratchDeck.computeScratchBufferFrames(waxLabPrefs, audioOutRate);
							
							// read pitch properties from the scratch deck
							int pitchMode = scratchDeck.getPitchModeControl().getPitchMode();
							double pitchFactor = scratchDeck.getPitchFactorControl().getDouble();
							double pitchBPM = scratchDeck.getPitchBpmControl().getDouble();
							PitchDeck pitchDeck = scratchDeck.getPitchDeckControl().getPitchDeck();
							
							// An editor line's timecode is the needle position itself; recorded
							// timecode moves the needle from where it stands, as live scratching does.
							long tcStartFramePos = com.peltadex.model.LineUtil.getUnitOfs(lineOfs, audioOutRate);
							double startTrackPos = 0.0;
							if (scratchLine instanceof DefaultEditorLine) {
								double[] value = new double[1];
								playbackTimecodeModel.get(Math.max(0L, tcStartFramePos), value, 0, 1);
								startTrackPos = value[0];
							}
							// The cubic model reads the playback timecode in buffers filled on the
							// mediator's loader thread pool.
							com.peltadex.scratch.impl.CubicTimecodeScratchModel tcScratchModel =
								new com.peltadex.scratch.impl.CubicTimecodeScratchModel(playbackTimecodeModel,
										tcStartFramePos, bufFrames, bufCount, syncMediator.getLoaderThreadPool(),
										batchMode, sleepMillis);
							
							scratchPlayerTarget = new DefaultAudioScratchPlayer(tcScratchModel,
									tcStartFramePos, 0.0, 0.0, scratchModel, startTrackPos,
									1.0, pitchMode, pitchFactor, pitchBPM, pitchDeck,
									scratchOutput, needleSkipThreshold);
							
							if (fineLevel != null) logger.log(fineLevel, " - created PlaybackScratcher: " + scratchPlayerTarget);
						}
					} catch (Exception ex) {
						logger.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
					}
				}
			}
			
			// The deck is told only when the player object changed, including a change to null.
			if (scratchPlayerTarget != scratchPlayerOld) {
				scratchDeck.setScratchPlayer((com.peltadex.scratch.impl.AbstractAudioScratchPlayer) scratchPlayerTarget);
			}
			
			// setup post-fader
			com.peltadex.fader.FaderDecoder faderDecoder = null;
			// The fader path needs fader configs, a player and a post-fader buffer; the MIDI
			// decoder is only set up while scratching and with a fader port.
			if (audioFaderEnabled && faderConfigArray != null && scratchPlayerTarget != null &&
				postFaderOutput != null) {
				// process MIDI directly (only during scratching):
				if (enableScratcher && midiFaderInputPort != null) {
					// The old decoder is kept for an unchanged channel count; its configs are
					// replaced when the arrays differ element by element.
					if (postFaderMidiProcDecoderOld != null && audioOutChannels == audioOutChannelsOld) {
						// keep
						postFaderMidiProcDecoder = postFaderMidiProcDecoderOld;
						if (postFaderMidiProcDecoder != null && faderConfigArray != null) {
							if (!java.util.Arrays.equals(faderConfigArray, postFaderMidiProcDecoder.getFaderConfigArray())) {
								postFaderMidiProcDecoder.setFaderConfigArray(faderConfigArray);
							}
						}
						if (fineLevel != null) logger.log(fineLevel, " - keeping RealtimeFaderDecoder: " + postFaderMidiProcDecoder);
					} else {
						// setup new decoder:
						postFaderMidiProcDecoder = new com.peltadex.fader.midi.MidiProcessorFaderDecoder();
						
						postFaderMidiProcDecoder.setChannelCount(audioOutChannels);
						postFaderMidiProcDecoder.setFaderConfigArray(faderConfigArray);
						
						if (fineLevel != null) logger.log(fineLevel, " - created RealtimeFaderDecoder: " + postFaderMidiProcDecoder);
					}
					// Stored in the field so setFaderConfigArray reaches the decoder between
					// mediations.
					postFaderDecoder = postFaderMidiProcDecoder;
					faderDecoder = postFaderMidiProcDecoder;
				}
			}
			
			// Shaders exist only with a fader decoder; they are kept when channels and frames are
			// unchanged.
			if (faderDecoder != null) {
				if (postFaderVolumeShadersOld != null && audioOutChannels == audioOutChannelsOld &&
					audioOutFrames == audioOutFramesOld) {
					// keep
					postFaderVolumeShaders = postFaderVolumeShadersOld;
					postFaderVolumeBuffer = postFaderVolumeBufferOld;
					if (fineLevel != null) logger.log(fineLevel, " - keeping PostFaderVolumeShader(s): " + postFaderVolumeShaders);
				} else {
					int eventQueueSize = DEFAULT_VOLUME_SHADER_EVENT_QUEUE_SIZE; 
					
					// one shader per channel, sharing an interleaved volume buffer
					int volBufSize = audioOutChannels * audioOutFrames;
					if (postFaderVolumeBufferOld != null && postFaderVolumeBufferOld.length >= volBufSize) {
						postFaderVolumeBuffer = postFaderVolumeBufferOld;
					} else {
						postFaderVolumeBuffer = new double[volBufSize];
					}
					
					postFaderVolumeShaders = new com.peltadex.fader.VolumeShader[audioOutChannels];
							
					for (int i=0; i < audioOutChannels; i++) {
						com.peltadex.fader.VolumeShader volumeShader;
						volumeShader = com.peltadex.fader.impl.VolumeShaderSupport.getInstance().createVolumeShader();
						
						// Each shader writes its channel interleaved into the shared buffer:
						// offset i, stride audioOutChannels.
						volumeShader.setOutputChannels(audioOutChannels);
						volumeShader.setOutputOffset(i);
						volumeShader.setOutputBuffer(postFaderVolumeBuffer);
						
						// Mask with every bit set except bit i: channel 0 gives 0xFFFFFFFE,
						// channel 1 gives 0xFFFFFFFD.
						volumeShader.setChannelMask(0xFFFFFFFF ^ (1 << i));
						
						volumeShader.setEventQueueSize(eventQueueSize);
						
						volumeShader.setSampleRate(audioOutRate);
						
						volumeShader.setVolumeFactor(postFaderVolume);
						
						postFaderVolumeShaders[i] = volumeShader;
					}
							
					if (fineLevel != null) logger.log(fineLevel, " - created PostFaderVolumeShader(s): " + postFaderVolumeShaders);
				}
				
				// A changed array is handed to the decoder and each shader is seeked once after
				// the hand-over.
				if (postFaderVolumeShaders != faderDecoder.getVolumeShaderArray()) {
					faderDecoder.setVolumeShaderArray(postFaderVolumeShaders);
					if (postFaderVolumeShaders != null) {
						for (int i=0; i < postFaderVolumeShaders.length; i++) {
							postFaderVolumeShaders[i].seek();
						}
					}
				}
			}
			// The field follows this run even when null, so applyPostFaderVolume touches only
			// current shaders.
			this.postFaderVolumeShaders = postFaderVolumeShaders;
			
			boolean changedSyncFeature = newSyncFeature != oldSyncFeature; 
			
			// Identity check of every kept object against the previous run; when all match only an
			// info message is logged and the run continues.
			if (!changedSyncFeature &&
				timecodeDecoder == timecodeDecoderOld &&
				timecodeRecorder == timecodeRecorderOld &&
				tcAudioInput == tcAudioInputOld &&
				recorderJoiner == recorderJoinerOld &&
				scratchFeeder == scratchFeederOld &&
				feederJoiner == feederJoinerOld &&
				scratchPlayerTarget == scratchPlayerOld &&
				deckMidiActionProcessor == deckMidiActionProcessorOld &&
				deckTriggerMidiProcessor == deckTriggerMidiProcessorOld &&
				postFaderMidiProcDecoder == postFaderMidiProcDecoderOld &&
				postFaderMidiModelDecoder == postFaderMidiModelDecoderOld &&
				postFaderVolumeShaders == postFaderVolumeShadersOld) {
				
				logger.info("TODO no changes !");
			}

			// The line's sync group is taken from post-fader ports, else pre-fader, else timecode
			// input; with none, the line's group is left as it was.
			WaxLabAudioSyncGroup masterSyncGroup = postFaderSyncGroup; 
			if (masterSyncGroup == null) {
				masterSyncGroup = preFaderSyncGroup;
				if (masterSyncGroup == null) {
					masterSyncGroup = tcAudioSyncGroup;
				}
			}
			
			if (masterSyncGroup != null) {
				scratchLine.setAudioSyncGroup(masterSyncGroup);
			}
			
			// Format values and buffers go into the new info now; handler fields are filled below
			// as each handler is kept or created.
			ScratchInfo scratchInfo = new ScratchInfo();
			scratchInfo.audioOutChannels = audioOutChannels;
			scratchInfo.audioOutRate = audioOutRate;
			scratchInfo.audioOutFrames = audioOutFrames;
			scratchInfo.timecodeRecRate = timecodeRecRate;
			scratchInfo.timecodeRecFrames = timecodeRecFrames;
			scratchInfo.timecodeFormat = timecodeFormat;
			scratchInfo.timecodeDecoder = timecodeDecoder;
			scratchInfo.timecodeBuffer = timecodeBuffer;
			// True only for a recorder created in this run.
			scratchInfo.timecodeRecorderPrepare = timecodeRecorder != null && timecodeRecorder != timecodeRecorderOld;
			scratchInfo.recorderCachedModel = recorderCachedModel;
			scratchInfo.recorderRealModel = recorderRealModel;
			scratchInfo.recorderChunk = recorderChunk;
			scratchInfo.scratchOutput = scratchOutput;
			scratchInfo.preFaderOutput = preFaderOutput;
			scratchInfo.postFaderVolumeShaders = postFaderVolumeShaders;
			scratchInfo.postFaderOutput = postFaderOutput;
			
			// register scratch-info
			synchronized (scratchInfoList) {
				scratchInfoList.add(scratchInfo);
				scratchInfoActive = scratchInfo;
			}
			
			if (timecodeDecoder != null) {
				if (timecodeDecoder.isAudioDecoder() && tcAudioInput != null) {
					// The decode handler is kept when its group, the decoder and the input buffer
					// are all unchanged. Kept handlers get this run's info as infoObject, so
					// prepare and release see the new info.
					WaxLabAudioSyncGroup decodeGroupOld = timecodeAudioHandlerOld == null ? null : timecodeAudioHandlerOld.group;
					
					if (timecodeDecoderGroup == decodeGroupOld && timecodeDecoder == timecodeDecoderOld && tcAudioInput == tcAudioInputOld) {
						recorderPorts = recorderPortsOld;
						recorderJoinHandler = recorderJoinHandlerOld;
						timecodeAudioHandler = timecodeAudioHandlerOld;
						if (recorderJoinHandler != null) {
							recorderJoinHandler.infoObject = scratchInfo;
						}
						if (timecodeAudioHandler != null) {
							timecodeAudioHandler.infoObject = scratchInfo;
						}
						if (fineLevel != null) logger.log(fineLevel, " - keeping TimecodeAudioHandler: " + timecodeAudioHandler);
					} else {
						// create new audio-joiner
						if (recorderJoiner != null) {
							com.peltadex.audio.AudioProcessor joinerProc = recorderJoiner.getJoiner();
							int prio = PRIORITY_JOIN_TIMECODE;
							// newSyncFeature cannot be null here: without it every frame count was
							// zeroed, so recording and scratching were disabled and no decoder was
							// created.
							recorderJoinHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, tcAudioSyncGroup, joinerProc);
							if (fineLevel != null) logger.log(fineLevel, " - created TimecodeJoinHandler: " + recorderJoinHandler);
						}
						
						// create new audio-handler:
						WaxLabTimecodeAudioProcessor tcAudioProc;
						tcAudioProc = new WaxLabTimecodeAudioProcessor(scratchLine.getName(), timecodeDecoder, tcAudioInput);
						
						int prio = PRIORITY_DECODE_TIMECODE;
						timecodeAudioHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, tcAudioSyncGroup, tcAudioProc);
						if (fineLevel != null) logger.log(fineLevel, " - created TimecodeAudioHandler: " + timecodeAudioHandler);
					}
				} else if (timecodeDecoder.isMidiDecoder() && tcMidiSyncGroup != null && tcMidiInputPort != null) {
					// MIDI decoding keeps its handler while the input port and the decoder are the
					// same objects.
					WaxLabMidiInputPort tcMidiInputPortOld = timecodeMidiHandlerOld == null ? null : timecodeMidiHandlerOld.port;
					
					if (tcMidiInputPort == tcMidiInputPortOld && timecodeDecoder == timecodeDecoderOld) {
						timecodeMidiHandler = timecodeMidiHandlerOld;
						if (timecodeMidiHandler != null) {
							timecodeMidiHandler.infoObject = scratchInfo;
						}
						if (fineLevel != null) logger.log(fineLevel, " - keeping TimecodeMidiHandler: " + timecodeMidiHandler);
					} else {
						// create new
						WaxLabTimecodeMidiProcessor tcMidiProc;
						tcMidiProc = new WaxLabTimecodeMidiProcessor(scratchLine.getName(), timecodeDecoder);
						
						int prio = PRIORITY_DECODE_TIMECODE;
						timecodeMidiHandler = newSyncFeature.createMidiProcHandler(scratchInfo, prio, tcMidiInputPort, tcMidiProc);
						if (fineLevel != null) logger.log(fineLevel, " - created TimecodeMidiHandler: " + timecodeMidiHandler);
					}
				}
				
				// No decode handler means no positions to record. A recorder created this run is
				// released with delete set, dropping its chunk and file; a kept recorder is only
				// dropped from the new info.
				if (timecodeAudioHandler == null && timecodeMidiHandler == null) {
					if (fineLevel != null) logger.log(fineLevel, " - Warning: failed to create timecode producer! (missing audio/midi timecode input)");
					if (timecodeRecorder != null) {
						if (recorderChunkIsNew) {
							long lineTime = Long.MIN_VALUE;
							boolean delete = true;
							releaseTimecodeRecorder(timecodeRecorder, lineTime, delete, recorderCachedModel, recorderRealModel, recorderChunk);
						}
						timecodeRecorder = null;
					}
				} else {
					// The producer is kept while its group and the decoder are unchanged.
					WaxLabAudioSyncGroup prodGroupOld = timecodeProducerHandlerOld == null ? null : timecodeProducerHandlerOld.group;
					
					if (timecodeProducerGroup == prodGroupOld && timecodeDecoder == timecodeDecoderOld) {
						timecodeProducerHandler = timecodeProducerHandlerOld;
						if (timecodeProducerHandler != null) {
							timecodeProducerHandler.infoObject = scratchInfo;
						}
						if (fineLevel != null) logger.log(fineLevel, " - keeping TimecodeProducerHandler: " + timecodeProducerHandler);
					} else {
						WaxLabTimecodeProducer tcProducer;
						tcProducer = new WaxLabTimecodeProducer(scratchLine.getName(), timecodeDecoder);
						
						int prio = PRIORITY_PRODUCE_TIMECODE;
						timecodeProducerHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, timecodeProducerGroup, tcProducer);
						if (fineLevel != null) logger.log(fineLevel, " - created TimecodeProducerHandler: " + timecodeProducerHandler);
					}				
				}
				
				scratchInfo.recorderPorts = recorderPorts;
				scratchInfo.tcAudioInput = tcAudioInput;
				scratchInfo.recorderJoiner = recorderJoiner;
				scratchInfo.recorderJoinHandler = recorderJoinHandler;
				scratchInfo.timecodeAudioHandler = timecodeAudioHandler;
				scratchInfo.timecodeMidiHandler = timecodeMidiHandler;
				scratchInfo.timecodeProducerHandler = timecodeProducerHandler;
				scratchInfo.timecodeRecorder = timecodeRecorder;
			}
			
			if (timecodeRecorder != null) {
				// The record handler follows the recorder object and runs on the producer group,
				// as the comment below explains.
				if (timecodeRecorderHandlerOld != null && timecodeRecorder == timecodeRecorderOld) {
					timecodeRecorderHandler = timecodeRecorderHandlerOld;
					if (timecodeRecorderHandler != null) {
						timecodeRecorderHandler.infoObject = scratchInfo;
					}
					if (fineLevel != null) logger.log(fineLevel, " - keeping TimecodeRecorderHandler: " + timecodeRecorderHandler);
				} else {
					int prio = PRIORITY_RECORD_TIMECODE;
					// The recorder runs on the group the timecode is produced on: the output group
					// (the scratch player's), else the timecode input's.
					timecodeRecorderHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, timecodeProducerGroup, timecodeRecorder);
					if (fineLevel != null) logger.log(fineLevel, " - created TimecodeRecorderHandler: " + timecodeRecorderHandler);
				}
				scratchInfo.timecodeRecorder = timecodeRecorder;
				scratchInfo.timecodeRecorderHandler = timecodeRecorderHandler;
			}
			
			if (scratchFeeder != null) {
				// Feeder handlers are kept while the feeder object is the same and an old record
				// handler exists; otherwise a join handler is made for several ports and a new
				// record handler on the feed group.
				if (feederRecHandlerOld != null && scratchFeeder == scratchFeederOld) {
					feederJoinHandler = feederJoinHandlerOld;
					if (feederJoinHandler != null) {
						feederJoinHandler.infoObject = scratchInfo;
					}
					
					feederRecHandler = feederRecHandlerOld;
					if (feederRecHandler != null) {
						feederRecHandler.infoObject = scratchInfo;
					}
					if (fineLevel != null) logger.log(fineLevel, " - keeping FeederRecHandler: " + feederRecHandler);
				} else {
					if (feederJoiner != null) {
						com.peltadex.audio.AudioProcessor joinerProc = feederJoiner.getJoiner();
						if (joinerProc != null) {
							int prio = PRIORITY_JOIN_LIVE_FEED;
							feederJoinHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, feedAudioSyncGroup, joinerProc);
							if (fineLevel != null) logger.log(fineLevel, " - created FeederAudioJoiner: " + feederJoinHandler);
						}
					}
					
					int prio = PRIORITY_RECORD_LIVE_FEED;
					feederRecHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, feedAudioSyncGroup, scratchFeeder);
					if (fineLevel != null) logger.log(fineLevel, " - created FeederRecHandler: " + feederRecHandler);
				}
				scratchInfo.feederPorts = feederPorts;
				scratchInfo.feederJoiner = feederJoiner;
				scratchInfo.feederJoinHandler = feederJoinHandler;
				scratchInfo.scratchFeeder = scratchFeeder;
				scratchInfo.feederRecHandler = feederRecHandler;
			}
			
			if (scratchPlayerTarget != null) {
				if (scratchPlayerHandlerOld != null && scratchPlayerTarget == scratchPlayerOld) {
					scratchPlayerHandler = scratchPlayerHandlerOld;
					if (scratchPlayerHandler != null) {
						scratchPlayerHandler.infoObject = scratchInfo;
					}
					if (fineLevel != null) logger.log(fineLevel, " - keeping ScratchPlayerHandler: " + scratchPlayerHandler);
				} else {
					int prio = PRIORITY_SCRATCH_PLAYER;
					// The player runs on the group that supplied the output frame count.
					scratchPlayerHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio,
							audioOutGroup, (com.peltadex.audio.AudioProcessor) scratchPlayerTarget);
					if (fineLevel != null) logger.log(fineLevel, " - created ScratchPlayerHandler: " + scratchPlayerHandler);
				}
				scratchInfo.scratchPlayer = (com.peltadex.scratch.impl.AbstractAudioScratchPlayer) scratchPlayerTarget;
				scratchInfo.scratchPlayerHandler = scratchPlayerHandler;
				// The playback model and start offset are stored so the next run can keep this
				// player and the release can close the model.
				if (playbackTimecodeModel != null) {
					scratchInfo.playbackTimecodeModel = playbackTimecodeModel;
					scratchInfo.playbackLineOfs = syncMediator.getStartLineOfs();
				}
			}
			
			if (postFaderMidiProcDecoder != null) {
				// The fader MIDI handler follows the decoder object and listens on the fader port.
				if (postFaderMidiProcHandlerOld != null && postFaderMidiProcDecoder == postFaderMidiProcDecoderOld) {
					postFaderMidiProcHandler = postFaderMidiProcHandlerOld;
					if (postFaderMidiProcHandler != null) {
						postFaderMidiProcHandler.infoObject = scratchInfo;
					}
					if (fineLevel != null) logger.log(fineLevel, " - keeping PostFaderMidiHandler: " + postFaderMidiProcHandler);
				} else {
					// create new
					int prio = PRIORITY_DECODE_FADER;
					postFaderMidiProcHandler = newSyncFeature.createMidiProcHandler(scratchInfo, prio, midiFaderInputPort, postFaderMidiProcDecoder);
					if (fineLevel != null) logger.log(fineLevel, " - created PostFaderMidiHandler: " + postFaderMidiProcHandler);
				}
				scratchInfo.postFaderMidiProcDecoder = postFaderMidiProcDecoder;
				scratchInfo.postFaderMidiProcHandler = postFaderMidiProcHandler;
			}

			if (deckMidiActionProcessor != null) {
				// The deck action handler follows the action processor and listens on the action
				// input port.
				if (deckMidiActionProcHandlerOld != null && deckMidiActionProcessor == deckMidiActionProcessorOld) {
					deckMidiActionProcHandler = deckMidiActionProcHandlerOld;
					if (deckMidiActionProcHandler != null) {
						deckMidiActionProcHandler.infoObject = scratchInfo;
					}
					if (fineLevel != null) logger.log(fineLevel, " - keeping DeckMidiHandler: " + deckMidiActionProcHandler);
				} else {
					// create new
					int prio = PRIORITY_DECK_ACTION;
					deckMidiActionProcHandler = newSyncFeature.createMidiProcHandler(scratchInfo, prio, midiActionInputPort, deckMidiActionProcessor);
					if (fineLevel != null) logger.log(fineLevel, " - created DeckMidiHandler: " + deckMidiActionProcHandler);
				}
				scratchInfo.deckMidiActionProcessor = deckMidiActionProcessor;
				scratchInfo.deckMidiActionProcHandler = deckMidiActionProcHandler;
			}
			scratchInfo.deckTriggerMidiProcessor = deckTriggerMidiProcessor;
			
			// The deck receives a changed trigger processor, and its lights are refreshed when a
			// new processor is set.
			if (deckTriggerMidiProcessor != deckTriggerMidiProcessorOld) {
				scratchDeck.setTargetMidiProcessor(deckTriggerMidiProcessor);
				if (deckTriggerMidiProcessor != null) {
					scratchDeck.refreshDeckLightings();
				}
			}

			WaxLabAudioThru preFaderAudioThru = null;
			WaxLabAudioThru postFaderAudioThru = null;
			// Fader paths are wired only when a player handler exists to fill the scratch buffer.
			if (scratchPlayerHandler != null) {
				// pre-fader:
				if (enablePreFader && preFaderOutput != null) {
					double[] input = scratchOutput.array();
					double[] output = preFaderOutput.array();
					
					// The pre-fader pass-through is kept while both buffers are the same objects;
					// a new one starts at the stored pre-fader volume.
					if (preFaderPlayHandlerOld != null && preFaderOutput == preFaderOutputOld && scratchOutput == scratchOutputOld) {
						preFaderPlayHandler = preFaderPlayHandlerOld;
						if (preFaderPlayHandler != null) {
							preFaderPlayHandler.infoObject = scratchInfo;
						}
						preFaderAudioThru = this.preFaderAudioThru;
						if (fineLevel != null) logger.log(fineLevel, " - keeping PreFaderThruHandler: " + preFaderPlayHandler);
					} else {
						preFaderAudioThru = new WaxLabAudioThru(audioOutChannels, input, output,
								preFaderVolume);
						
						int prio = PRIORITY_PLAYBACK_PRE_FADER;
						preFaderPlayHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, preFaderSyncGroup, preFaderAudioThru);
						if (fineLevel != null) logger.log(fineLevel, " - created PreFaderThruHandler: " + preFaderPlayHandler);
					}

					if (preFaderPlayHandler != null) {
						// The output handler is kept when the play handler, the buffer and the
						// ports are unchanged, so the ports keep receiving the same buffer.
						if (preFaderOutHandlerOld != null && preFaderPlayHandler == preFaderPlayHandlerOld &&
							preFaderOutput == preFaderOutputOld &&
							CommonLineFeature.equalsPortArray(preFaderPorts, preFaderPortsOld)) {
							preFaderOutHandler = preFaderOutHandlerOld;
							if (preFaderOutHandler != null) {
								preFaderOutHandler.infoObject = scratchInfo;
							}
							if (fineLevel != null) logger.log(fineLevel, " - keeping PreFaderOutHandler: " + preFaderOutHandler);
						} else {
							int prio = PRIORITY_OUTPUT_PRE_FADER;
							preFaderOutHandler = newSyncFeature.createAudioOutHandler(scratchInfo, prio, preFaderSyncGroup, preFaderPorts, preFaderOutput);
							if (fineLevel != null) logger.log(fineLevel, " - created PreFaderOutHandler: " + preFaderOutHandler);
						}
					}
				}
				scratchInfo.preFaderPlayHandler = preFaderPlayHandler;
				scratchInfo.preFaderOutHandler = preFaderOutHandler;
				scratchInfo.preFaderPorts = preFaderPorts;
				
				// post-fader:
				if (enablePostFader && postFaderOutput != null) {
					double[] input = scratchOutput.array();
					double[] output = postFaderOutput.array();
					
					// Without shaders the post-fader path is a plain pass-through at the
					// post-fader volume; with shaders a WaxLabAudioFader applies the shared volume
					// buffer.
					if (postFaderVolumeShaders == null) {
						if (postFaderPlayHandlerOld != null && postFaderOutput == postFaderOutputOld &&
							scratchOutput == scratchOutputOld &&
							postFaderVolumeShaders == postFaderVolumeShadersOld) {
							postFaderPlayHandler = postFaderPlayHandlerOld;
							if (postFaderPlayHandler != null) {
								postFaderPlayHandler.infoObject = scratchInfo;
							}
							postFaderAudioThru = this.postFaderAudioThru;
							if (fineLevel != null) logger.log(fineLevel, " - keeping PostFaderThruHandler: " + postFaderPlayHandler);
						} else {
							postFaderAudioThru = new WaxLabAudioThru(audioOutChannels, input, output,
									postFaderVolume);
							
							int prio = PRIORITY_PLAYBACK_POST_FADER;
							postFaderPlayHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, postFaderSyncGroup, postFaderAudioThru);
							if (fineLevel != null) logger.log(fineLevel, " - created PostFaderThruHandler: " + postFaderPlayHandler);
						}
					} else {
						if (postFaderPlayHandlerOld != null && postFaderOutput == postFaderOutputOld &&
							scratchOutput == scratchOutputOld &&
							postFaderVolumeShaders == postFaderVolumeShadersOld &&
							postFaderVolumeBuffer == postFaderVolumeBufferOld) {
							postFaderPlayHandler = postFaderPlayHandlerOld;
							if (postFaderPlayHandler != null) {
								postFaderPlayHandler.infoObject = scratchInfo;
							}
							if (fineLevel != null) logger.log(fineLevel, " - keeping PostFaderProcHandler: " + postFaderPlayHandler);
						} else {
							WaxLabAudioFader postFaderProc =
									new com.peltadex.waxlab.proc.WaxLabAudioFader(
											audioOutChannels, postFaderVolumeShaders,
											postFaderVolumeBuffer, input, output);
							
							int prio = PRIORITY_PLAYBACK_POST_FADER;
							postFaderPlayHandler = newSyncFeature.createAudioProcHandler(scratchInfo, prio, postFaderSyncGroup, postFaderProc);
							if (fineLevel != null) logger.log(fineLevel, " - created PostFaderProcHandler: " + postFaderPlayHandler);
						}
					}

					if (postFaderPlayHandler != null) {
						if (postFaderOutHandlerOld != null && postFaderPlayHandler == postFaderPlayHandlerOld &&
							postFaderOutput == postFaderOutputOld &&
							CommonLineFeature.equalsPortArray(postFaderPorts, postFaderPortsOld)) {
							postFaderOutHandler = postFaderOutHandlerOld;
							if (postFaderOutHandler != null) {
								postFaderOutHandler.infoObject = scratchInfo;
							}
							if (fineLevel != null) logger.log(fineLevel, " - keeping PostFaderOutHandler: " + postFaderOutHandler);
						} else {
							int prio = PRIORITY_OUTPUT_POST_FADER;
							postFaderOutHandler = newSyncFeature.createAudioOutHandler(scratchInfo, prio, postFaderSyncGroup, postFaderPorts, postFaderOutput);
							if (fineLevel != null) logger.log(fineLevel, " - created PostFaderOutHandler: " + postFaderOutHandler);
						}
					}
				}
				scratchInfo.postFaderPlayHandler = postFaderPlayHandler;
				scratchInfo.postFaderOutHandler = postFaderOutHandler;
				scratchInfo.postFaderPorts = postFaderPorts;
			}
			
			// Fields follow this run, null when a path is absent, so the volume setters skip it.
			this.preFaderAudioThru = preFaderAudioThru;
			this.postFaderAudioThru = postFaderAudioThru;
			
			// An old info that no old handler carries any more would never reach
			// releaseSyncHandler, so it leaves the list here.
			if (scratchInfoOld != null && !carriesInfo(scratchInfoOld, recorderJoinHandlerOld, feederJoinHandlerOld,
					timecodeAudioHandlerOld, timecodeMidiHandlerOld, timecodeProducerHandlerOld, feederRecHandlerOld,
					timecodeRecorderHandlerOld, scratchPlayerHandlerOld, postFaderMidiProcHandlerOld,
					deckMidiActionProcHandlerOld, preFaderPlayHandlerOld, preFaderOutHandlerOld,
					postFaderPlayHandlerOld, postFaderOutHandlerOld)) {
				scratchInfoList.remove(scratchInfoOld);
			}
			
			if (oldSyncFeature != null) {
				// Each old handler is removed when the feature changed or its replacement differs.
				// When both old join fields hold the same handler, the other field is cleared so
				// that handler is not removed twice.
				if (changedSyncFeature || recorderJoinHandler != recorderJoinHandlerOld) {
					oldSyncFeature.removeSyncHandler(recorderJoinHandlerOld);
					if (feederJoinHandlerOld == recorderJoinHandlerOld) {
						feederJoinHandlerOld = null;
					}
				}
				
				if (changedSyncFeature || feederJoinHandler != feederJoinHandlerOld) {
					oldSyncFeature.removeSyncHandler(feederJoinHandlerOld);
					if (recorderJoinHandlerOld == feederJoinHandlerOld) {
						recorderJoinHandlerOld = null;
					}
				}
				
				if (changedSyncFeature || timecodeAudioHandler != timecodeAudioHandlerOld) {
					oldSyncFeature.removeSyncHandler(timecodeAudioHandlerOld);
				}

				if (changedSyncFeature || timecodeMidiHandler != timecodeMidiHandlerOld) {
					oldSyncFeature.removeSyncHandler(timecodeMidiHandlerOld);
				}

				if (changedSyncFeature || timecodeProducerHandler != timecodeProducerHandlerOld) {
					if (scratchInfoOld != null) {
						// Replacing the producer records this offset as the old recording's stop,
						// which its release uses as the end of the recorded chunk.
						scratchInfoOld.stopLineOfs = lineOfs;
					}
					oldSyncFeature.removeSyncHandler(timecodeProducerHandlerOld);
				}
				
				if (changedSyncFeature || feederRecHandler != feederRecHandlerOld) {
					oldSyncFeature.removeSyncHandler(feederRecHandlerOld);
				}

				if (changedSyncFeature || timecodeRecorderHandler != timecodeRecorderHandlerOld) {
					oldSyncFeature.removeSyncHandler(timecodeRecorderHandlerOld);
				}

				if (changedSyncFeature || scratchPlayerHandler != scratchPlayerHandlerOld) {
					oldSyncFeature.removeSyncHandler(scratchPlayerHandlerOld);
				}
				
				if (changedSyncFeature || postFaderMidiProcHandler != postFaderMidiProcHandlerOld) {
					oldSyncFeature.removeSyncHandler(postFaderMidiProcHandlerOld);
				}
				
				if (changedSyncFeature || deckMidiActionProcHandler != deckMidiActionProcHandlerOld) {
					oldSyncFeature.removeSyncHandler(deckMidiActionProcHandlerOld);
				}
				
				if (changedSyncFeature || preFaderPlayHandler != preFaderPlayHandlerOld) {
					oldSyncFeature.removeSyncHandler(preFaderPlayHandlerOld);
				}
				
				if (changedSyncFeature || preFaderOutHandler != preFaderOutHandlerOld) {
					oldSyncFeature.removeSyncHandler(preFaderOutHandlerOld);
				}
				
				if (changedSyncFeature || postFaderPlayHandler != postFaderPlayHandlerOld) {
					oldSyncFeature.removeSyncHandler(postFaderPlayHandlerOld);
				}
				
				if (changedSyncFeature || postFaderOutHandler != postFaderOutHandlerOld) {
					oldSyncFeature.removeSyncHandler(postFaderOutHandlerOld);
				}
			}
			
			// Updated before insertion so the next run compares against this feature.
			this.syncFeatureOld = newSyncFeature;
			
			if (newSyncFeature != null) {
				// Insertion mirrors the removal rules, so unchanged handlers stay registered
				// exactly once.
				if (changedSyncFeature || recorderJoinHandler != recorderJoinHandlerOld) {
					newSyncFeature.insertSyncHandler(recorderJoinHandler);
				}
				
				if (changedSyncFeature || feederJoinHandler != feederJoinHandlerOld) {
					newSyncFeature.insertSyncHandler(feederJoinHandler);
				}
				
				if (changedSyncFeature || timecodeAudioHandler != timecodeAudioHandlerOld) {
					newSyncFeature.insertSyncHandler(timecodeAudioHandler);
				}
				
				if (changedSyncFeature || timecodeMidiHandler != timecodeMidiHandlerOld) {
					newSyncFeature.insertSyncHandler(timecodeMidiHandler);
				}

				if (changedSyncFeature || timecodeProducerHandler != timecodeProducerHandlerOld) {
					newSyncFeature.insertSyncHandler(timecodeProducerHandler);
				}

				if (changedSyncFeature || feederRecHandler != feederRecHandlerOld) {
					newSyncFeature.insertSyncHandler(feederRecHandler);
				}
				
				if (changedSyncFeature || timecodeRecorderHandler != timecodeRecorderHandlerOld) {
					newSyncFeature.insertSyncHandler(timecodeRecorderHandler);
				}

				if (changedSyncFeature || scratchPlayerHandler != scratchPlayerHandlerOld) {
					newSyncFeature.insertSyncHandler(scratchPlayerHandler);
				}
				
				if (changedSyncFeature || postFaderMidiProcHandler != postFaderMidiProcHandlerOld) {
					newSyncFeature.insertSyncHandler(postFaderMidiProcHandler);
				}
				
				if (changedSyncFeature || deckMidiActionProcHandler != deckMidiActionProcHandlerOld) {
					newSyncFeature.insertSyncHandler(deckMidiActionProcHandler);
				}
				
				if (changedSyncFeature || preFaderPlayHandler != preFaderPlayHandlerOld) {
					newSyncFeature.insertSyncHandler(preFaderPlayHandler);
				}

				if (changedSyncFeature || preFaderOutHandler != preFaderOutHandlerOld) {
					newSyncFeature.insertSyncHandler(preFaderOutHandler);
				}

				if (changedSyncFeature || postFaderPlayHandler != postFaderPlayHandlerOld) {
					newSyncFeature.insertSyncHandler(postFaderPlayHandler);
				}

				if (changedSyncFeature || postFaderOutHandler != postFaderOutHandlerOld) {
					newSyncFeature.insertSyncHandler(postFaderOutHandler);
				}
			}
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
		}
	}
	
	/**
	 * True when one of the handlers still carries the info.
	 */
	private static boolean carriesInfo(ScratchInfo info, SyncHandler... handlers) {
		// Null handlers are skipped; the first handler pointing at the info gives true.
		for (SyncHandler handler : handlers) {
			if (handler != null && handler.infoObject == info) return true;
		}
		return false;
	}
	
	/**
	 * Closes the models of a recorder whose setup did not complete, and deletes its file.
	 */
	private void discardRecorderModels(RealTimecodeModel realModel, CachedTimecodeModel cachedModel) {
		// Each close has its own try so a failure in the first still closes the second;
		// delete-on-close removes the file just created.
		try {
			if (realModel != null) realModel.close();
		} catch (Throwable th) {
			logger.log(java.util.logging.Level.SEVERE, th.getMessage(), th);
		}
		try {
			if (cachedModel != null) {
				cachedModel.setDeleteOnClose(true);
				cachedModel.close();
			}
		} catch (Throwable th) {
			logger.log(java.util.logging.Level.SEVERE, th.getMessage(), th);
		}
	}
	
	/**
	 * The timecode of the scratch line at the given rate, frame 0 at line time 0: the chunks of a
	 * timecode line, or the points of an editor line's pages. Null for other lines.
	 */
	protected SampleModel createPlaybackTimecodeModel(SyncMediator syncMediator, float frameRate) {
		// A timecode line merges its chunk model at the given rate under a lock whose fairness and
		// part count come from preferences; the model is started before it is returned.
		if (scratchLine instanceof DefaultTimecodeLine) {
			WaxLabPreferences waxLabPrefs = syncMediator.getWaxLabPreferences();
			ReadWriteLock lock = syncMediator.getLockFactory().createReadWriteLock(waxLabPrefs.isMergedAudioModelFair());
			com.peltadex.model.impl.MergedTimecodeModel model = new com.peltadex.model.impl.MergedTimecodeModel(
					((DefaultTimecodeLine) scratchLine).getTimecodeChunkModel(), lock, frameRate,
					waxLabPrefs.getMergedAudioModelParts());
			model.start();
			return model;
		}
		if (scratchLine instanceof DefaultEditorLine) {
			// An editor line gets one interpolated timecode model per editor chunk, merged at the
			// given rate.
			com.peltadex.editor.WaxEditorModel[] editorModels = ((DefaultEditorLine) scratchLine).getEditorChunks();
			com.peltadex.model.impl.old.MergedTimecodeModelOLD model = new com.peltadex.model.impl.old.MergedTimecodeModelOLD(frameRate);
			model.addTimecodeModels(com.peltadex.editor.impl.WaxEditorUtil.createInterpolatedTimecodeModels(
					frameRate, editorModels, editorModels.length, syncMediator.getInterpolatorRegistry()));
			return model;
		}
		return null;
	}
	
	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup audioSyncGroup, long lineOfs, long studioTime, long masterTime) {
		// Handlers without a ScratchInfo belong elsewhere and are ignored, as in
		// releaseSyncHandler.
		final Object infoObject = syncHandler.getInfoObject();
		ScratchInfo scratchInfo = null;
		if (infoObject != null && infoObject instanceof ScratchInfo) {
			scratchInfo = (ScratchInfo) infoObject;
		}
		if (scratchInfo == null) return;
		
		boolean recorderNew = false;
		
		// The flag is read under the same monitor mediateFeature holds while it builds infos.
		synchronized (this) {
			if (syncHandler == scratchInfo.timecodeProducerHandler) {
				// recorder
				recorderNew = scratchInfo.timecodeRecorderPrepare;
			}
		}
		
		if (recorderNew) {
			// move the recorder chunk to the prepared line offset
			com.peltadex.model.MutableLineChunk recorderChunk = scratchInfo.recorderChunk;
			if (recorderChunk != null) {
				try {
					if (logger.isLoggable(java.util.logging.Level.FINER)) {
						logger.finer("     - prepare TimecodeRecorder: lineOfs=" + lineOfs +
								", chunkLineOfs=" + recorderChunk.getChunkOfs() + " -> " + lineOfs +
								", modelOfs=" + recorderChunk.getModelOfs() +
								", modelEnd=" + recorderChunk.getModelEnd());
					}
					
					MutableChunkModel chunkModel = scratchLine.getMutableChunkModel();
					if (chunkModel != null) {
						// Only the start moves; the end and z-order stay. A chunk created at
						// offset 1000 and prepared at 1200 then starts at 1200. Failures are
						// logged and preparation continues.
						chunkModel.moveChunk(recorderChunk, lineOfs, recorderChunk.getChunkEnd(), recorderChunk.getZOrder());
					}
				} catch (Exception ex) {
					logger.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
				}
			}							
		}
	}

	/**
	 * MIDI input handlers need no preparation.
	 */
	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiInputPort, long lineOfs, long studioTime, long masterTime) {
	}

	/**
	 * MIDI output handlers need no preparation.
	 */
	@Override
	protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiOutputPort, long lineOfs, long studioTime, long masterTime) {
	}

	@Override
	protected void releaseSyncHandler(SyncHandler syncHandler) {
		final Object infoObject = syncHandler.getInfoObject();
		ScratchInfo scratchInfo = null;
		if (infoObject != null && infoObject instanceof ScratchInfo) {
			scratchInfo = (ScratchInfo) infoObject;
		}
		if (scratchInfo == null) return;
		
		CachedTimecodeModel releaseRecorderModel = null;
		WaxLabAudioJoinerInfo releaseTimecodeJoiner = null;
		WaxLabLiveFeeder releaseLiveFeeder = null;
		WaxLabAudioJoinerInfo releaseLiveFeedJoiner = null;
		com.peltadex.scratch.impl.AbstractAudioScratchPlayer releaseScratchPlayer = null;
		
		// lock
		synchronized (this) {
			ScratchInfo currScratchInfo = this.scratchInfoActive;
			
			if (syncHandler == scratchInfo.timecodeProducerHandler) {
				// recorder
				releaseRecorderModel = scratchInfo.recorderCachedModel;
				if (releaseRecorderModel != null) {
					CachedTimecodeModel currRecorderModel = currScratchInfo == null ? null : currScratchInfo.recorderCachedModel;
					if (scratchInfo != currScratchInfo && releaseRecorderModel == currRecorderModel) {
						releaseRecorderModel = null;
					} else {
						scratchInfo.recorderCachedModel = null;
					}
				}
				releaseTimecodeJoiner = scratchInfo.recorderJoiner;
				if (releaseTimecodeJoiner != null) {
					WaxLabAudioJoinerInfo currTimecodeJoiner = currScratchInfo == null ? null : currScratchInfo.recorderJoiner;
					if (scratchInfo != currScratchInfo && releaseTimecodeJoiner == currTimecodeJoiner) {
						releaseTimecodeJoiner = null;
					} else {
						scratchInfo.recorderJoiner = null;
					}
				}
			}
			if (syncHandler == scratchInfo.feederRecHandler) {
				releaseLiveFeeder = scratchInfo.scratchFeeder;
				if (releaseLiveFeeder != null) {
					WaxLabLiveFeeder currLiveFeeder = currScratchInfo == null ? null : currScratchInfo.scratchFeeder;
					if (scratchInfo != currScratchInfo && releaseLiveFeeder == currLiveFeeder) {
						releaseLiveFeeder = null;
					} else {
						scratchInfo.scratchFeeder = null;
					}
				}
				releaseLiveFeedJoiner = scratchInfo.feederJoiner;
				if (releaseLiveFeedJoiner != null) {
					WaxLabAudioJoinerInfo currLiveFeedJoiner = currScratchInfo == null ? null : currScratchInfo.feederJoiner;
					if (scratchInfo != currScratchInfo && releaseLiveFeedJoiner == currLiveFeedJoiner) {
						releaseLiveFeedJoiner = null;
					} else {
						scratchInfo.feederJoiner = null;
					}
				}
			}
			if (syncHandler == scratchInfo.scratchPlayerHandler) {
				releaseScratchPlayer = scratchInfo.scratchPlayer;
				if (releaseScratchPlayer != null) {
					com.peltadex.scratch.impl.AbstractAudioScratchPlayer currScratchPlayer = currScratchInfo == null ? null : currScratchInfo.scratchPlayer;
					if (scratchInfo != currScratchInfo && releaseScratchPlayer == currScratchPlayer) {
						releaseScratchPlayer = null;
					} else {
						scratchInfo.scratchPlayer = null;
					}
				}
			}
			// Here an info leaves the list once none of its five owned resources remains
			// referenced.
			if (scratchInfo.recorderCachedModel == null && scratchInfo.recorderJoiner == null && scratchInfo.scratchFeeder == null && scratchInfo.feederJoiner == null && scratchInfo.scratchPlayer == null) {
				// unregister scratch-info
				scratchInfoList.remove(scratchInfo);
				// An info leaving the list can no longer stay active.
				if (scratchInfoActive == scratchInfo) {
					scratchInfoActive = null;
				}
			}
		}
		
		// Shutdowns run outside the monitor, on the resources picked above.
		WaxLabScratchDeck scratchDeck = scratchLine.getWaxLabScratchDeck();
		
		// The deck releases the player before it shuts down; the playback timecode model is closed
		// with it, and the info's fields are cleared whatever happens.
		if (releaseScratchPlayer != null) {
			if (logger.isLoggable(java.util.logging.Level.FINE)) {
				logger.log(java.util.logging.Level.FINE, " - closing ScratchPlayer: " + releaseScratchPlayer);
			}
			if (scratchDeck != null) {
				scratchDeck.releaseScratchPlayer(releaseScratchPlayer);
			}
			try {
				releaseScratchPlayer.shutdown();
				if (scratchInfo.playbackTimecodeModel != null) {
					scratchInfo.playbackTimecodeModel.close();
				}
			} catch (Exception ex) {
				logger.log(java.util.logging.Level.SEVERE, ex.getMessage(), ex);
			} finally {
				scratchInfo.scratchPlayer = null;
				scratchInfo.scratchPlayerHandler = null;
				scratchInfo.playbackTimecodeModel = null;
			}
		}
		
		if (releaseRecorderModel != null) {
			if (logger.isLoggable(java.util.logging.Level.FINE)) {
				logger.log(java.util.logging.Level.FINE, " - closing TimecodeRecorder: " + scratchInfo.timecodeRecorder);
			}
			try {
				WaxLabTimecodeRecorder timecodeRecorder = scratchInfo.timecodeRecorder;
				// The stop offset set when the producer was replaced bounds the chunk; delete is
				// false so the recording is kept.
				long stopLineOfs = scratchInfo.stopLineOfs;
				boolean delete = false;
				CachedTimecodeModel cachedModel = releaseRecorderModel;
				RealTimecodeModel realModel = scratchInfo.recorderRealModel;
				MutableLineChunk recordedAudioChunk = scratchInfo.recorderChunk;
				
				releaseTimecodeRecorder(timecodeRecorder, stopLineOfs, delete, cachedModel, realModel, recordedAudioChunk);
			} finally {
				scratchInfo.timecodeRecorder = null;
				scratchInfo.timecodeRecorderHandler = null;
				scratchInfo.recorderCachedModel = null;
				scratchInfo.recorderRealModel = null;
				scratchInfo.recorderChunk = null;
			}
		}
		
		if (releaseTimecodeJoiner != null) {
			if (logger.isLoggable(java.util.logging.Level.FINE)) {
				logger.log(java.util.logging.Level.FINE, " - closing TimecodeJoiner: " + releaseTimecodeJoiner);
			}
			// A joiner is handed back to the group of its join handler; without a handler nothing
			// is released, but the fields are still cleared.
			try {
				SyncHandler.AudioProcHandler joinHandler = scratchInfo.recorderJoinHandler;
				if (joinHandler != null) {
					WaxLabAudioSyncGroup syncGroup = joinHandler == null ? null : joinHandler.group;
					if (syncGroup != null) {
						syncGroup.releaseAudioJoiner(releaseTimecodeJoiner);
					}
				}
			} finally {
				scratchInfo.recorderJoiner = null;
				scratchInfo.recorderJoinHandler = null;
			}
		}
		
		if (releaseLiveFeeder != null) {
			if (logger.isLoggable(java.util.logging.Level.FINE)) {
				logger.log(java.util.logging.Level.FINE, " - closing LiveFeeder: " + releaseLiveFeeder);
			}
			try {
				WaxLabLiveFeeder feeder = releaseLiveFeeder;
				// The feeder is shut down before it is closed; errors are logged and the fields
				// cleared.
				feeder.shutdown();
				feeder.close();
			} catch (Throwable th) {
				logger.log(java.util.logging.Level.SEVERE, th.getMessage(), th);
			} finally {
				scratchInfo.scratchFeeder = null;
				scratchInfo.feederRecHandler = null;
			}
		}
		
		if (releaseLiveFeedJoiner != null) {
			if (logger.isLoggable(java.util.logging.Level.FINE)) {
				logger.log(java.util.logging.Level.FINE, " - closing LiveFeedJoiner: " + releaseLiveFeedJoiner);
			}
			try {
				SyncHandler.AudioProcHandler joinHandler = scratchInfo.feederJoinHandler;
				if (joinHandler != null) {
					WaxLabAudioSyncGroup syncGroup = joinHandler == null ? null : joinHandler.group;
					if (syncGroup != null) {
						syncGroup.releaseAudioJoiner(releaseLiveFeedJoiner);
					}
				}
			} finally {
				scratchInfo.feederJoiner = null;
				scratchInfo.feederJoinHandler = null;
			}
		}
		
	}
	
	/**
	 * Ends a recording: clears the line's recording chunk, shuts down the recorder, closes the
	 * realtime model, then replaces the open-ended chunk with a bounded one or, with delete set,
	 * removes it and deletes the file.
	 */
	protected void releaseTimecodeRecorder(WaxLabTimecodeRecorder timecodeRecorder, long stopLineOfs, boolean delete, CachedTimecodeModel cachedModel, RealTimecodeModel realModel, MutableLineChunk recordedAudioChunk) {
		logger.info("releaseTimecodeRecorder: timecodeRecorder=" + timecodeRecorder + ", stopLineOfs=" + stopLineOfs + ", delete=" + delete + ", cachedModel=" + cachedModel + ", realModel=" + realModel + ", chunk=" + recordedAudioChunk);
		
		// Only cleared when the line still points at this chunk, so a newer recording's chunk is
		// left alone.
		if (scratchLine.getRecChunk() == recordedAudioChunk) {
			// clear recording information
			scratchLine.setRecChunk(null);
		}
		
		if (timecodeRecorder != null) {
			try {
				timecodeRecorder.shutdown();
			} catch (Throwable th) {
				logger.log(java.util.logging.Level.SEVERE, th.getMessage(), th);
			}
		}
		
		long lineOfs = stopLineOfs;
		
		// The realtime model is closed before the cached model's length is read below.
		if (realModel != null) {
			if (logger.isLoggable(java.util.logging.Level.FINER)) {
				logger.finer("Closing RealTimecodeModel (only): " + realModel + " -> " + cachedModel);
			}
			try {
				realModel.close();
			} catch (Throwable th) {
				logger.log(java.util.logging.Level.SEVERE, th.getMessage(), th);
			}
			realModel = null;
		}
		
		com.peltadex.model.MutableChunkModel chunkModel = scratchLine.getMutableChunkModel();
		if (chunkModel != null) {
			if (recordedAudioChunk != null && cachedModel != null) {
				try {
					if (!delete) {
						// replace the open-ended chunk with one ending at the stop offset
						long lineOfs1 = recordedAudioChunk.getChunkOfs();
						long modelOfs1 = recordedAudioChunk.getModelOfs();
						long ofs2;
						// Without a stop offset the end is derived from the recorded length: chunk
						// start 5000, model offset 0 and length 3000 give 8000.
						if (lineOfs == Long.MIN_VALUE) {
							logger.info("TODO chunkOfs=" + lineOfs1 + ", stopLineOfs=" + lineOfs);
							lineOfs = lineOfs1 + cachedModel.getNanoLength() - modelOfs1; 
						}
						// An end before the start is clamped to the start, giving an empty chunk;
						// chunk 5000 to 9000 maps to model 0 to 4000.
						if (lineOfs < lineOfs1) lineOfs = lineOfs1;
						ofs2 = lineOfs;
						long modelOfs2 = ofs2 - lineOfs1 + modelOfs1;
						MutableLineChunk recordedAudioChunk2;
						recordedAudioChunk2 = cachedModel.createLineChunk(lineOfs1, ofs2, modelOfs1, modelOfs2);
						
						chunkModel.addChunk(recordedAudioChunk2);
					}
					// The open-ended chunk leaves the model and is closed in both cases.
					chunkModel.removeChunk(recordedAudioChunk);
					recordedAudioChunk.close();
					
					if (delete) {
						cachedModel.setDeleteOnClose(true);
						cachedModel.close();
					}
				} catch (Throwable th) {
					logger.log(java.util.logging.Level.SEVERE, th.getMessage(), th);
				}
			}
		}
	}	
}
