/*
 * Doubly linked node pairing a Block with a position range; end starts equal to ofs, so the range
 * begins empty.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.heap.Block;

public class SeekableInputEntry {

	protected volatile SeekableInputEntry prev;
	protected volatile SeekableInputEntry next;
	protected Block blk;
	protected long ofs;
	protected long end; // end position
	protected int len;
	protected boolean eof;
	
	public SeekableInputEntry(Block blk, long ofs) {
		super();
		this.blk = blk;
		this.ofs = ofs;
		this.end = ofs;
	}

}
