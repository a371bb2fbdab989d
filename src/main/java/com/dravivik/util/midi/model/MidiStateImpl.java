/*
 * Records, for one tick, the latest MIDI channel message of each kind. update routes each node by
 * its status high nibble into sorted tables keyed by channel, or by channel and data1, and creates
 * each table on first use. snapshot gives the current tables to a new state and switches this one
 * to private copies, so later updates leave the snapshot untouched; the snapshot's note table
 * keeps only sounding notes. reset empties the tables and refills them from a previous state.
 * consume lets the object be fed nodes directly.
 */
package com.dravivik.util.midi.model;

import java.util.Arrays;

public class MidiStateImpl
	implements MidiState, NodeConsumer
{
	private static final int STATES_INIT_CAPACITY = 4;
	
	
	
	/**
	 * A sorted array with a live count, where slots past size are unused. Entries are ordered by
	 * channel (status low nibble), then by getData1 for keyed tables. set keeps this order by
	 * inserting at the index its binary search returns.
	 */
	protected static abstract class States
	{
		protected MidiNode[] arr;
		
		protected int size;
		
		
		
		public States ( int initCapacity ) { arr = new MidiNode[ initCapacity ]; }
		
		public States ( final MidiNode[] arr, final int size )
		{
			this.arr  = arr;
			this.size = size;
		}
		
		/**
		 * Stops at the first false from dst and returns how many nodes were consumed before it. A
		 * consumer that rejects the third node gives 2.
		 */
		public int getStates ( NodeConsumer dst )
		{
			int i = 0;
			
			for ( ;  i < size;  i++ )
			{ if ( !dst.consume( arr[ i ] ) ) break; }
			
			return i;
		}
		
		/**
		 * Inserts at index and shifts later entries right. When the array is full, it builds a new
		 * array of twice size and installs it.
		 */
		protected void add ( MidiNode node, int index )
		{
			if ( size < arr.length )
			{
				if ( index < size ) System.arraycopy( arr, index, arr, index + 1, size - index );
				
				arr[ index ] = node;
				size++;
			}
			else
			{
				MidiNode[] dst = new MidiNode[ size * 2 ];
				System.arraycopy( arr, 0, dst, 0, size );
				
				if ( index > 0    ) System.arraycopy( arr, 0, dst, 0, index );
				if ( index < size ) System.arraycopy( arr, index, dst, index + 1, size - index );
				
				dst[ index ] = node;
				
				arr = dst;
				size++;
			}
		}
		
		public void clear()
		{
			final int num = size;
			
			if ( num > 0 )
			{
				size = 0;
				
				// Nulls the used slots so the removed nodes are no longer referenced from this
				// array.
				Arrays.fill( arr, 0, num, null );
			}
		}
		
		/**
		 * Binary search on channel alone. Returns a matching index, or else the insertion point
		 * that keeps the order. Example: channels [0, 2, 5] searched for 3 end with lo 2.
		 */
		protected int index ( int channel )
		{
			int lo = 0;
			int hi = size - 1;
			
			while ( lo <= hi )
			{
				final int i = ( lo + hi ) >> 1;
				
				final int ch = arr[ i ].getStatus() & 0x0F;
				
				if ( ch < channel ) lo = i + 1;
					else if ( ch > channel ) hi = i - 1;
					else return ( lo = i );
			}
			
			return lo;
		}
		
		/**
		 * Same search ordered by channel, then data1. So controller 7 on channel 1 sorts after
		 * every channel 0 entry and before controller 10 on channel 1.
		 */
		protected int index ( int channel, final int data1 )
		{
			int lo = 0;
			int hi = size - 1;
			
			while ( lo <= hi )
			{
				final int i = ( lo + hi ) >> 1;
				
				final int ch = arr[ i ].getStatus() & 0x0F;
				
				if ( ch < channel ) lo = i + 1;
					else if ( ch > channel ) hi = i - 1;
					else
					{
						final int d1 = arr[ i ].getData1();
						
						if ( d1 < data1 ) lo = i + 1;
							else if ( d1 > data1 ) hi = i - 1;
							else return ( lo = i );
					}
			}
			
			return lo;
		}
	}
	
	protected static class ChannelStates
		extends States
	{
		public ChannelStates ( int initCapacity ) { super( initCapacity ); }
		
		public ChannelStates ( final MidiNode[] arr, final int size )
		{ super( arr, size ); }
		
		public void set ( int channel, MidiNode node )
		{
			final int index = index( channel );
			
			// index may be an insertion point rather than a match, so the channel is checked
			// before replacing; this keeps one entry per channel.
			if ( ( index < size ) && ( ( arr[ index ].getStatus() & 0x0F ) == channel ) )
				arr[ index ] = node;
			else
				add( node, index );
		}
		
		/**
		 * Hands the current array itself to the snapshot and switches this table to a trimmed
		 * copy, so later set calls here cannot change the snapshot. An empty table yields null.
		 */
		public ChannelStates snapshotChannelStates()
		{
			final int num = size;
			
			if ( num < 1 ) return null;
			
			final MidiNode[] old = arr;
			
			final MidiNode[] copy = new MidiNode[ num ];
			
			System.arraycopy( old, 0, copy, 0, num );
			
			arr = copy;
			
			return new ChannelStates( old, num );
		}
	}
	
	protected static class ControlStates
		extends States
	{
		public ControlStates ( int initCapacity ) { super( initCapacity ); }
		
		public ControlStates ( final MidiNode[] arr, final int size )
		{ super( arr, size ); }
		
		public void set ( int channel, final int data1, MidiNode node )
		{
			final int index = index( channel, data1 );
			
			// Both data1 and channel must match before an entry is replaced, giving one entry per
			// channel and controller number.
			if ( ( index < size ) && ( arr[ index ].getData1() == data1 ) && ( ( arr[ index ].getStatus() & 0x0F ) == channel ) )
				arr[ index ] = node;
			else
				add( node, index );
		}
		
		public ControlStates snapshotControlStates()
		{
			final int num = size;
			
			if ( num < 1 ) return null;
			
			final MidiNode[] old = arr;
			
			final MidiNode[] copy = new MidiNode[ num ];
			
			System.arraycopy( old, 0, copy, 0, num );
			
			arr = copy;
			
			return new ControlStates( old, num );
		}
	}
	
	protected static class NoteStates
		extends States
	{
		public NoteStates ( int initCapacity ) { super( initCapacity ); }
		
		public NoteStates ( final MidiNode[] arr, final int size )
		{ super( arr, size ); }
		
		public void set ( int channel, final int data1, MidiNode node )
		{
			final int index = index( channel, data1 );
			
			if ( ( index < size ) && ( arr[ index ].getData1() == data1 ) && ( ( arr[ index ].getStatus() & 0x0F ) == channel ) )
				arr[ index ] = node;
			else
				add( node, index );
		}
		
		/**
		 * Works like the channel snapshot, but the handed-over array is then compacted in place to
		 * sounding notes and its tail is nulled. The snapshot's size is therefore the active
		 * count, while this table keeps every entry, note offs included.
		 */
		public NoteStates snapshotNoteStates()
		{
			final int num = size;
			
			if ( num < 1 ) return null;
			
			final MidiNode[] old = arr;
			
			final MidiNode[] copy = new MidiNode[ num ];
			
			System.arraycopy( old, 0, copy, 0, num );
			
			arr = copy;
			
			final int act = retainActiveNotes( old, num, old );
			
			Arrays.fill( old, act, num, null );
			
			return new NoteStates( old, act );
		}
	}

	
	
	/** Copies sounding notes (note on with non-zero velocity, polyphonic pressure) to dst. */
	protected static int retainActiveNotes ( final MidiNode[] src, final int num, final MidiNode[] dst )
	{
		// src and dst may be the same array, because act never passes i, so each write lands on an
		// entry already read. Example: [on v64, off, on v0, poly] keeps 2 entries.
		int act = 0;
		
		for ( int i = 0;  i < num;  i++ )
		{
			final MidiNode n = src[ i ];
			
			switch ( n.getStatus() & 0xF0 )
			{
				case 0x90: // note on
					// A note on with velocity 0 counts as a note off and is dropped. Other note
					// ons fall through to the pressure case and are kept.
					if ( n.getData2() == 0 ) continue;
					/* no break */
				
				case 0xA0: // polyphonic pressure
					dst[ act++ ] = n;
			}
		}
		
		return act;
	}
	
	
	
	/**
	 * tick is fixed at construction. The tables stay null until update or reset needs them, and
	 * the getters return 0 for a null table.
	 */
	protected long tick;
	
	protected NoteStates     notes;
	protected ControlStates  ctrls;
	
	protected ChannelStates  program;
	protected ChannelStates  pressure;
	protected ChannelStates  pitch;
	
	
	
	public MidiStateImpl ( long tick ) { this.tick = tick; }
	
	public String toString() { return super.toString() + "[tick=" + tick + "]"; }
	
	public long getTick() { return tick; }
	
	public int getNotes ( NodeConsumer dst )
	{ return notes == null ? 0 : notes.getStates( dst ); }
	
	public int getCtrls ( NodeConsumer dst )
	{ return ctrls == null ? 0 : ctrls.getStates( dst ); }
	
	public int getProgram ( NodeConsumer dst )
	{ return program == null ? 0 : program.getStates( dst ); }
	
	public int getPressure ( NodeConsumer dst )
	{ return pressure == null ? 0 : pressure.getStates( dst ); }
	
	public int getPitch ( NodeConsumer dst )
	{ return pitch == null ? 0 : pitch.getStates( dst ); }
	
	/**
	 * Note off, note on and polyphonic pressure share the note table, so per channel and note
	 * number the last of them wins. Status values outside 0x80..0xEF match no case and change
	 * nothing.
	 */
	public void update ( MidiNode node )
	{
		int status = node.getStatus();
		
		switch ( status & 0xF0 )
		{
			case 0x80: // note off
			case 0x90: // note on
			case 0xA0: // polyphonic pressure
				if ( notes == null )
					notes = new NoteStates( STATES_INIT_CAPACITY );
				notes.set( status & 0x0F, node.getData1(), node );
				break;
			
			case 0xB0: // control change
				if ( ctrls == null )
					ctrls = new ControlStates( STATES_INIT_CAPACITY );
				ctrls.set( status & 0x0F, node.getData1(), node );
				break;
			
			case 0xC0: // program change
				if ( program == null )
					program = new ChannelStates( STATES_INIT_CAPACITY );
				program.set( status & 0x0F, node );
				break;
			
			case 0xD0: // channel pressure
				if ( pressure == null )
					pressure = new ChannelStates( STATES_INIT_CAPACITY );
				pressure.set( status & 0x0F, node );
				break;
			
			case 0xE0: // pitch bend
				if ( pitch == null )
					pitch = new ChannelStates( STATES_INIT_CAPACITY );
				pitch.set( status & 0x0F, node );
				break;
		}
	}
	
	public boolean consume ( Node node )
	{
		update( (MidiNode) node );
		
		return true;
	}
	
	/**
	 * Clears this state's tables first, so a null prev leaves everything empty. Otherwise each
	 * non-empty table of prev is copied in, and this table's own array is reused when it is large
	 * enough. Notes keep only sounding entries; controllers, program, pressure and pitch are
	 * copied whole.
	 */
	public void reset ( MidiStateImpl prev )
	{
		if ( notes   != null ) notes  .clear();
		if ( ctrls   != null ) ctrls  .clear();
		if ( program != null ) program.clear();
		
		if ( pressure != null ) pressure.clear();
		if ( pitch    != null ) pitch   .clear();
		
		if ( prev == null ) return;
		
		final NoteStates prevNotes = prev.notes;
		
		int num = prevNotes == null ? 0 : prevNotes.size;
		
		if ( num > 0 )
		{
			MidiNode[] arr;
			
			if ( notes == null )
			{
				// A table sized num has room for every entry that retainActiveNotes could keep.
				notes = new NoteStates( num );
				arr = notes.arr;
			}
			else if ( notes.arr.length < num )
				arr = new MidiNode[ num ];
			else
				arr = notes.arr;
			
			final int act = retainActiveNotes( prevNotes.arr, num, arr );
			
			notes.arr  = arr;
			notes.size = act;
		}
		
		final ControlStates prevCtrls = prev.ctrls;
		
		num = prevCtrls == null ? 0 : prevCtrls.size;
		
		if ( num > 0 )
		{
			MidiNode[] arr;
			
			if ( ctrls == null )
			{
				ctrls = new ControlStates( num );
				arr = ctrls.arr;
			}
			else if ( ctrls.arr.length < num )
				arr = new MidiNode[ num ];
			else
				arr = ctrls.arr;
			
			System.arraycopy( prevCtrls.arr, 0, arr, 0, num );
			
			ctrls.arr  = arr;
			ctrls.size = num;
		}
		
		final ChannelStates prevProgram = prev.program;
		
		num = prevProgram == null ? 0 : prevProgram.size;
		
		if ( num > 0 )
		{
			MidiNode[] arr;
			
			if ( program == null )
			{
				program = new ChannelStates( num );
				arr = program.arr;
			}
			else if ( program.arr.length < num )
				arr = new MidiNode[ num ];
			else
				arr = program.arr;
			
			System.arraycopy( prevProgram.arr, 0, arr, 0, num );
			
			program.arr  = arr;
			program.size = num;
		}
		
		final ChannelStates prevPressure = prev.pressure;
		
		num = prevPressure == null ? 0 : prevPressure.size;
		
		if ( num > 0 )
		{
			MidiNode[] arr;
			
			if ( pressure == null )
			{
				pressure = new ChannelStates( num );
				arr = pressure.arr;
			}
			else if ( pressure.arr.length < num )
				arr = new MidiNode[ num ];
			else
				arr = pressure.arr;
			
			System.arraycopy( prevPressure.arr, 0, arr, 0, num );
			
			pressure.arr  = arr;
			pressure.size = num;
		}
		
		final ChannelStates prevPitch = prev.pitch;
		
		num = prevPitch == null ? 0 : prevPitch.size;
		
		if ( num > 0 )
		{
			MidiNode[] arr;
			
			if ( pitch == null )
			{
				pitch = new ChannelStates( num );
				arr = pitch.arr;
			}
			else if ( pitch.arr.length < num )
				arr = new MidiNode[ num ];
			else
				arr = pitch.arr;
			
			System.arraycopy( prevPitch.arr, 0, arr, 0, num );
			
			pitch.arr  = arr;
			pitch.size = num;
		}
	}
	
	/**
	 * Each non-null table gives its current array to the snapshot and carries on with a copy; an
	 * empty table gives the snapshot null.
	 */
	public MidiStateImpl snapshot ( long tick )
	{
		MidiStateImpl snap = new MidiStateImpl( tick );
		
		if ( notes  != null ) snap.notes   = notes  .snapshotNoteStates();
		if ( ctrls  != null ) snap.ctrls   = ctrls  .snapshotControlStates();
		if ( program  != null ) snap.program  = program  .snapshotChannelStates();
		if ( pressure != null ) snap.pressure = pressure .snapshotChannelStates();
		if ( pitch    != null ) snap.pitch    = pitch    .snapshotChannelStates();
		
		return snap;
	}
}
