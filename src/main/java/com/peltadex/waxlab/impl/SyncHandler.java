package com.peltadex.waxlab.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.midi.MidiProcessor;

/**
 * Specific handler of functionality in a {@link SyncFeature SyncFeature}.
 * Each sync handler belongs to the sync feature that created it and
 * carries an information object and a priority.
 */
public abstract class SyncHandler {

	// sync tasks priorities
	//
	
	/**
	 * Priority of "join" sync tasks.
	 */
	public static final int PRIORITY_JOIN = 900;
	
	/**
	 * Priority of "decode" sync tasks.
	 */
	public static final int PRIORITY_DECODE = 800;

	/**
	 * Priority of "produce" sync tasks.
	 */
	public static final int PRIORITY_PRODUCE = 700;

	/**
	 * Priority of "record" sync tasks.
	 */
	public static final int PRIORITY_RECORD = 600;
	
	/**
	 * Priority of "scratch" sync tasks.
	 */
	public static final int PRIORITY_SCRATCH = 500;

	/**
	 * Priority of "playback" sync tasks.
	 */
	public static final int PRIORITY_PLAYBACK = 300;
	
	/**
	 * Priority of "output" sync tasks.
	 */
	public static final int PRIORITY_OUTPUT = 100;
	
	// sync feature and info
	//
	
	/**
	 * Feature this sync handler is a part of.
	 */
	protected final SyncFeatureImpl syncFeature;
	
	/**
	 * Information object attached to this sync handler.
	 */
	protected Object infoObject;
	
	/**
	 * Last used identifier by a controlling sync mediator.
	 */
	int lastUsedId;
	
	/**
	 * Priority of this sync handler.
	 */
	protected final int priority;

	// public interface
	//
	
	/**
	 * Creates a new sync handler with the specified sync feature,
	 * information object and priority.
	 * @param syncFeature sync feature of this sync handler
	 * @param infoObject information object of this sync handler
	 * @param priority sync priority of this sync handler
	 */
	public SyncHandler( SyncFeatureImpl syncFeature, Object infoObject, int priority ) {
		// The sync feature and priority are fixed at creation, while the info object is a
		// protected field that subclasses may replace. No argument is checked for null.
		this.syncFeature = syncFeature;
		this.infoObject = infoObject;
		this.priority = priority;
	}

	/**
	 * Returns the implementation of this sync handler's sync feature.
	 * @return the sync feature of this sync handler
	 */
	protected final SyncFeatureImpl getSyncFeatureImpl() {
		// Gives package code the implementation type, whose lineFeature field the SyncFeature
		// interface does not expose.
		return syncFeature;
	}
	
	/**
	 * Returns the sync feature of this sync handler.
	 * @return the sync feature of this sync handler
	 */
	public final SyncFeature getSyncFeature() {
		// Same object as getSyncFeatureImpl(), typed as the public interface.
		return syncFeature;
	}

	/**
	 * Returns the information object attached to this sync handler.
	 * @return the information object attached to this sync handler.
	 */
	public Object getInfoObject() {
		return infoObject;
	}

	/**
	 * Returns the priority of this sync handler, e.g. one of
	 * <ul>
	 * <li> {@link #PRIORITY_JOIN PRIORITY_JOIN},
	 * <li> {@link #PRIORITY_DECODE PRIORITY_DECODE},
	 * <li> {@link #PRIORITY_PRODUCE PRIORITY_PRODUCE},
	 * <li> {@link #PRIORITY_RECORD PRIORITY_RECORD},
	 * <li> {@link #PRIORITY_SCRATCH PRIORITY_SCRATCH},
	 * <li> {@link #PRIORITY_PLAYBACK PRIORITY_PLAYBACK},
	 * <li> {@link #PRIORITY_OUTPUT PRIORITY_OUTPUT}
	 * </ul>
	 * in descending order of priority.
	 * @return the priority of this sync handler.
	 */
	public int getPriority() {
		// A higher number means a higher priority, so join at 900 ranks above output at 100.
		// Values other than the listed constants are accepted unchecked.
		return priority;
	}
	
	/**
	 * Returns a string representation of this sync handler
	 * including its line feature.
	 * @return a string representation of this sync handler.
	 */
	public String toString() {
		// The field is read once into a local and a null sync feature is tolerated, so toString
		// works for a handler created without a feature.
		SyncFeatureImpl sf = syncFeature; 
		AbstractLineFeature lf = sf == null ? null : sf.lineFeature;
		return super.toString() + "[" + lf + "]";
	}

	// audio processor handling
	//
	
	/**
	 * An audio processor handler holds an {@link AudioProcessor AudioProcessor}
	 * for a given sync group.
	 */
	public static class AudioProcHandler extends SyncHandler {
		/**
		 * Audio sync group to process.
		 */
		protected WaxLabAudioSyncGroup group;
		/**
		 * Audio processor to handle.
		 */
		protected AudioProcessor proc;
		/**
		 * Creates a new audio processor handler.
		 * @param syncFeature sync feature of this handler
		 * @param infoObject information object of this handler
		 * @param priority priority of this handler
		 * @param group sync group associated with this handler
		 * @param proc audio processor to handle
		 */
		public AudioProcHandler
		( SyncFeatureImpl syncFeature, Object infoObject, int priority,
				WaxLabAudioSyncGroup group, AudioProcessor proc ) {
			// Group and processor are stored as given. Creating the handler does not queue it;
			// that is done through insertSyncHandler.
			super( syncFeature, infoObject, priority );
			this.group = group;
			this.proc = proc;
		} 
	}
	 
	/**
	 * An audio output handler holds an audio source and the output port(s)
	 * it is written to.
	 */
	public static class AudioOutHandler extends SyncHandler {
		/**
		 * Audio sync group to process.
		 */
		protected WaxLabAudioSyncGroup group;
		/**
		 * Audio output port(s) to handle.
		 */
		protected WaxLabAudioOutputPort[] ports;
		/**
		 * Output splitter to use, if appropriate.
		 */
		protected AudioProcessor splitter;
		/**
		 * Source audio sample buffer to generate sound data.
		 */
		protected SampleBuffer source;
		/**
		 * Target audio sample output buffer(s).
		 */
		protected SampleBuffer[] targets;
		/**
		 * Creates a new audio output handler.
		 * @param syncFeature sync feature of this handler
		 * @param infoObject information object of this handler
		 * @param priority priority of this handler
		 * @param group sync group associated with this handler
		 * @param ports audio output port(s) to handle
		 * @param source source audio sample buffer to generate sound
		 */
		public AudioOutHandler
		( SyncFeatureImpl syncFeature, Object infoObject, int priority, WaxLabAudioSyncGroup group,
				WaxLabAudioOutputPort[] ports, SampleBuffer source ) {
			// Only group, ports and source are set here; splitter and targets remain null after
			// construction.
			super( syncFeature, infoObject, priority );
			this.group = group;
			this.ports = ports;
			this.source = source;
		} 
	}

	// midi processor handling
	//
	
	/**
	 * A midi processor handler holds a {@link MidiProcessor MidiProcessor}
	 * for a given midi input port.
	 */
	public static class MidiProcHandler extends SyncHandler {
		/**
		 * Midi input port to process.
		 */
		protected WaxLabMidiInputPort port;
		/**
		 * Midi processor to handle.
		 */
		protected MidiProcessor proc;
		/**
		 * Creates a new midi processor handler.
		 * @param syncFeature sync feature of this handler
		 * @param infoObject information object of this handler
		 * @param priority priority of this handler
		 * @param port midi input port to use
		 * @param proc midi processor to handle
		 */
		public MidiProcHandler
		( SyncFeatureImpl syncFeature, Object infoObject, int priority, WaxLabMidiInputPort port,
				MidiProcessor proc ) {
			// Ties the processor to one midi input port; the port is not checked for null.
			super( syncFeature, infoObject, priority );
			this.port = port;
			this.proc = proc;
		} 
	}
	
	/**
	 * A midi output handler holds a midi player for a given midi output port.
	 */
	public static class MidiOutHandler extends SyncHandler {
		/**
		 * Midi output port to handle.
		 */
		protected WaxLabMidiOutputPort port;
		/**
		 * Midi player to use.
		 */
		protected MidiPlayer player;
		/**
		 * Creates a new midi output handler.
		 * @param syncFeature sync feature of this handler
		 * @param infoObject information object of this handler
		 * @param priority priority of this handler
		 * @param port midi output port to use
		 * @param player midi player to use
		 */
		public MidiOutHandler
		( SyncFeatureImpl syncFeature, Object infoObject, int priority, WaxLabMidiOutputPort port,
				MidiPlayer player ) {
			// Ties the player to one midi output port. Like the other handlers, creation does not
			// insert it into the feature.
			super( syncFeature, infoObject, priority );
			this.port = port;
			this.player = player;
		} 
	}

}
