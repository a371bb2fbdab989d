/*
 * Splits one chunk of a line into two at an offset from its start, as an undoable edit. The
 * constructor performs the split, which creates parts A and B from the chunk's model and puts them
 * in the line in place of the original. The parts are kept so undo can remove them and restore the
 * original, and redo can put back the very same parts without splitting again. The undone flag
 * tells die() which side is out of the line: the original chunk after a split or redo, the parts
 * after an undo. Only that side is closed.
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
 * UndoableEdit to perform splitting a chunk into two parts at the specified
 * offset.
 */
public class LineChunkSplitEdit
extends
	AbstractLineEdit
{
	private static final long serialVersionUID = 6633503218036597888L;
	private static final Logger		logger		=
		Logger.getLogger(LineChunkSplitEdit.class.getName());
	
	private Line						line;
	private LineChunk					chunk;
	private long						splitOfs;
	/**
	 * Null until perform succeeds; after that it holds A then B, as returned by splitLineChunk.
	 */
	private LineChunk[]					parts;
	private boolean undone;
	
	// ------------------------------------------------------------------------
	public LineChunkSplitEdit(
		AbstractLineWrapper lineWrapper,
		Line line,
		LineChunk chunk,
		long splitOfs
	)
	throws IOException
	{
		super(lineWrapper);
		this.line = line;
		this.chunk = chunk;
		this.splitOfs = splitOfs;
		// An invalid splitOfs makes the constructor throw IllegalArgumentException from
		// splitLineChunk before parts is set.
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
		long splitOfs = this.splitOfs;
		LineChunk[] parts = splitLineChunk(line, chunk, splitOfs);
		this.parts = parts;
	}
	
	// ------------------------------------------------------------------------
	public void undo()
	throws CannotUndoException
	{
		super.undo();
		Line line = this.line;
		if (line == null)
			return;
		try {
			// remove any new parts
			LineChunk[] parts = this.parts;
			if (parts != null) {
				int num = parts.length;
				// The parts are taken out before the original is added back, the reverse of the
				// order splitLineChunk uses.
				for (int i = 0; i < num; i++) {
					LineChunk part = parts[i];
					if (part == null)
						continue;
					removeLineChunk(line, part);
				}
			}
			
			// add original back
			LineChunk chunk = this.chunk;
			if (chunk != null)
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
		Line line = this.line;
		if (line == null)
			return;
		try {
			// remove original
			LineChunk chunk = this.chunk;
			// Redo reuses the stored parts instead of calling perform, so no new chunks are
			// created and getFirstPart and getLastPart keep returning the same objects.
			if (chunk != null)
				removeLineChunk(line, chunk);
			
			// add in any parts
			LineChunk[] parts = this.parts;
			if (parts != null) {
				int num = parts.length;
				for (int i = 0; i < num; i++) {
					LineChunk part = parts[i];
					if (part == null)
						continue;
					addLineChunk(line, part);
				}
			}
			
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
		try {
			// close chunks (not removed states)
			if (!this.undone) {
				LineChunk chunk = this.chunk;
				if (chunk != null) {
					try {
						closeLineChunk(this.line, chunk);
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			} else {
				LineChunk[] parts = this.parts;
				if (parts != null) {
					int num = parts.length;
					for (int i = 0; i < num; i++) {
						LineChunk part = parts[i];
						if (part != null)
							try {
								closeLineChunk(this.line, part);
							} catch (Exception e) {
								logger.log(Level.SEVERE, e.getMessage(), e);
							}
					}
				}
			}
		} finally {
			// The finally block clears every field even if closing throws, so a later undo or redo
			// finds a null line and returns.
			this.line = null;
			this.chunk = null;
			this.parts = null;
			this.splitOfs = 0;
		}
	}
	
	// ------------------------------------------------------------------------
	public LineChunk getFirstPart()
	{
		LineChunk[] arr = this.parts;
		// Returns null before a split has been performed or after die.
		return (arr != null && arr.length > 0 ? arr[0] : null);
	}
	
	// ------------------------------------------------------------------------
	public LineChunk getLastPart()
	{
		LineChunk[] arr = this.parts;
		return
			(arr != null && arr.length > 0 ? arr[(arr.length - 1)] : null);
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
	public long getSplitOfs()
	{
		return this.splitOfs;
	}
	
	// ------------------------------------------------------------------------
	protected void setSplitOfs(long splitOfs)
	{
		this.splitOfs = splitOfs;
	}
}
