/*
 * Holds an interval from ofs to end, formatted as nanoseconds, and the chunks in it. The chunks
 * sit in an array sorted by ascending zOrder that doubles in size when full. Lookups, adds and
 * removes all binary-search on zOrder and then compare the found slot by identity. An XOR of the
 * chunks' idHash values changes with each add and remove, letting equalsChunks reject a differing
 * interval before comparing slot by slot.
 */
package com.peltadex.model.impl;

import com.peltadex.model.ChunkInterval;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;

public class DefaultChunkInterval implements ChunkInterval {
	protected long ofs;
	protected long end;
	protected AbstractLineChunk[] chunks;
	protected int count;
	/**
	 * XOR of the idHash of every contained chunk; since each removal XORs the same value back out,
	 * it returns to zero when the interval is emptied.
	 */
	protected int chunkHash;
	
	public DefaultChunkInterval(long ofs, long end, int initCapacity) {
		this.ofs = ofs;
		this.end = end;
		this.chunks = new AbstractLineChunk[initCapacity];
	}
	
	@Override
	public String toString() {
		return super.toString()+"[ofs="+LineUtil.humanNanos(ofs)+", end="+LineUtil.humanNanos(end)+", chunks="+count+"]";
	}
	
	@Override
	public long getOfs() { return ofs; }
	protected void setOfs(long ofs) { this.ofs = ofs; }

	@Override
	public long getEnd() { return end; }
	protected void setEnd(long end) { this.end = end; }

	public int getChunkCount() { return count; }

	public LineChunk getChunkAt(int index) { return chunks[index]; }

	@Override
	public LineChunk getLastChunk() { return chunks[count-1]; }

	public boolean containsChunk(LineChunk chunk) {
		// The cast requires the chunk to be an AbstractLineChunk; any other LineChunk throws
		// ClassCastException.
		AbstractLineChunk c = (AbstractLineChunk)chunk;
		int i = getChunkIndex(c.zOrder);
		if ( i < count && chunks[i] == chunk )
			return true;
		return false;
	}

	public int getChunkIndex(LineChunk chunk) {
		AbstractLineChunk c = (AbstractLineChunk)chunk;
		int i = getChunkIndex(c.zOrder);
		if ( i < count && chunks[i] == chunk )
			return i;
		return -1;
	}

	// binary search over chunks sorted by z-order; returns the match or the insertion index
	public int getChunkIndex(int zOrder) {
		int i, lo = 0, hi = count-1;
		while ( lo <= hi ) {
			// With zOrders [2,5,9] and a search for 7: mid 1 has 5<7 so lo=2; mid 2 has 9>7 so
			// hi=1; the loop ends returning 2, the slot where 7 belongs.
			i = ( lo + hi ) >> 1;
			int z = chunks[i].zOrder;
            if ( z == zOrder ) {
            	// On a match lo takes the found index, so the one return covers both the match and
            	// the insertion case.
            	lo = i;
                break;
            }
            if ( z < zOrder )
                lo = i+1;
            else
                hi = i-1;
		}
		return lo;
	}

	protected boolean addChunk(AbstractLineChunk chunk) {
		int i = getChunkIndex(chunk.zOrder);
		// Already stored at its zOrder slot, so the array stays unchanged and false is returned.
		if ( i < count && chunks[i] == chunk )
			return false;
		addChunkAt(chunk, i);
		return true;
	}

	protected boolean removeChunk(AbstractLineChunk chunk) {
		int i = getChunkIndex(chunk.zOrder);
		if ( i < count && chunks[i] == chunk ) {
			removeChunkAt(i);
			return true;
		}
		return false;
	}

	protected void addChunkAt(AbstractLineChunk chunk, int index) {
		if ( index < count ) {
			// Full array: copy into one twice as large, leaving a gap at index during the copy.
			if ( count >= chunks.length ) {
				AbstractLineChunk[] arr = new AbstractLineChunk[chunks.length*2];
				if ( index > 0 )
					System.arraycopy(chunks, 0, arr, 0, index);
				System.arraycopy(chunks, index, arr, index+1, count-index);
				chunks = arr;
			} else {
				if ( index > 0 )
					System.arraycopy(chunks, 0, chunks, 0, index);
				// Shift the tail right by one; arraycopy copes with the overlapping source and
				// target ranges.
				System.arraycopy(chunks, index, chunks, index+1, count-index);
			}
		} else if ( count >= chunks.length ) {
			// Appending at the end of a full array only needs the larger copy, with no gap.
			AbstractLineChunk[] arr = new AbstractLineChunk[chunks.length*2];
			System.arraycopy(chunks, 0, arr, 0, count);
			chunks = arr;
		}
		chunks[index] = chunk;
		++count;
		// order-independent hash of the contained chunks
		chunkHash ^= chunk.idHash;
	}

	protected void removeChunkAt(int index) {
		// XORing the same idHash again takes away the chunk's share of the hash.
		chunkHash ^= chunks[index].idHash;
		--count;
		if ( index < count )
			System.arraycopy(chunks, index+1, chunks, index, count-index);
		// Clears the vacated last slot so the array keeps no stale reference.
		chunks[count] = null;
	}

	public int getChunkHash() { return chunkHash; }
	
	public boolean equalsChunks(ChunkInterval interval) { return equalsChunks((DefaultChunkInterval)interval); }
	
	public boolean equalsChunks(DefaultChunkInterval interval) {
		// Equal hash and count do not prove equal contents, so the slots are then compared by
		// identity in zOrder order.
		if ( chunkHash == interval.chunkHash && count == interval.count ) {
			AbstractLineChunk[] arr = interval.chunks;
			for ( int i = 0; i < count; i++ ) {
				if ( chunks[i] != arr[i] )
					return false;
			}
			return true;
		}
		return false;
	}

}
