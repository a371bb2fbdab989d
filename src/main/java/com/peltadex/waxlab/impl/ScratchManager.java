package com.peltadex.waxlab.impl;

import com.dravivik.util.Resource;
import com.peltadex.fader.FaderConfig;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.WaxLabPortInfo;

/**
 * Manages {@link AbstractScratchLine scratches} in the WaxLab.
 * 
 */
public abstract class ScratchManager {

	/**
	 * Backreference to scratch line.
	 */	
	protected final AbstractScratchLine scratchLine;

	/**
	 * Constructor.
	 * @param scratchLine
	 */
	protected ScratchManager(AbstractScratchLine scratchLine) {
		// The scratch line is fixed for the lifetime of this manager. The reference is stored as
		// given and is not checked for null.
		this.scratchLine = scratchLine;
	}
	
	// backreference
	//
	/**
	 * Returns the associated scratch line.
	 * @return the associated scratch line.
	 */
	public final AbstractScratchLine getScratchLine() {
		return scratchLine;
	}

	// fields for audio sources
	//
	
	/**
	 * Audio frame type connected to this scratch, if any.
	 */
	protected int audioFrameType;

	/**
	 * Indicates if the audio fader is enabled.
	 */
	protected boolean audioFaderEnabled;

	/**
	 * Indicates if the pre-fader is enabled.
	 */
	protected boolean audioPreFaderEnabled;

	/**
	 * Indicates if the post-fader is enabled.
	 */
	protected boolean audioPostFaderEnabled;

	/**
	 * Audio output ports connected to pre-fader of this scratch.
	 */
	protected WaxLabPortInfo[] audioPreFaderPorts;

	/**
	 * Audio output ports connected to post-fader of this scratch.
	 */
	protected WaxLabPortInfo[] audioPostFaderPorts;

	/**
	 * Audio output ports connected to live feed of this scratch.
	 */
	protected WaxLabPortInfo[] audioLiveFeedPorts;	

	/**
	 * Audio output ports connected to timecode input processor of this scratch.
	 */
	protected WaxLabPortInfo[] audioTimecodePorts;
	
	// fields for midi sources
	// 
	
	/**
	 * Midi input port of this scratch, if any.
	 */
	protected WaxLabPortInfo midiInputPort;

	/**
	 * Midi output port of this scratch, if any.
	 */
	protected WaxLabPortInfo midiOutputPort;

	/**
	 * Midi line used to store fader values in midi clip.
	 */
	protected MidiLine faderMidiLine;

	/**
	 * Midi timecode port of this scratch, if any.
	 */
	protected WaxLabPortInfo midiTimecodePort;
	
	/**
	 * Timecode format used by this scratch.
	 */
	protected TimecodeFormat timecodeFormat;

	/**
	 * Indicates if batch mode is active for this scratch.
	 */
	protected boolean batchMode;
	
	/**
	 * Resource to load data from when such is required.
	 */
	protected Resource scratchResource;

	/**
	 * Indicates if this scratch is to be used as live feed.
	 */	
	protected boolean liveFeed;
	
	// references to feature and data
	//
	
	/**
	 * Line feature of this scratch.
	 */
	protected AbstractLineFeature lineFeature;

	// audio stuff
	// 
	
	/**
	 * Sets the volume of the pre-fader.
	 * @param volume the new volume for the pre-fader.
	 */
	protected abstract void setPreFaderVolume(double volume);

	/**
	 * Sets the volume of the post-fader.
	 * @param volume the new volume for the post-fader.
	 */
	protected abstract void setPostFaderVolume(double volume);

	/**
	 * Sets the fade configuration array for the fader.
	 * @param configs the new fade configuration array
	 */
	protected abstract void setFaderConfigArray(FaderConfig[] configs);	
	
	/**
	 * Returns the audio frame type.
	 * @return the audio frame type.
	 */
	protected synchronized int getAudioFrameType() {
		// Synchronized like the matching setter, so a reader on another thread sees the last value
		// written under this monitor.
		return audioFrameType;
	}

	/**
	 * Sets the audio frame type.
	 * @param audioFrameType the new audio frame type.
	 */
	protected synchronized void setAudioFrameType(
			int audioFrameType) {
		// Every connection setter follows the same pattern. It returns early when the value does
		// not change, so repeating a value never invalidates. Otherwise it stores the value and
		// invalidates the line feature if one is attached. A change made while no line feature is
		// set is only stored and triggers nothing later.
		if (this.audioFrameType == audioFrameType) return;
		this.audioFrameType = audioFrameType;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Indicates if the audio fader is enabled.
	 * @return true, if the audio fader is enabled, false otherwise
	 */
	protected synchronized boolean isAudioFaderEnabled() {
		return audioFaderEnabled;
	}

	/**
	 * Enables or disables the audio fader.
	 * @param audioFaderEnabled indicates if the audio fader should be enabled.
	 */
	protected synchronized void setAudioFaderEnabled(
			boolean audioFaderEnabled) {
		// Unchanged flag: return before invalidating.
		if (this.audioFaderEnabled == audioFaderEnabled) return;
		this.audioFaderEnabled = audioFaderEnabled;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Indicates if the pre-fader is enabled.
	 * @return true, if the pre-fader is enabled, false otherwise
	 */
	protected synchronized boolean isAudioPreFaderEnabled() {
		return audioPreFaderEnabled;
	}

	/**
	 * Enables or disables the pre-fader.
	 * @param audioPreFaderEnabled indicates if the pre-fader should be enabled.
	 */
	protected synchronized void setAudioPreFaderEnabled(
			boolean audioPreFaderEnabled) {
		// Same early return as the other flags, so toggling to the current state costs nothing.
		if (this.audioPreFaderEnabled == audioPreFaderEnabled) return;
		this.audioPreFaderEnabled = audioPreFaderEnabled;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Indicates if the post-fader is enabled.
	 * @return true, if the post-fader is enabled, false otherwise
	 */
	protected synchronized boolean isAudioPostFaderEnabled() {
		return audioPostFaderEnabled;
	}

	/**
	 * Enables or disables the post-fader.
	 * @param audioPostFaderEnabled indicates if the post-fader should be enabled.
	 */
	protected synchronized void setAudioPostFaderEnabled(
			boolean audioPostFaderEnabled) {
		// Same early return as the other flags.
		if (this.audioPostFaderEnabled == audioPostFaderEnabled) return;
		this.audioPostFaderEnabled = audioPostFaderEnabled;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Returns the set of ports a scratch is connected to for its post-fader signal.
	 * @return the set of ports a scratch is connected to for its post-fader signal.
	 */	
	protected synchronized WaxLabPortInfo[] getAudioPostFaderPorts() {
		return audioPostFaderPorts;
	}	
	
	/**
	 * Sets the set of ports a scratch is connected to for its post-fader signal.
	 * @param audioPostFaderPorts port set to connect post-fader signal to.
	 */		
	protected synchronized void setAudioPostFaderPorts( WaxLabPortInfo[] audioPostFaderPorts ) {
		// Port arrays are compared by content through CommonLineFeature.equalsPortArray, not by
		// reference. A new array holding the same ports therefore does not invalidate. The array
		// itself is stored as given, so changing its elements afterwards bypasses this check and
		// triggers no invalidation.
		if ( CommonLineFeature.equalsPortArray( this.audioPostFaderPorts, audioPostFaderPorts ) ) return;
		this.audioPostFaderPorts = audioPostFaderPorts;
		if (lineFeature != null)  lineFeature.invalidate();
	}	

	/**
	 * Returns the set of ports a scratch is connected to for its pre-fader signal.
	 * @return the set of ports a scratch is connected to for its pre-fader signal.
	 */	
	protected synchronized WaxLabPortInfo[] getAudioPreFaderPorts() {
		return audioPreFaderPorts;
	}	

	/**
	 * Sets the set of ports a scratch is connected to for its pre-fader signal.
	 * @param audioPreFaderPorts port set to connect pre-fader signal to.
	 */	
	protected synchronized void setAudioPreFaderPorts( WaxLabPortInfo[] audioPreFaderPorts ) {
		// Same content comparison as for the post-fader ports.
		if ( CommonLineFeature.equalsPortArray( this.audioPreFaderPorts, audioPreFaderPorts ) ) return;
		this.audioPreFaderPorts = audioPreFaderPorts;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Returns the set of ports a scratch is connected to for its timecode signal.
	 * @return the set of ports a scratch is connected to for its timecode signal.
	 */	
	protected synchronized WaxLabPortInfo[] getAudioTimecodePorts() {
		return audioTimecodePorts;
	}

	/**
	 * Sets the set of ports a scratch is connected to for its timecode signal.
	 * @param audioTimecodePorts port set to connect timecode signal to.
	 */
	protected synchronized void setAudioTimecodePorts( WaxLabPortInfo[] audioTimecodePorts ) {
		// Same content comparison as for the post-fader ports.
		if ( CommonLineFeature.equalsPortArray( this.audioTimecodePorts, audioTimecodePorts ) ) return;
		this.audioTimecodePorts = audioTimecodePorts;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Returns the set of ports a scratch is connected to for its live feed signal.
	 * @return the set of ports a scratch is connected to for its live feed signal.
	 */	
	protected synchronized WaxLabPortInfo[] getAudioLiveFeedPorts() {
		return audioLiveFeedPorts;
	}

	/**
	 * Sets the set of ports a scratch is connected to for its live feed signal.
	 * @param audioLiveFeedPorts port set to connect live feed signal to.
	 */
	protected synchronized void setAudioLiveFeedPorts( WaxLabPortInfo[] audioLiveFeedPorts ) {
		// Same content comparison as for the post-fader ports.
		if ( CommonLineFeature.equalsPortArray( this.audioLiveFeedPorts, audioLiveFeedPorts ) ) return;
		this.audioLiveFeedPorts = audioLiveFeedPorts;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	// midi stuff
	//

	/**
	 * Returns the midi input port which steers this scratch.
	 * @return midi input port which steers this scratch.
	 */
	protected synchronized WaxLabPortInfo getMidiInputPort() {
		return midiInputPort;
	}

	/**
	 * Sets the midi input port which steers this scratch.
	 * @param midiInputPort midi input port to set.
	 */
	protected synchronized void setMidiInputPort( WaxLabPortInfo midiInputPort ) {
		// Midi ports are compared by identity, unlike the port arrays. An equal but distinct port
		// object counts as a change and invalidates the line feature.
		if (this.midiInputPort == midiInputPort) return;
		this.midiInputPort = midiInputPort;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Returns the midi output port of this scratch.
	 * @return midi output port of this scratch.
	 */
	protected synchronized WaxLabPortInfo getMidiOutputPort() {
		return midiOutputPort;
	}

	/**
	 * Sets the midi output port of this scratch.
	 * @param midiOutputPort midi output port to set.
	 */
	protected synchronized void setMidiOutputPort( WaxLabPortInfo midiOutputPort ) {
		if (this.midiOutputPort == midiOutputPort) return;
		this.midiOutputPort = midiOutputPort;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Returns the midi line used to store fader values in midi clip.
	 * @return midi line used to store fader values.
	 */
	protected synchronized MidiLine getFaderMidiLine() {
		return faderMidiLine;
	}

	/**
	 * Sets the midi line used to store fader values in midi clip.
	 * @param faderMidiLine the new midi line used to store fader values
	 */
	protected synchronized void setFaderMidiLine( MidiLine faderMidiLine ) {
		// Identity comparison: a distinct MidiLine instance counts as a change even if it holds
		// the same data.
		if (this.faderMidiLine == faderMidiLine) return;
		this.faderMidiLine = faderMidiLine;
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Returns the midi timecode port connected to this scratch, if any.
	 * @return the midi timecode port connected to this scratch, if any.
	 */
	protected synchronized WaxLabPortInfo getMidiTimecodePort() {
		return midiTimecodePort;
	}

	/**
	 * Sets the midi timecode port connected to this scratch.
	 * @param midiTimecodePort the midi port to connect this scratch to.
	 */
	protected synchronized void setMidiTimecodePort(
			WaxLabPortInfo midiTimecodePort) {
		if (this.midiTimecodePort == midiTimecodePort) return;
		this.midiTimecodePort = midiTimecodePort; 
		if (lineFeature != null)  lineFeature.invalidate();
	}

	/**
	 * Returns the timecode format of this scratch. 
	 * @return the timecode format of this scratch.
	 */
	protected synchronized TimecodeFormat getTimecodeFormat() {
		return timecodeFormat;
	}
	
	/**
	 * Sets the timecode format of this scratch. 
	 * @param timecodeFormat the timecode format to set.
	 */
	protected synchronized void setTimecodeFormat( TimecodeFormat timecodeFormat ) {
		// Identity comparison of the format; the same instance returns without invalidating.
		if ( this.timecodeFormat == timecodeFormat ) return;
		this.timecodeFormat = timecodeFormat;
		if (lineFeature != null)  lineFeature.invalidate();
	}
	
	/**
	 * Indicates if batch mode is active for this scratch.
	 * @return true, if batch mode is active for this scratch, false otherwise.
	 */
	protected boolean isBatchMode() {
		// The batch mode, scratch resource and line feature accessors are not synchronized and
		// never invalidate the line feature. This class triggers no rebuild when they change.
		return batchMode;
	}

	/**
	 * Sets the batch mode for this scratch.
	 * @param batchMode indicates if batch mode is to be activated for this scratch.
	 */
	protected void setBatchMode(boolean batchMode) {
		// No change check and no invalidation here, unlike the connection setters.
		this.batchMode = batchMode;
	}

	/**
	 * Returns the resource to load data from when such is required.
	 * @return the resource to load data from.
	 */
	protected Resource getScratchResource() {
		return scratchResource;
	}

	/**
	 * Sets the resource to load data from when such is required.
	 * @param scratchResource the new scratch resource to set.
	 */
	protected void setScratchResource(Resource scratchResource) {
		this.scratchResource = scratchResource;
	}

	/**
	 * Indicates if this scratch is to be used as live feed.
	 * @see #setLiveFeed(boolean)
	 * @return true, if this scratch is to be used as live feed, false otherwise.
	 */
	protected synchronized boolean isLiveFeed() {
		return liveFeed;
	}

	/**
	 * Determines if this scratch is to be used as live feed.
	 * @see #isLiveFeed()
	 * @param liveFeed indicates if this scratch is to be used as live feed.
	 */
	protected synchronized void setLiveFeed(boolean liveFeed) {
		// bail out if live feed flag does not change
		if ( this.liveFeed == liveFeed ) return;
		// set new live feed flag value
		this.liveFeed = liveFeed;
		// invalidate line feature
		if (lineFeature != null)  lineFeature.invalidate();
	}

	// references to feature and data
	//
	
	/**
	 * Returns the line feature of this scratch.
	 * @return the line feature of this scratch.
	 */
	protected AbstractLineFeature getLineFeature() {
		return lineFeature;
	}

	/**
	 * Sets the new line feature of this scratch.
	 * @param lineFeature the new line feature to set.
	 */
	protected void setLineFeature(AbstractLineFeature lineFeature) {
		// Replacing the line feature invalidates neither the old nor the new one. Setters called
		// before this assignment only stored their values, and the new feature is not told about
		// them here.
		this.lineFeature = lineFeature;
	}

	// sync stuff
	//
	
	/**
	 * Mediates this scratch's feature for the specified time and playback state.
	 * @param mediator
	 * @param time
	 * @param playing
	 * @param paused
	 * @param stretching
	 */
	protected abstract void mediateFeature
	( SyncMediator mediator, long time, boolean playing, boolean paused, boolean stretching );  

	/**
	 * Prepares a sync handler for audio handling.
	 * @see SyncFeatureImpl#releaseSyncHandler(SyncHandler)
	 * @param syncHandler sync handler to prepare.
	 * @param group the synchronization group assigned to the sync handler.
	 * @param nanoTime absolute synctime
	 * @param timeOfs synctime offset
	 * @param timeOfsCheck synctime offset to check against
	 */
	protected abstract void prepareSyncHandler
	( SyncHandler syncHandler, WaxLabAudioSyncGroup group,
			long nanoTime, long timeOfs, long timeOfsCheck );
	
	/**
	 * Prepares a sync handler for midi input handling.
	 * @see SyncFeatureImpl#releaseSyncHandler(SyncHandler)
	 * @param syncHandler input port sync handler to prepare.
	 * @param inputPort the input port adapter instance assigned to the sync handler.
	 * @param nanoTime absolute synctime
	 * @param timeOfs synctime offset
	 * @param timeOfsCheck synctime offset to check against
	 */
	protected abstract void prepareSyncHandler
	( SyncHandler syncHandler, WaxLabMidiInputPort inputPort,
			long nanoTime, long timeOfs, long timeOfsCheck );

	/**
	 * Prepares a sync handler for midi output handling.
	 * @see SyncFeatureImpl#releaseSyncHandler(SyncHandler)
	 * @param syncHandler output port sync handler to prepare.
	 * @param outputPort the output port adapter instance assigned to the sync handler.
	 * @param nanoTime absolute synctime
	 * @param timeOfs synctime offset
	 * @param timeOfsCheck synctime offset to check against
	 */
	protected abstract void prepareSyncHandler
	( SyncHandler syncHandler, WaxLabMidiOutputPort outputPort,
			long nanoTime, long timeOfs, long timeOfsCheck );
	
	/**
	 * Releases a sync handler.
	 * @param syncHandler sync handler to release.
	 */
	protected abstract void releaseSyncHandler( SyncHandler syncHandler );

}
