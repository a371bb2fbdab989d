/*
 * Adds timecode playback to a timecode line. The chosen playback ports are validated and tied to
 * an audio sync group, and their buffers set the size of a play buffer that a timecode player
 * writes into. mediateFeature builds the processing chain by inserting sync handlers into the
 * given SyncFeature: an optional live feeder, then the player, then an output handler that moves
 * the play buffer to the ports. The player, ports and buffer are kept in fields, and
 * prepareSyncHandler reads the new-player flag that mediateFeature sets.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.sound.DummySampleModel;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.model.FaderModel;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.old.MergedFaderModelOLD;
import com.peltadex.model.impl.old.MergedTimecodeModelOLD;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.SyncHandler.AudioOutHandler;
import com.peltadex.waxlab.impl.SyncHandler.AudioProcHandler;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class FeatureZTimecodeOldPlayer extends CommonLineFeature{
	private static final Logger logger=Platform.getLogger(FeatureZTimecodeOldPlayer.class);
	public static final String NAME="TimecodeLinePlayer";
	public static final String TOOLTIP="Timecode Playback";
	/**
	 * mediateFeature passes a null PlayerInfo whenever it creates handlers.
	 */
	protected static class PlayerInfo {//for feature
		private boolean infoNew;
	}
	//
	private final DefaultTimecodeLine timecodeLine;
	/**
	 * The port selection, read and written only through the synchronized getter and setter, so it
	 * is guarded by this object's monitor; it is null until set.
	 */
	private WaxLabPortInfo[] playbackPorts;
	/**
	 * Holds the processors that mediateFeature registers (the player and any live feeder);
	 * additions lock the set itself.
	 */
	private Set audioProcessors;
	/**
	 * Set to true by mediateFeature just before it creates a player, and checked by the audio
	 * prepareSyncHandler.
	 */
	private boolean scratchPlayerIsNew;//update detector
	/**
	 * Player, ports and output buffer as left by the last mediateFeature run that finished without
	 * an exception.
	 */
	private AudioProcessor scratchPlayer;
	private WaxLabAudioOutputPort[] scratchPlayerPorts;
	private SampleBuffer scratchPlayerOutput;
	private AudioProcHandler scratchPlayHandler;
	private AudioOutHandler scratchOutHandler;
	//
	public FeatureZTimecodeOldPlayer(DefaultTimecodeLine timecodeLine){
		super(timecodeLine,NAME);
		this.timecodeLine=timecodeLine;
		audioProcessors=new HashSet();
	}

	protected Icon createDisabledIcon16(){
		return Tools.getIcon(getClass(),"/com/peltadex/waxlab/impl/icons/feature_play_disabled_icon16.png");}
	protected Icon createEnabledIcon16(){
		return Tools.getIcon(getClass(),"/com/peltadex/waxlab/impl/icons/feature_play_enabled_icon16.png");}
	protected Icon createActiveIcon16(){
		return Tools.getIcon(getClass(),"/com/peltadex/waxlab/impl/icons/feature_play_active_icon16.png");}
	//
	public final DefaultTimecodeLine getTimecodeLine() {return timecodeLine;}
	//FEATURE SPEC
	public synchronized WaxLabPortInfo[] getPlaybackPorts(){
		return playbackPorts;
	}
	public synchronized void setPlaybackPorts(WaxLabPortInfo[] playbackPorts){
		// An unchanged selection returns early, so invalidate runs only when the ports really
		// differ.
		if(equalsPortArray(this.playbackPorts,playbackPorts)) return;//match check
		this.playbackPorts=playbackPorts;
		invalidate();
	}
	//SYNC HANDLER
	@Override//CommonLineFeature
	protected void mediateFeature(SyncFeature syncFeature) {
		final SyncMediator mediator=getMediator();
		if(mediator==null) return;//nothing to do.. destroyed
		try {
			//
			WaxLabAudioOutputPort[] playPorts=validateAudioOutputPorts(-1,getPlaybackPorts());
			WaxLabAudioSyncGroup audioSyncGroup=validateAudioSyncGroup(playPorts);
			
			// Without a sync group nothing can be clocked, so the ports are dropped and no player
			// is built.
			if(audioSyncGroup==null) {
				playPorts=null;
			}
			//
			final int playPortCount=(playPorts==null? 0 : playPorts.length);
			final long startLineOfs=syncFeature.getStartLineOfs();
			//
			if(audioSyncGroup!=null) {
				timecodeLine.setAudioSyncGroup(audioSyncGroup);
			}
			//
			AudioProcessor scratchLinePlayer=scratchPlayer;
			if(scratchLinePlayer!=null) throw new UnsupportedOperationException("TODO");
			SampleBuffer output=null;
			// Building needs at least one validated port; with zero ports the fields below are set
			// to a null player and a null output.
			if(scratchLinePlayer==null && playPortCount>0) {
				int channels;
				int frames;
				float frameRate;
				// A single port supplies every channel, so its sample count spans all channels: a
				// stereo buffer of 1024 samples gives 2 channels and 512 frames.
				if(playPortCount==1) {
					final WaxLabAudioOutputPort port=playPorts[0];
					SampleBuffer sb=port.getBuffer();
					channels=sb.getChannels();
					frames=(sb.getSamples()/channels);
					frameRate=sb.getFrameRate();
				}else {
					final SampleBuffer[] outputs=new SampleBuffer[playPortCount];
					for(int i=0;i<playPortCount;i++) outputs[i]=playPorts[i].getBuffer();
					channels=outputs.length;
					SampleBuffer sb=outputs[0];
					frames=sb.getSamples();
					frameRate=sb.getFrameRate();
				}
				// The sync group creates the buffer that the player writes into and that the
				// output handler reads from.
				output=audioSyncGroup.createPlayBuffer(channels,frames,frameRate);
				SampleModel audioModel=new DummySampleModel(channels,frameRate);
				MediaEntry mediaEntry=null;
				PlayerInfo info=null;
				// Set before creation so that prepareSyncHandler sees the handlers inserted below
				// as new.
				scratchPlayerIsNew=true;
				final double startTimePos=0.0;
				scratchLinePlayer=createWaxLabTimecodePlayer(startTimePos,output,audioModel,mediaEntry);
				if(scratchLinePlayer!=null) {
					if(audioModel instanceof WaxLabLiveFeeder) {
						//live feeders are processed as audio processors of their own
						final AudioProcessor feeder=(WaxLabLiveFeeder)audioModel;
						synchronized(audioProcessors) {
							audioProcessors.add(feeder);
						}
						// The feeder handler uses the literal priority 700 instead of one of the
						// SyncHandler constants.
						final AudioProcHandler audioFeedHandler=syncFeature
								.createAudioProcHandler(info,700,audioSyncGroup,feeder);
						syncFeature.insertSyncHandler(audioFeedHandler);
					}
					synchronized(audioProcessors) {
						audioProcessors.add(scratchLinePlayer);
					}
					// The player handler is inserted before the output handler, and both share the
					// same sync group.
					final AudioProcHandler audioProcHandler=syncFeature
							.createAudioProcHandler(info,SyncHandler.PRIORITY_PLAYBACK,audioSyncGroup,scratchLinePlayer);
					syncFeature.insertSyncHandler(audioProcHandler);
					//
					final AudioOutHandler audioOutHandler=syncFeature
							.createAudioOutHandler(null,SyncHandler.PRIORITY_OUTPUT,audioSyncGroup,playPorts,output);
					syncFeature.insertSyncHandler(audioOutHandler);
				}
			}
			// Reached only without an exception; a failure above leaves the previous player, ports
			// and buffer unchanged.
			scratchPlayer=scratchLinePlayer;
			scratchPlayerPorts=playPorts;
			scratchPlayerOutput=output;
		}catch(Exception E) {
			logger.log(Level.SEVERE,E.getMessage(),E);
		}
	}
	/**
	 * Logs every call at INFO, returns at once for a null handler and ignores handlers that are
	 * not audio-processor handlers; errors inside are logged.
	 */
	@Override//CommonLineFeature
	protected void prepareSyncHandler(final SyncHandler syncHandler,WaxLabAudioSyncGroup audioSyncGroup,
			long STARTLINEOFS,long STARTSTUDIOMICROS,long STARTMASTERMICROS){
		if(logger.isLoggable(Level.INFO)) logger.info("prepareSyncHandler: "+syncHandler+", lineOfs="+STARTLINEOFS+", audioSyncGroup="+
				audioSyncGroup);
		if(syncHandler==null) return;
		if(syncHandler instanceof AudioProcHandler) {
			AudioProcHandler entry=(AudioProcHandler)syncHandler;
			try {
				if(scratchPlayerIsNew) throw new UnsupportedOperationException("TODO prepareSyncHandler: "+syncHandler+
						", lineOfs="+STARTLINEOFS);
			}catch(Exception E) {
				logger.log(Level.SEVERE,E.getMessage(),E);
			}
			return;
		}
	}
	/**
	 * Does nothing for MIDI input ports.
	 */
	@Override//CommonLineFeature
	protected void prepareSyncHandler(final SyncHandler syncHandler,WaxLabMidiInputPort midiInputPort,
			long STARTLINEOFS,long STARTSTUDIOMICROS,long STARTMASTERMICROS) {
	}
	/**
	 * Does nothing for MIDI output ports.
	 */
	@Override//CommonLineFeature
	protected void prepareSyncHandler(final SyncHandler syncHandler,final WaxLabMidiOutputPort midiOutputPort,
			long STARTLINEOFS,long STARTSTUDIOMICROS,long STARTMASTERMICROS) {
	}
	/**
	 * Returns null when the line has no config, when neither playback nor scratching is enabled,
	 * or when the audio model is null.
	 */
	protected AudioProcessor createWaxLabTimecodePlayer(double startTime,SampleBuffer target,SampleModel audioModel,
			MediaEntry MEDIA_ENTRY)throws AudioException {
		getMediator().getWaxLab();
		final DefaultTimecodeLine tcLine=timecodeLine;
		final TimecodeLineConfig config=tcLine.getTimecodeLineConfig();
		if(config==null) return null;
		if(!(config.isPlaybackEnabled() || config.isScratchingEnabled())) return null;
		final float frameRate=target.getFrameRate();
		//
		if(audioModel==null) return null;
		TimecodeModel[] tcModels=null;
		throw new UnsupportedOperationException("TODO");
	}
	/**
	 * Combines the given fader models into one merged model at the caller's frame rate.
	 */
	protected FaderModel mergeFaderModels(FaderModel[] faderModels,float frameRate)throws AudioException {
		MergedFaderModelOLD mfm=new MergedFaderModelOLD(frameRate);
		mfm.addFaderModels(faderModels);
		return mfm;
	}
	/**
	 * Combines the given timecode models into one merged model at the caller's frame rate.
	 */
	protected TimecodeModel mergeTimecodeModels(TimecodeModel[] tcModels,float frameRate)throws AudioException {
		MergedTimecodeModelOLD mtm=new MergedTimecodeModelOLD(frameRate);
		mtm.addTimecodeModels(tcModels);
		return mtm;
	}
	/**
	 * Only logs the handler as a warning; nothing is removed from audioProcessors.
	 */
	@Override
	protected void releaseSyncHandler(final SyncHandler syncHandler) {
		logger.warning("TODO releaseSyncHandler: "+syncHandler);
	}
	
}
