package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.waxlab.LineFeature;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of {@link SyncFeature}.
 */
public class SyncFeatureImpl implements SyncFeature {

	// class logger
	//
	
	private static final Logger logger = Platform.getLogger( SyncFeatureImpl.class );

	// feature and data
	//
	
	/**
	 * Line feature associated with this sync feature.
	 */
	final AbstractLineFeature lineFeature;
	
	/**
	 * Start line offset for mediation.
	 */
	protected long startLineOfs;

	// handler list and set
	//
	
	/**
	 * List of handlers to proc.
	 */
	protected List handlerList;

	/**
	 * Set of handlers to proc.
	 */
	protected Set handlerSet;

	/**
	 * List of handlers queued for insertion.
	 */
	protected List handlersToInsertList;

	/**
	 * Set of handlers queued for insertion.
	 */
	protected Set handlersToInsertSet;

	/**
	 * List of handlers queued for removal.
	 */
	protected List handlersToRemoveList;

	/**
	 * Set of handlers queued for removal.
	 */
	protected Set handlersToRemoveSet;
	
	// public interface
	//
	
	/**
	 * Creates a new sync feature.
	 * @param lineFeature line feature this sync feature is a part of
	 */
	public SyncFeatureImpl( AbstractLineFeature lineFeature ) {
		// All six collections are created up front. The list and set of each pair are updated
		// together by the methods below: the list keeps insertion order and the set serves
		// membership tests.
		this.lineFeature = lineFeature;
		// create basic handler set
		this.handlerList = new ArrayList();
		this.handlerSet = new HashSet();
		// create queued handler set
		this.handlersToInsertList = new ArrayList();
		this.handlersToInsertSet = new HashSet();
		this.handlersToRemoveList = new ArrayList();
		this.handlersToRemoveSet = new HashSet();
	} 
	
	/**
	 * @see SyncFeature#getLineFeature()
	 */
	public final LineFeature getLineFeature() {
		return lineFeature;
	}
	
	/**
	 * Returns the line feature associated with this sync feature.
	 * @return the line feature associated with this sync feature.
	 */
	public final AbstractLineFeature getAbstractLineFeature() {
		return lineFeature;
	}
	
	/**
	 * @see SyncFeature#getStartLineOfs()
	 */
	public long getStartLineOfs() {
		return startLineOfs;
	}
	
	/**
	 * Sets the new start line offset for mediation.
	 * @param startLineOfs the new start line offset to use for mediation.
	 */
	public void setStartLineOfs(long startLineOfs) {
		this.startLineOfs = startLineOfs;
	}

	// factory methods
	//
	
	/**
	 * @see SyncFeature#createAudioProcHandler(Object, int, WaxLabAudioSyncGroup, AudioProcessor)
	 */
	public SyncHandler.AudioProcHandler createAudioProcHandler( Object infoObject, int priority, WaxLabAudioSyncGroup group, AudioProcessor proc ) {
		return new SyncHandler.AudioProcHandler( this, infoObject, priority, group, proc );
	} 

	/**
	 * @see SyncFeature#createAudioOutHandler(Object, int, WaxLabAudioSyncGroup, WaxLabAudioOutputPort[], SampleBuffer)
	 */
	public SyncHandler.AudioOutHandler createAudioOutHandler( Object infoObject, int priority, WaxLabAudioSyncGroup group, WaxLabAudioOutputPort[] ports, SampleBuffer source ) {
		return new SyncHandler.AudioOutHandler( this, infoObject, priority, group, ports, source );
	} 
	
	/**
	 * @see SyncFeature#createMidiProcHandler(Object, int, WaxLabMidiInputPort, MidiProcessor)
	 */
	public SyncHandler.MidiProcHandler createMidiProcHandler( Object infoObject, int priority, WaxLabMidiInputPort inputPort, MidiProcessor proc ) {
		return new SyncHandler.MidiProcHandler( this, infoObject, priority, inputPort, proc );
	} 

	/**
	 * @see SyncFeature#createMidiOutHandler(Object, int, WaxLabMidiOutputPort, MidiPlayer)
	 */
	public SyncHandler.MidiOutHandler createMidiOutHandler( Object infoObject, int priority, WaxLabMidiOutputPort outputPort, MidiPlayer player ) {
		return new SyncHandler.MidiOutHandler( this, infoObject, priority, outputPort, player );
	} 
	
	// insertion and removal
	//
	
	/**
	 * @see SyncFeature#insertSyncHandler(com.peltadex.waxlab.impl.SyncHandler)
	 */
	public synchronized void insertSyncHandler( SyncHandler syncHandler ) {
		// bail out if sync handler is invalid
		if ( syncHandler == null ) return;
		// check if sync handler is to be removed
		if ( handlersToRemoveSet.remove( syncHandler ) ) {
			// Inserting a handler that is queued for removal only cancels the removal. It is still
			// in handlerSet, so it must not also be queued for insertion.
			handlersToRemoveList.remove( syncHandler );
			return;
		}
		// bail out if sync handler is already queued for insertion
		if ( handlersToInsertSet.contains( syncHandler ) ) return;
		// bail out if sync handler is already used by mediator
		if ( handlerSet.contains( syncHandler ) ) return;
		// queue sync handler for insertion
		handlersToInsertList.add( syncHandler );
		// Reached only for a handler that is neither pending nor active, so the insert queue never
		// holds duplicates.
		handlersToInsertSet.add( syncHandler );
	} 
	
	/**
	 * @see com.peltadex.waxlab.impl.SyncFeature#removeSyncHandler(com.peltadex.waxlab.impl.SyncHandler)
	 */
	public synchronized void removeSyncHandler( SyncHandler syncHandler ) {
		// bail out if sync handler is invalid
		if ( syncHandler == null ) return;
		// check if sync handler is waiting for insertion
		if ( handlersToInsertSet.remove( syncHandler ) ) {
			// Removing a handler still queued for insertion cancels the insertion. It never
			// reached handlerSet, so there is nothing to queue for removal.
			handlersToInsertList.remove( syncHandler );
			return;
		}
		// bail out if sync handler is already queued for removal
		if ( handlersToRemoveSet.contains( syncHandler ) ) return;
		// bail out if sync handler is not used by mediator
		if ( !handlerSet.contains( syncHandler ) ) return;
		// queue sync handler for removal
		handlersToRemoveList.add( syncHandler );
		// Only active handlers not already pending removal get here. Inactive handlers are ignored
		// silently.
		handlersToRemoveSet.add( syncHandler );
	} 

	// protected methods for handling
	//
	
	/**
	 * Releases a sync handler.
	 * @param syncHandler sync handler to release.
	 */
	protected void releaseSyncHandler( SyncHandler syncHandler ) {
		try {
			// Failures of the line feature while releasing are logged at SEVERE and swallowed, so
			// they never propagate to the caller.
			lineFeature.releaseSyncHandler( syncHandler );
		} catch ( Throwable t ) {
			logger.log( Level.SEVERE, t.getMessage(), t );
		}
	}

}
