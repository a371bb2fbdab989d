/*
 * A two-byte event made of the status plus one data byte, which read copies in order from a given
 * starting offset.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNode2
	extends ListTrackNode
{
	protected byte data1;
	
	
	
	public TrackNode2 ( long tick, int status, int data1 )
	{
		super( tick, status );
		
		this.data1 = (byte) data1;
	}
	
	public int getLength() { return 2; }
	
	public int getData1() { return data1 & 0x7F; }
	
	public int getData2() { return 0; }
	
	public int read ( int ofs, byte[] dst, int off, int len )
	{
		// A len below 1 returns 0 before the offset is looked at. From ofs 0, len 1 writes only
		// the status and returns 1, while len 2 or more writes both bytes and returns 2. Ofs 1
		// writes data1 alone; any other offset returns -1.
		if ( len < 1 ) return 0;
		
		switch ( ofs )
		{
			case 0:
				dst[ off++ ] = status;
				if ( len < 2 ) return 1;
				dst[ off ] = data1;
				return 2;
			
			case 1:
				dst[ off ] = data1;
				return 1;
			
			default: return -1;
		}
	}
	
	public boolean compare ( MidiNode other )
	{
		if ( other == this ) return true;
		
		return  other.getTick() == tick
		     && other.getStatus() == getStatus()
		     && other.getLength() == 2
		     && other.getData1() == data1;
	}
}
