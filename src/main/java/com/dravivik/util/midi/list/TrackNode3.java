/*
 * A three-byte event made of the status plus two data bytes; getData1 and getData2 mask the stored
 * bytes to 0..127.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNode3
	extends ListTrackNode
{
	protected byte data1, data2;
	
	
	
	public TrackNode3 ( long tick, int status, int data1, int data2 )
	{
		super( tick, status );
		
		this.data1 = (byte) data1;
		this.data2 = (byte) data2;
	}
	
	public int getLength() { return 3; }
	
	public int getData1() { return data1 & 0x7F; }
	
	public int getData2() { return data2 & 0x7F; }
	
	public int read ( int ofs, byte[] dst, int off, int len )
	{
		if ( len < 1 ) return 0;
		
		// Copies from position ofs toward the end of the three-byte message until len runs out,
		// and returns the count written. Example: ofs 1 with len 5 writes data1 and data2 and
		// returns 2. Ofs 0 with len 2 writes status and data1 and returns 2. Offsets above 2
		// return -1.
		switch ( ofs )
		{
			case 0:
				dst[ off++ ] = status;
				if ( len < 2 ) return 1;
				dst[ off++ ] = data1;
				if ( len < 3 ) return 2;
				dst[ off ] = data2;
				return 3;
			
			case 1:
				dst[ off++ ] = data1;
				if ( len < 2 ) return 1;
				dst[ off ] = data2;
				return 2;
			
			case 2:
				dst[ off ] = data2;
				return 1;
			
			default: return -1;
		}
	}
	
	public boolean compare ( MidiNode other )
	{
		if ( other == this ) return true;
		
		return  other.getTick() == tick
		     && other.getStatus() == getStatus()
		     && other.getLength() == 3
		     && other.getData1() == data1
		     && other.getData2() == data2;
	}
}
