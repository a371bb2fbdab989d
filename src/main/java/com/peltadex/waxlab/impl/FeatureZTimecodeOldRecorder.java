/*
 * Adds timecode recording to a timecode line. The selected input ports are validated, tied to an
 * audio sync group and turned into one source buffer; several ports are merged through a joiner.
 * mediateFeature inserts a join handler when a joiner exists, then a recorder handler at record
 * priority, and keeps the recorder, ports and joiner in fields. createWaxLabTimecodeRecorder reads
 * the line config, the timecode format and the preferences, creates a new audio file with a cached
 * model, and outside batch mode wraps that model in a RealAudioModel fed by a pool of buffers.
 * setRecordingPorts invalidates the feature only when the selection changes.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.DefaultSampleCursor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.model.AudioModel;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.RealAudioModel;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.impl.SyncHandler.AudioProcHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.swing.Icon;

public class FeatureZTimecodeOldRecorder extends CommonLineFeature{
	private static final Logger logger=Platform.getLogger(FeatureZTimecodeOldRecorder.class);
	public static final String NAME="TimecodeLineRecorder";
	public static final String TOOLTIP="Timecode Recording";
	/**
	 * mediateFeature passes a null RecorderInfo when it creates the recorder handler.
	 */
	protected static class RecorderInfo{//for feature
		private boolean infoNew;
	}
	//
	private final DefaultTimecodeLine timecodeLine;
	/**
	 * The recording port selection, read and written only through the synchronized getter and
	 * setter; it is null until set.
	 */
	private WaxLabPortInfo[] recordingPorts;
	/**
	 * Holds the joiner, when there is one, and the recorder registered by mediateFeature;
	 * additions lock the set itself.
	 */
	private Set audioProcessors;
	private AudioProcessor scratchRecorder;
	/**
	 * Set to true just before a recorder is created, and read by the audio prepareSyncHandler.
	 */
	private boolean scratchRecorderIsNew;
	private WaxLabAudioInputPort[] scratchRecorderPorts;
	/**
	 * Non-null only when several ports were joined; a single port is recorded without a joiner.
	 */
	private WaxLabAudioJoinerInfo scratchRecorderJoiner;
	private TimecodeModel scratchRecorderModel;
	//
	
	public FeatureZTimecodeOldRecorder(DefaultTimecodeLine timecodeLine) {
		super(timecodeLine,NAME);
		this.timecodeLine=timecodeLine;
		audioProcessors=new HashSet();
	}

	protected Icon createDisabledIcon16(){
		return Tools.getIcon(getClass(),"/com/peltadex/waxlab/impl/icons/feature_record_disabled_icon16.png");}
	protected Icon createEnabledIcon16(){
		return Tools.getIcon(getClass(),"/com/peltadex/waxlab/impl/icons/feature_record_enabled_icon16.png");}
	protected Icon createActiveIcon16(){
		return Tools.getIcon(getClass(),"/com/peltadex/waxlab/impl/icons/feature_record_active_icon16.png");}
	//
	public final DefaultTimecodeLine getTimecodeLine() {return timecodeLine;}
	//FEATURE SPEC
	public synchronized WaxLabPortInfo[] getRecordingPorts(){
		return recordingPorts;
	}
	public synchronized void setRecordingPorts(WaxLabPortInfo[] recordingPorts){
		// An identical selection returns early, so invalidate is not called needlessly.
		if(equalsPortArray(this.recordingPorts,recordingPorts)) return;//match check
		this.recordingPorts=recordingPorts;
		invalidate();
	}
	//SYNC HANDLER
	@Override//CommonLineFeature
	protected void mediateFeature(SyncFeature syncFeature) {
		final SyncMediator mediator=getMediator();
		if(mediator==null) return;//nothing to do.. destroyed
		try {
			//
			WaxLabAudioInputPort[] recPorts=validateAudioInputPorts(getRecordingPorts(),-1);
			WaxLabAudioSyncGroup audioSyncGroup=validateAudioSyncGroup(recPorts);
			
			// Without a sync group the ports are dropped, so no source or recorder is built.
			if(audioSyncGroup==null) {
				recPorts=null;
			}
			//
			final int recPortCount=(recPorts==null? 0 : recPorts.length);
			final long startLineOfs=syncFeature.getStartLineOfs();
			//
			if(audioSyncGroup!=null) {
				timecodeLine.setAudioSyncGroup(audioSyncGroup);
			}
			WaxLabAudioJoinerInfo recJoiner=null;
			AudioProcessor scratchLineRecorder=scratchRecorder;
			if(scratchLineRecorder!=null) throw new UnsupportedOperationException("TODO");
			if(scratchLineRecorder==null && recPortCount>0) {
				SampleBuffer source=null;
				// A single port's buffer is recorded directly, with no joiner.
				if(recPortCount==1) {
					source=recPorts[0].getBuffer();
					recJoiner=null;
					if(source!=null && !(source instanceof DoubleArraySampleBuffer)) {
					}
				}else {
					//several ports are joined into a single source buffer
					recJoiner=audioSyncGroup.setupAudioJoiner(recPorts);
					// If no joiner can be set up, source stays null and no recorder is created.
					if(recJoiner!=null) {
						source=recJoiner.getOutput();
					}
				}
				if(source!=null) {
					RecorderInfo info=null;
					scratchRecorderIsNew=true;
					// The mediator's timestamp goes into the prefix of the new recording file
					// name.
					String timestampString=mediator.getTimestampString();
					double startTimePos=0.0;
					scratchLineRecorder=createWaxLabTimecodeRecorder(startTimePos,timestampString,source);
					if(scratchLineRecorder!=null) {
						// The joiner handler is inserted before the recorder handler, and only
						// once a recorder exists, so the chain never holds a joiner without a
						// recorder.
						if(recJoiner!=null) {
							AudioProcessor joiner=recJoiner.getJoiner();
							if(joiner!=null) {
								synchronized(audioProcessors) {
									audioProcessors.add(joiner);
								}
								AudioProcHandler audioRecJoinerHandler=syncFeature
										.createAudioProcHandler(null,SyncHandler.PRIORITY_JOIN,audioSyncGroup,joiner);
								syncFeature.insertSyncHandler(audioRecJoinerHandler);
							}
						}
						synchronized(audioProcessors) {
							audioProcessors.add(scratchLineRecorder);
						}
						final AudioProcHandler audioScratchRecHandler=syncFeature
								.createAudioProcHandler(info,SyncHandler.PRIORITY_RECORD,audioSyncGroup,scratchLineRecorder);
						syncFeature.insertSyncHandler(audioScratchRecHandler);
					}
				}
			}
			// Reached only without an exception; a failure leaves the previous recorder, ports and
			// joiner in place.
			scratchRecorder=scratchLineRecorder;
			scratchRecorderPorts=recPorts;
			scratchRecorderJoiner=recJoiner;
		}catch(Exception E) {
			logger.log(Level.SEVERE,E.getMessage(),E);
		}
	}
	/**
	 * Logs every call at INFO, returns at once for a null handler and ignores handlers that are
	 * not audio-processor handlers.
	 */
	@Override//CommonLineFeature
	protected void prepareSyncHandler(SyncHandler syncHandler,WaxLabAudioSyncGroup audioSyncGroup,
			long STARTLINEOFS,long STARTSTUDIOMICROS,long STARTMASTERMICROS){
		if(logger.isLoggable(Level.INFO)) logger.info("prepareSyncHandler: "+syncHandler+", lineOfs="+STARTLINEOFS+", audioSyncGroup="+
				audioSyncGroup);
		if(syncHandler==null) return;
		if(syncHandler instanceof AudioProcHandler) {
			AudioProcHandler entry=(AudioProcHandler)syncHandler;
			try {
				if(scratchRecorderIsNew) {
					TimecodeModel timecodeModel=scratchRecorderModel;
				}
			}catch(Exception E) {
				logger.log(Level.SEVERE,E.getMessage(),E);
			}
			return;
		}
	}
	@Override//CommonLineFeature
	protected void prepareSyncHandler(SyncHandler syncHandler,WaxLabMidiInputPort midiInputPort,
			long STARTLINEOFS,long STARTSTUDIOMICROS,long STARTMASTERMICROS){
		if(logger.isLoggable(Level.INFO)) logger.info("prepareSyncHandler: "+syncHandler+", lineOfs="+STARTLINEOFS+", midiInputPort="+
				midiInputPort);
		throw new UnsupportedOperationException("TODO prepareSyncHandler: "+syncHandler+", lineOfs="+STARTLINEOFS+
				", midiInputPort="+midiInputPort);
	}
	/**
	 * Does nothing for MIDI output ports.
	 */
	@Override//CommonLineFeature
	protected void prepareSyncHandler(SyncHandler syncHandler,WaxLabMidiOutputPort midiOutputPort,
			long STARTLINEOFS,long STARTSTUDIOMICROS,long STARTMASTERMICROS){}
	/**
	 * Requires a stereo source and the line's named timecode format, and creates a new audio file
	 * and cached model for formats with an audio decoder; it returns null when the file or the
	 * cached model cannot be created.
	 */
	protected AudioProcessor createWaxLabTimecodeRecorder(double startTime,String timestampString,SampleBuffer source)
	throws AudioException{
		//
		WaxLab waxLab=getMediator().getWaxLab();
		final TimecodeLine tcLine=timecodeLine;
		final TimecodeLineConfig lineConfig=tcLine.getTimecodeLineConfig();
		WaxLabPreferences waxLabPreferences=getMediator().getWaxLabPreferences();
		LockFactory lockFactory=getMediator().getLockFactory();
		ThreadPool writerThreadPool=getMediator().getWriterThreadPool();

		final int channels=source.getChannels();
		// Timecode decoding takes exactly two channels; any other count aborts with an
		// AudioException, which mediateFeature logs.
		if(channels!=2) throw new AudioException("Invalid number of timecode audio channels: "+channels+" != 2 (stereo)");
		//
		String timecode=lineConfig.getTimecodeFormatName();
		// Mapped modes of zero or below are raised to 1: a mapped 0 or -1 becomes 1, while 3 stays
		// 3.
		int scratchMode=AbstractScratchModeControl.getTimecodeDecoderMode(lineConfig.getScratchMode());
		if(scratchMode<0 || scratchMode==0) {
			scratchMode=1;
		}
		//
		try {TimecodeFormat timecodeFormat=waxLab.getTimecodeFormat(timecode);
			// A format name with no registered format aborts with an AudioException.
			if(timecodeFormat==null) {
				throw new AudioException("Timecode format not found: "+timecode);
			}
			// The audio decoder is checked first, so a format that supports both audio and MIDI
			// decoding takes this branch.
			if(timecodeFormat.isAudioDecoderSupported()) {
				float frameRate=source.getFrameRate();
				int recSampleType=1;
				AudioFormat targetFormat=createAudioFormat(channels,frameRate,recSampleType);
				//
				final String fileNamePrefix=buildFileNamePrefix(waxLab,tcLine,timestampString);
				if(logger.isLoggable(Level.FINER)) {
					logger.finer("createTimecodeLineRecorder: format="+targetFormat);
				}
				AudioFile targetAudioFile=waxLab.createNewAudioFile(fileNamePrefix,targetFormat);
				// Without a file there is no recorder: null is returned, and mediateFeature then
				// inserts no handlers.
				if(targetAudioFile==null) return null;
				CachedAudioModel targetCachedAudioModel=waxLab.createCachedAudioModel(targetAudioFile);
				if(targetCachedAudioModel!=null) {
					AudioModel targetAudioModel;
					SampleModel targetSampleModel;
					long realCursorSamplePos=0L;
					boolean targetAudioModelClosed=true;
					boolean batchMode=getMediator().isBatchMode();
					// Batch mode writes straight into the cached model; otherwise a RealAudioModel
					// buffers the writes through a pool of fixed-size buffers and the writer
					// thread pool.
					if(batchMode) {
						targetAudioModel=targetCachedAudioModel;
						targetSampleModel=targetCachedAudioModel;
						DefaultSampleCursor cursor=new DefaultSampleCursor(targetCachedAudioModel,realCursorSamplePos);
					}else {
						int bufferCount=waxLabPreferences.getTimecodeRecorderBufferCount();
						// The size is in samples across all channels, with the frame count
						// truncated: 100 ms at 44100 Hz gives 4410 frames, so 8820 samples for
						// stereo.
						final int bufferSize=channels*((int)
								(((double)(waxLabPreferences.getTimecodeRecorderBufferMillis())
										*frameRate)/1000.0));
						boolean fair=waxLabPreferences.isTimecodeRecorderBufferFair();
						// The buffer count comes straight from the preferences; a count of zero
						// gives an empty pool.
						SampleBuffer[] bufferList=new SampleBuffer[bufferCount];
						//buffers follow the sample type of the source
						for(int i=0;i<bufferCount;i++){
							// Only float sources get float buffers; every other source type gets
							// double buffers.
							if(source instanceof FloatArraySampleBuffer){
								bufferList[i]=new FloatArraySampleBuffer(channels,bufferSize,frameRate,new float[bufferSize]);
							}else{
								bufferList[i]=new DoubleArraySampleBuffer(channels,bufferSize,frameRate,new double[bufferSize]);
							}
						}
						try {
							boolean virtualRealCursorEnabled=false;
							boolean closeBufferedModel=false;
							// The fairness preference decides whether the lock shared with the
							// writer threads is fair.
							ReadWriteLock fairLock=lockFactory.createReadWriteLock(fair);
							// The cached model is passed for both model arguments, starting at
							// sample 0, with the virtual cursor off and without closing the
							// buffered model.
							RealAudioModel realAudioModel=new RealAudioModel(
									targetCachedAudioModel,targetCachedAudioModel,
									realCursorSamplePos,virtualRealCursorEnabled,closeBufferedModel,
									bufferCount,bufferSize,bufferList,fairLock,writerThreadPool);
							targetAudioModel=realAudioModel;
							targetSampleModel=realAudioModel;
							// The real-time cursor opens at sample 0, the same start the batch
							// cursor uses.
							realAudioModel.openRealtimeCursor(realCursorSamplePos);
							targetAudioModelClosed=true;
						}catch(IOException IOE){
							throw new AudioException(IOE);
						}catch(InterruptedException IE){
							throw new AudioException(IE);
						}
					}
					//
					int maxBufferFrames=source.getSamples()/channels;
					//
					if(logger.isLoggable(Level.FINE)) {
						logger.fine("Creating timecode decoder: format="+timecodeFormat+", frameRate="+
								frameRate+", maxBufferFrames="+maxBufferFrames+", scratchMode="+scratchMode);
					}
					throw new UnsupportedOperationException("OLD");
				}
				return null;
			}else if(timecodeFormat.isMidiDecoderSupported()) {
				logger.warning("TODO MIDI-Timecode support: timecodeFormat="+timecodeFormat);
				throw new UnsupportedOperationException("TODO MIDI-Timecode support: timecodeFormat="+timecodeFormat);
			}
			throw new UnsupportedOperationException("TimecodeFormat is not supported: "+timecodeFormat);
		}catch(IOException IOE) {
			// An IOException from the format lookup or from file creation is rethrown as an
			// AudioException.
			throw new AudioException(IOE);
		}
	}
	/**
	 * Only logs the handler as a warning; nothing is removed from audioProcessors.
	 */
	@Override//CommonLineFeature
	protected void releaseSyncHandler(SyncHandler syncHandler) {
		logger.warning("TODO releaseSyncHandler: "+syncHandler);
	}
	
}
