package com.peltadex.waxlab.edit;

import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.view.AbstractLineWrapper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit to reverse or inverse the frames of a chunk. The changed frames go into a new
 * model, and a chunk over it takes the place of the old chunk, whose model stays as it was.
 */
public class LineChunkModifyEdit
extends
	AbstractLineEdit
{
	private static final long serialVersionUID = -2811577059344218047L;
	private static final Logger		logger		=
		Logger.getLogger(LineChunkModifyEdit.class.getName());
	
	private Line						line;
	private LineChunk					oldChunk;
	private LineChunk					newChunk;
	private boolean undone;
	
	// ------------------------------------------------------------------------
	/**
	 * The edit is applied as soon as it is constructed. targetModel is a new, empty model of the
	 * same kind as the chunk's model (a SampleModel too).
	 */
	public LineChunkModifyEdit(
		AbstractLineWrapper lineWrapper,
		Line line,
		LineChunk chunk,
		LineModel targetModel,
		int bufferFrames,
		boolean reverse
	)
	throws IOException
	{
		super(lineWrapper);
		this.line = line;
		this.oldChunk = chunk;
		
		SampleModel source = (SampleModel) chunk.getLineModel();
		double rate = source.getFrameRate();
		long modelFrames = source.getSamples() / source.getChannels();
		long frameOfs = Math.min(LineUtil.getUnitOfs(chunk.getModelOfs(), rate), modelFrames);
		long frameEnd = Math.min(LineUtil.getUnitOfs(chunk.getModelEnd(), rate), modelFrames);
		modifySampleFrames(source, frameOfs, frameEnd - frameOfs,
			(SampleModel) targetModel, bufferFrames, reverse);
		this.newChunk = targetModel.createLineChunk(chunk.getChunkOfs(),
			chunk.getChunkEnd(), 0L, targetModel.getNanoLength());
		perform();
	}
	
	// ------------------------------------------------------------------------
	protected void perform()
	throws IOException
	{
		removeLineChunk(line, oldChunk);
		addLineChunk(line, newChunk);
	}
	
	// ------------------------------------------------------------------------
	public void undo()
	throws CannotUndoException
	{
		super.undo();
		try {
			removeLineChunk(line, newChunk);
			addLineChunk(line, oldChunk);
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
		// The chunk that is no longer in the line is closed.
		LineChunk unused = this.undone ? this.newChunk : this.oldChunk;
		this.line = null;
		this.oldChunk = null;
		this.newChunk = null;
		try {
			closeLineChunk(line, unused);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
