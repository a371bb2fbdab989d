/*
 * Base for undoable edits that change the chunks of a Line, giving subclasses shared steps that
 * add, remove, move and split chunks through the line's mutable chunk model. Subclasses call these
 * helpers from their perform, undo and redo methods. They call closeLineChunk once a chunk is out
 * of the line, and that call also closes the chunk's model when the model has no chunks left.
 * modifySampleFrames copies frames between two sample models in buffer-sized blocks, reversing or
 * negating each block before appending it.
 */
package com.peltadex.waxlab.edit;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.view.AbstractLineWrapper;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class AbstractLineEdit
extends
	AbstractUndoableEdit
{
	private static final long serialVersionUID = 907672194798870000L;
	private static final Logger		logger		=
		Logger.getLogger(AbstractLineEdit.class.getName());
	
	/**
	 * Set at construction and given to subclasses through getLineWrapper; no helper here reads it.
	 */
	private AbstractLineWrapper			lineWrapper;
	
	// ------------------------------------------------------------------------
	public AbstractLineEdit(AbstractLineWrapper lineWrapper)
	{
		super();
		this.lineWrapper = lineWrapper;
	}
	
	// ------------------------------------------------------------------------
	protected AbstractLineWrapper getLineWrapper()
	{
		return this.lineWrapper;
	}
	
	// ------------------------------------------------------------------------
	protected void closeLineChunk(Line line, LineChunk chunk)
	throws IOException
	{
		// Only a MutableLineChunk can be closed; a null chunk or any other kind makes this a
		// no-op.
		MutableLineChunk mlc = null;
		if (chunk != null && chunk instanceof MutableLineChunk)
			mlc = (MutableLineChunk) chunk;
		if (mlc == null)
			return;
		try {
			LineModel model = mlc.getLineModel();
			
			// we can close now
			mlc.close();
			
			// close model if no more chunks
			if (model != null && model.getChunkCount() < 1) {
				if (logger.isLoggable(Level.FINER))
					logger.finer("Closing unused model: " + model + ", line="
					+ line);
				model.close();
				if (logger.isLoggable(Level.FINE))
					logger.fine("Closed unused model: " + model + ", line="
					+ line);
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so callers such as die() get no exception from
			// here.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	// ------------------------------------------------------------------------
	protected void addLineChunk(Line line, LineChunk chunk)
	throws IOException
	{
		line.getMutableChunkModel().addChunk(chunk);
	}
	
	// ------------------------------------------------------------------------
	protected void removeLineChunk(Line line, LineChunk chunk)
	throws IOException
	{
		line.getMutableChunkModel().removeChunk(chunk);
	}
	
	// ------------------------------------------------------------------------
	protected boolean moveLineChunk(
		Line line,
		LineChunk chunk,
		long newChunkOfs,
		long newChunkEnd,
		int newIndex
	)
	throws IOException
	{
		if (line == null)
			return false;
		if (chunk == null)
			return false;
		return line.getMutableChunkModel().moveChunk(
			chunk,
			newChunkOfs,
			newChunkEnd,
			newIndex
		);
	}
	
	// ------------------------------------------------------------------------
	/**
	 * @return LineChunk[] of two parts, the A part, and the B part
	 */
	protected LineChunk[] splitLineChunk(
		Line line,
		LineChunk chunk,
		long splitOfs
	)
	throws IOException
	{
		// splitOfs counts from the chunk's start and must lie in 1 to chunkLen - 1, so each part
		// is at least one unit long.
		if (splitOfs < 1)
			throw new IllegalArgumentException("Invalid split offset: " +
			splitOfs + " < 1");
		LineModel model = chunk.getLineModel();
		long chunkOfs = chunk.getChunkOfs();
		long chunkEnd = chunk.getChunkEnd();
		long chunkLen = chunkEnd - chunkOfs;
		if (splitOfs >= chunkLen)
			throw new IllegalArgumentException("Invalid split offset: " +
			splitOfs + " >= " + chunkLen);
		long modelOfs = chunk.getModelOfs();
		long modelEnd = chunk.getModelEnd();
		
		// create the A and B chunks from the original chunk
		LineChunk a = model.createLineChunk(
			chunkOfs,
			chunkOfs + splitOfs,
			modelOfs,
			Math.min((modelOfs + splitOfs), modelEnd)
		);
		// In the same example modelOfs becomes 40, past modelEnd 30, so modelEnd is raised to 40.
		// B then spans 140 to 150 over an empty model range from 40 to 40, and its model range
		// never runs backward.
		modelOfs += splitOfs;
		if (modelOfs > modelEnd)
			modelEnd = modelOfs;
		LineChunk b = model.createLineChunk(
			chunkOfs + splitOfs,
			chunkEnd,
			modelOfs,
			modelEnd
		);
		
		// remove original, add back in split parts
		removeLineChunk(line, chunk);
		addLineChunk(line, a);
		addLineChunk(line, b);
		
		// return parts
		return new LineChunk[] { a, b };
	}
	
	// ------------------------------------------------------------------------
	/**
	 * Appends frameCount frames of source, from sourceFrame on, to target: reversed in time when
	 * reverse is set, else inverted in sign. The frames pass through a buffer of bufferFrames
	 * frames; a reverse copy reads the source blocks from the last one backward.
	 */
	protected void modifySampleFrames(
		SampleModel source,
		long sourceFrame,
		long frameCount,
		SampleModel target,
		int bufferFrames,
		boolean reverse
	)
	throws IOException
	{
		int channels = source.getChannels();
		// One buffer of bufferFrames frames is built once and reused for every block; sample
		// positions are the frame number times channels.
		SampleBuffer buffer = new DoubleArraySampleBuffer(channels,
			bufferFrames * channels, source.getFrameRate(),
			new double[bufferFrames * channels]);
		for (long done = 0; done < frameCount; ) {
			int n = (int) Math.min(bufferFrames, frameCount - done);
			// Reverse example: with frameCount 10 and bufferFrames 4 this reads frames 6-9, then
			// 2-5, then 0-1. Each block is reversed in place, so appending them in this order
			// yields the whole range reversed.
			long frame = reverse ? (sourceFrame + frameCount - done - n)
				: (sourceFrame + done);
			source.get(frame * channels, buffer, 0, n * channels);
			if (reverse)
				reverseSampleBufferFrames(buffer, 0, n);
			else
				inverseSampleBufferFrames(buffer, 0, n);
			target.append(buffer, 0, n * channels);
			done += n;
		}
	}
	
	// ------------------------------------------------------------------------
	private void reverseSampleBufferFrames(
		SampleBuffer sampleBuffer,
		int frameIndex,
		int frameCount
	)
	{
		int channels = sampleBuffer.getChannels();
		if (channels < 1)
			return;
		// This makes frameCount / 2 swaps: with 5 frames, frames 0 and 4 swap, then 1 and 3, and
		// frame 2 stays; 0 or 1 frames do nothing.
		int values = frameCount / 2;
		if (values < 1)
			return;
		
		int a =
			(frameIndex * channels),
			b =
				((frameIndex + frameCount - 1) * channels),
				binc = -(2 * channels);
		double x;
		for (int n = 0; n < values; n++) {
			for (int i = 0; i < channels; i++) {
				x = sampleBuffer.getDouble(a);
				sampleBuffer.set(a, sampleBuffer.getDouble(b));
				sampleBuffer.set(b, x);
				a++;
				b++;
			}
			// After the channel loop b has moved one frame forward, so stepping back two frames
			// puts it at the start of the previous frame.
			b += binc;
		}
	}
	
	// ------------------------------------------------------------------------
	private void inverseSampleBufferFrames(
		SampleBuffer sampleBuffer,
		int frameIndex,
		int frameCount
	)
	{
		int channels = sampleBuffer.getChannels();
		if (channels < 1)
			return;
		// z is the exclusive end in sample values, and every value up to it has its sign flipped.
		int a = (frameIndex * channels), z = (a + (frameCount * channels));
		for (; a < z; a++)
			sampleBuffer.set(a, -sampleBuffer.getDouble(a));
	}
}
