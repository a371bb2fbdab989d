package com.peltadex.waxlab.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioSupport;

/**
 * Implementation of {@link AudioInputPort} for WaxLab usage.
 */
public class WaxLabAudioInputPort extends AudioInputPort {

	/**
	 * Synchronization group name associated with this audio port.
	 */
	private String syncGroupName = "WaxLab"; 

	/**
	 * Sample buffer attached to this port.
	 */
	private SampleBuffer buffer;
	
	// high level interface
	//
	
	/**
	 * @see com.peltadex.audio.AudioInputPort#AudioInputPort(String, com.peltadex.audio.AudioInputPortType, com.peltadex.audio.AudioSupport)
	 */
	public WaxLabAudioInputPort(String name, AudioInputPortType portType, AudioSupport audioSupport) {
		super(name, portType, audioSupport);
	}

	/**
	 * The sync group name defaults to "WaxLab" until set, and nothing prevents setting null.
	 */
	protected String getSyncGroupName() { return syncGroupName; }
	protected void setSyncGroupName( String syncGroupName ) { this.syncGroupName = syncGroupName; }
	
	/**
	 * The buffer is null until setBuffer is called.
	 */
	protected SampleBuffer getBuffer() { return buffer; }
	protected void setBuffer( SampleBuffer buffer ) { this.buffer = buffer; }

}
