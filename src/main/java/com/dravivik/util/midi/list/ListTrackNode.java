/*
 * Base for list nodes that stores the status as a signed byte; getStatus masks it to 0..255, so
 * 0x90 reads as 144, not -112.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.TrackNode;

public abstract class ListTrackNode
	extends AbstractNode
	implements TrackNode
{
	protected byte status;
	
	
	
	public ListTrackNode ( long tick, int status )
	{
		super( tick );
		
		this.status = (byte) status;
	}
	
	public int getStatus() { return status & 0xFF; }
}
