package com.peltadex.waxlab.edit;

import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.view.AbstractLineWrapper;

import java.io.IOException;

/**
 * UndoableEdit that adds the reversed or inverted copy of a chunk to a line, in the place of the
 * chunk that the edit before it removed. The changed frames go into a new model; the old chunk's
 * model stays as it was.
 */
public class LineChunkModifyEdit
extends
	LineChunkAddEdit
{
	private static final long serialVersionUID = -2811577059344218047L;
	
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
		super(lineWrapper, line, null);
		SampleModel source = (SampleModel) chunk.getLineModel();
		double rate = source.getFrameRate();
		long modelFrames = source.getSamples() / source.getChannels();
		long frameOfs = Math.min(LineUtil.getUnitOfs(chunk.getModelOfs(), rate), modelFrames);
		long frameEnd = Math.min(LineUtil.getUnitOfs(chunk.getModelEnd(), rate), modelFrames);
		modifySampleFrames(source, frameOfs, frameEnd - frameOfs,
			(SampleModel) targetModel, bufferFrames, reverse);
		setChunk(targetModel.createLineChunk(chunk.getChunkOfs(),
			chunk.getChunkEnd(), 0L, targetModel.getNanoLength()));
		perform();
	}
}
