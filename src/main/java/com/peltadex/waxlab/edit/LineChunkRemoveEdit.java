/*
 * Removes a chunk from a line as an undoable edit: the constructor removes it at once, undo adds
 * it back and redo removes it again. The undone flag records whether the chunk is back in the
 * line. die() closes the chunk only when it is not, since a chunk left removed is held by no line.
 */
package com.peltadex.waxlab.edit;

import com.peltadex.model.LineChunk;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.view.AbstractLineWrapper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit to perform removing a chunk from a line.
 */
public class LineChunkRemoveEdit
extends
	AbstractLineEdit
{
	private static final long serialVersionUID = 2445552340627790670L;
	private static final Logger		logger		=
		Logger.getLogger(LineChunkRemoveEdit.class.getName());
	
	private Line						line;
	private LineChunk					chunk;
	/**
	 * Set true by undo and false by redo inside finally blocks, so it changes even when adding or
	 * removing fails.
	 */
	private boolean undone;
	
	// ------------------------------------------------------------------------
	public LineChunkRemoveEdit(
		AbstractLineWrapper lineWrapper,
		Line line,
		LineChunk chunk
	)
	throws IOException
	{
		super(lineWrapper);
		this.line = line;
		this.chunk = chunk;
		// The removal happens during construction, and the chunk is not closed yet so undo can
		// restore it.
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
		removeLineChunk(line, chunk);
	}
	
	// ------------------------------------------------------------------------
	public void undo()
	throws CannotUndoException
	{
		super.undo();
		Line line = this.line;
		// With a null line or chunk, undo returns early and leaves undone unchanged.
		if (line == null)
			return;
		LineChunk chunk = this.chunk;
		if (chunk == null)
			return;
		try {
			addLineChunk(line, chunk);
		} catch (Exception e) {
			throw new WaxLabCannotUndoException(e);
		} finally {
			this.undone = true;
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
		} finally {
			this.undone = false;
		}
	}
	
	// ------------------------------------------------------------------------
	public void die()
	{
		super.die();
		
		Line line = this.line;
		LineChunk chunk = this.chunk;
		
		// release
		this.line = null;
		this.chunk = null;
		
		// close chunk if edit not in undone state
		if (!this.undone) {
			try {
				closeLineChunk(line, chunk);
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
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
}
