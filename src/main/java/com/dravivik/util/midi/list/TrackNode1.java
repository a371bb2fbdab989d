/*
 * A one-byte event holding only its status; both data values are always 0.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNode1
	extends ListTrackNode
{
	public TrackNode1 ( long tick, int status )
	{ super( tick, status ); }
	
	public int getLength() { return 1; }
	
	public int getData1() { return 0; }
	
	public int getData2() { return 0; }
	
	public int read ( int ofs, byte[] dst, int off, int len )
	{
		// Succeeds only at offset 0 with room for at least one byte, writing the status and
		// returning 1. Any other request returns -1, including len 0.
		if ( ( ofs == 0 ) && ( len > 0 ) )
		{
			dst[ off ] = status;
			return 1;
		}
		
		return -1;
	}
	
	public boolean compare ( MidiNode other )
	{
		if ( other == this ) return true;
		
		return  other.getTick() == tick
		     && other.getStatus() == getStatus()
		     && other.getLength() == 1;
	}
}
