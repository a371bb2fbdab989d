/*
 * A variable-length event whose bytes sit in the slice data[off, off+len). The constructor keeps
 * the caller's array reference, so later changes to that array show through. getData1 and getData2
 * read the bytes that follow the first byte of the slice, or return 0 when the slice is too short.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNodeN
	extends ListTrackNode
{
	protected byte[] data;
	
	protected int off, len;
	
	
	
	public TrackNodeN ( long tick, int status, byte[] data, int off, int len )
	{
		super( tick, status );
		
		this.data = data;
		this.off  = off;
		this.len  = len;
	}
	
	public int getLength() { return len; }
	
	public int getData1() { return len > 1 ? data[ off + 1 ] & 0x7F : 0; }
	
	public int getData2() { return len > 2 ? data[ off + 2 ] & 0x7F : 0; }
	
	public int read ( int ofs, byte[] dst, int dstOff, int count )
	{
		// count is clipped to the bytes left after ofs before any check, so reading past the end
		// returns 0 rather than -1. Example: with len 5, ofs 3 and count 10 copy 2 bytes, and ofs
		// 5 leaves count 0 and returns 0.
		if ( ofs + count > len ) count = len - ofs;
		
		if ( count < 1 ) return 0;
		if ( ofs   < 0 ) return -1;
		
		System.arraycopy( data, off + ofs, dst, dstOff, count );
		
		return count;
	}
	
	public boolean compare ( MidiNode other )
	{
		if ( other == this ) return true;
		
		// Only another TrackNodeN can match. After tick, status and length agree, the two slices
		// are compared byte by byte, each from its own offset.
		if (    ( other.getTick() == tick )
			 && ( other.getStatus() == getStatus() )
			 && ( other instanceof TrackNodeN )
		)
		{
			TrackNodeN tn = (TrackNodeN) other;
			
			if ( tn.len != len ) return false;
			
			byte[] data = tn.data;
			int off = tn.off;
			int end = this.off + this.len;
			
			for ( int i = this.off;  i < end;  i++ )
			{ if ( this.data[ i ] != data[ off++ ] ) return false; }
			
			return true;
		}
		
		return false;
	}
}
