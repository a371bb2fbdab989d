package com.peltadex.waxlab.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.waxlab.LineFeature;

/**
 * Manages synchronization functionality for {@link LineFeature LineFeature}
 * in the WaxLab.
 * <p>
 * A sync feature creates audio/midi proc and out handlers and queues
 * {@linkplain #insertSyncHandler(SyncHandler) inserted} and
 * {@linkplain #removeSyncHandler(SyncHandler) removed} handlers.
 */
public interface SyncFeature {

	/**
	 * Returns the line feature associated with this sync feature.
	 * @return the line feature associated with this sync feature.
	 */
	public abstract LineFeature getLineFeature();

	/**
	 * Returns the start line offset to use for mediation.
	 * @return the start line offset to use for mediation.
	 */
	public abstract long getStartLineOfs();

	/**
	 * Creates a new audio proc handler.
	 * @param infoObject information object to assign to created proc handler
	 * @param priority priority of created proc handler
	 * @param group sync group of created proc handler 
	 * @param proc proc instance to assign to created proc handler
	 * @return a new sync handler instance.
	 */
	public abstract SyncHandler.AudioProcHandler createAudioProcHandler
	( Object infoObject, int priority, WaxLabAudioSyncGroup group, AudioProcessor proc );

	/**
	 * Creates a new audio out handler.
	 * @param infoObject information object to assign to created out handler
	 * @param priority priority of created out handler
	 * @param group sync group of created out handler
	 * @param ports output port(s) to assign to created out handler
	 * @param source source sample buffer to assign to created out handler 
	 * @return a new sync handler instance.
	 */
	public abstract SyncHandler.AudioOutHandler createAudioOutHandler
	( Object infoObject, int priority, WaxLabAudioSyncGroup group,
			WaxLabAudioOutputPort[] ports, SampleBuffer source );

	/**
	 * Creates a new midi proc handler.
	 * @param infoObject information object to assign to created proc handler
	 * @param priority priority of created proc handler
	 * @param inputPort midi input port to assign created proc handler to
	 * @param proc proc instance to assign to created proc handler
	 * @return a new sync handler instance.
	 */
	public abstract SyncHandler.MidiProcHandler createMidiProcHandler
	( Object infoObject, int priority, WaxLabMidiInputPort inputPort, MidiProcessor proc );	

	/**
	 * Creates a new midi out handler.
	 * @param infoObject information object to assign to created out handler
	 * @param priority priority of created out handler
	 * @param outputPort midi output port to assign created out handler to
	 * @param player player instance to assign to created out handler 
	 * @return a new sync handler instance.
	 */
	public abstract SyncHandler.MidiOutHandler createMidiOutHandler
	( Object infoObject, int priority, WaxLabMidiOutputPort outputPort,
			MidiPlayer player );	

	/**
	 * Queues a sync handler for insertion into this sync feature.
	 * @param syncHandler handler to insert.
	 */
	public abstract void insertSyncHandler( SyncHandler syncHandler );

	/**
	 * Queues a sync handler for removal from this sync feature.
	 * @param syncHandler handler to remove.
	 */
	public abstract void removeSyncHandler( SyncHandler syncHandler );

}
