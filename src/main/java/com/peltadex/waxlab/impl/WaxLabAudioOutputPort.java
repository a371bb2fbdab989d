package com.peltadex.waxlab.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.AudioSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link AudioOutputPort} for WaxLab usage.
 */
public class WaxLabAudioOutputPort extends AudioOutputPort {

	// sync group
	//
	
	/**
	 * Synchronization group name associated with this audio port.
	 */
	private String syncGroupName = "WaxLab"; 

	/**
	 * Sample buffer attached to this port.
	 */
	private SampleBuffer buffer;

	/**
	 * Audio processor used to clear the buffer of this port.
	 */
	private AudioProcessor clearer;
	
	/**
	 * Previous collection of sources writing into this port.
	 * Swapped with {@link #sourcesNew} by {@link #swapAndClearSources()}.
	 */
	protected List sourcesOld; 

	/**
	 * Current collection of sources writing into this port.
	 * Swapped with {@link #sourcesOld} by {@link #swapAndClearSources()}.
	 */
	protected List sourcesNew; 

	// high level interface
	//
	
	/**
	 * @see com.peltadex.audio.AudioOutputPort#AudioOutputPort(String, com.peltadex.audio.AudioOutputPortType, com.peltadex.audio.AudioSupport)
	 */
	public WaxLabAudioOutputPort(String name, AudioOutputPortType portType, AudioSupport audioSupport) {
		super(name, portType, audioSupport);
		// setup collection objects
		this.sourcesOld = new ArrayList();
		// Both lists exist from construction on, so swapAndClearSources never sees null.
		this.sourcesNew = new ArrayList();
	}

	/**
	 * Returns the name of the synchronization group of this audio port.
	 * @return the name of the synchronization group of this audio port.
	 */
	protected String getSyncGroupName() { return syncGroupName; }

	/**
	 * Sets the name of the synchronization group of this audio port.
	 * @param syncGroupName synchronization group name.
	 */
	protected void setSyncGroupName( String syncGroupName ) { this.syncGroupName = syncGroupName; }

	/**
	 * Returns the buffer of this audio output port.
	 * @return the buffer of this audio output port.
	 */
	protected SampleBuffer getBuffer() { return buffer; }
	
	/**
	 * Assigns the specified buffer to this audio output port.
	 * @param buffer buffer to assign
	 */
	protected void setBuffer( SampleBuffer buffer ) { this.buffer = buffer; }

	/**
	 * Returns the clearer audio processor used to clear the buffer
	 * of this audio output port.
	 * @return the clearer audio processor
	 */
	protected AudioProcessor getClearer() { return clearer; }
	
	/**
	 * Assigns the clearer audio processor to clear this audio output port.
	 * @param clearer clearer to assign
	 */
	protected void setClearer( AudioProcessor clearer ) { this.clearer = clearer; }

	// processor collections
	//
	
	/**
	 * Swaps the source collections and clears the one that becomes new.
	 */
	protected void swapAndClearSources() {
		// The two lists are reused rather than reallocated. After the swap, sourcesOld holds what
		// was current and sourcesNew is the former old list, emptied.
		List list = sourcesOld;
		sourcesOld = sourcesNew;
		sourcesNew = list;
		// Clearing must use the saved reference, not sourcesOld, which by now holds the current
		// sources. For example, old [a] and new [b] become old [b] and new [].
		list.clear();
	}
	
}
