/*
 * Moves a chunk within a line as an undoable edit, changing its start, end and z-order index
 * through the line's chunk model. The constructor records the chunk's current offsets and z-order
 * as the old state, then applies the new values. Undo moves the chunk back to the old values and
 * redo applies the new ones again. The chunk stays in the line in both states, so die() only drops
 * references and closes nothing.
 */
package com.peltadex.waxlab.edit;

import com.peltadex.model.LineChunk;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.view.AbstractLineWrapper;

import java.io.IOException;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit to perform moving a chunk.
 */
public class LineChunkMoveEdit
extends
	AbstractLineEdit
{
	private static final long serialVersionUID = -47869837305279038L;
	private Line						line;
	private LineChunk					chunk;
	/**
	 * oldChunkOfs, oldChunkEnd and oldIndex hold the chunk's position before the move and are read
	 * once in the constructor.
	 */
	private long						oldChunkOfs;
	private long						oldChunkEnd;
	/**
	 * oldIndex is taken from getZOrder, so the index passed to moveChunk is a z-order position.
	 */
	private int oldIndex;
	private long						newChunkOfs;
	private long						newChunkEnd;
	private int newIndex;
	
	// ------------------------------------------------------------------------
	public LineChunkMoveEdit(
		AbstractLineWrapper lineWrapper,
		Line line,
		LineChunk chunk,
		long newChunkOfs,
		long newChunkEnd,
		int newIndex
	)
	throws IOException
	{
		super(lineWrapper);
		this.line = line;
		this.chunk = chunk;
		// The old state must be read before perform() moves the chunk. Unlike in perform, chunk
		// must not be null here.
		this.oldChunkOfs = chunk.getChunkOfs();
		this.oldChunkEnd = chunk.getChunkEnd();
		this.oldIndex = chunk.getZOrder();
		this.newChunkOfs = newChunkOfs;
		this.newChunkEnd = newChunkEnd;
		this.newIndex = newIndex;
		perform();
	}
	
	// ------------------------------------------------------------------------
	protected void perform()
	throws IOException
	{
		Line line = this.line;
		if (line == null)
			return;
		LineChunk chunk = this.chunk;
		if (chunk == null)
			return;
		// The boolean from moveLineChunk is dropped, so a move the model refuses still counts as
		// done for undo and redo.
		moveLineChunk(
			line,
			chunk,
			this.newChunkOfs,
			this.newChunkEnd,
			this.newIndex
		);
	}
	
	// ------------------------------------------------------------------------
	public void undo()
	throws CannotUndoException
	{
		super.undo();
		Line line = this.line;
		if (line == null)
			return;
		LineChunk chunk = this.chunk;
		if (chunk == null)
			return;
		try {
			// Undo restores the recorded offsets and z-order instead of reversing a delta, so it
			// lands on the exact old position.
			moveLineChunk(
				line,
				chunk,
				this.oldChunkOfs,
				this.oldChunkEnd,
				this.oldIndex
			);
			
		} catch (Exception e) {
			throw new WaxLabCannotUndoException(e);
		}
	}
	
	// ------------------------------------------------------------------------
	public void redo()
	throws CannotRedoException
	{
		super.redo();
		try {
			perform();
			
		} catch (Exception e) {
			throw new WaxLabCannotRedoException(e);
		}
	}
	
	// ------------------------------------------------------------------------
	public void die()
	{
		super.die();
		// Nothing is closed because the chunk stays part of the line; later perform, undo and redo
		// calls become no-ops.
		this.line = null;
		this.chunk = null;
	}
	
	// ------------------------------------------------------------------------
	public Line getLine()
	{
		return this.line;
	}
	
	// ------------------------------------------------------------------------
	protected void setLine(Line line)
	{
		this.line = line;
	}
	
	// ------------------------------------------------------------------------
	public LineChunk getChunk()
	{
		return this.chunk;
	}
	
	// ------------------------------------------------------------------------
	protected void setChunk(LineChunk chunk)
	{
		this.chunk = chunk;
	}
	
	// ------------------------------------------------------------------------
	public long getOldChunkOfs()
	{
		return this.oldChunkOfs;
	}
	
	// ------------------------------------------------------------------------
	protected void setOldChunkOfs(long oldChunkOfs)
	{
		// Changing an old or new value after construction changes what the next undo or redo
		// applies; oldIndex and newIndex have no setters.
		this.oldChunkOfs = oldChunkOfs;
	}
	
	// ------------------------------------------------------------------------
	public long getOldChunkEnd()
	{
		return this.oldChunkEnd;
	}
	
	// ------------------------------------------------------------------------
	protected void setOldChunkEnd(long oldChunkEnd)
	{
		this.oldChunkEnd = oldChunkEnd;
	}
	
	// ------------------------------------------------------------------------
	public long getNewChunkOfs()
	{
		return this.newChunkOfs;
	}
	
	// ------------------------------------------------------------------------
	protected void setNewChunkOfs(long newChunkOfs)
	{
		this.newChunkOfs = newChunkOfs;
	}
	
	// ------------------------------------------------------------------------
	public long getNewChunkEnd()
	{
		return this.newChunkEnd;
	}
	
	// ------------------------------------------------------------------------
	protected void setNewChunkEnd(long newChunkEnd)
	{
		this.newChunkEnd = newChunkEnd;
	}
}
