/*
 * Timecode view that reuses the read-only windowing of its parent, reports the unit length as its
 * frame length and rejects getValues. Subclasses can read and change the padding value none
 * through getNone and setNone.
 */
package com.peltadex.model.impl;

import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.TimecodeModel;

import java.io.IOException;

public class ChunkTimecodeModel extends ChunkSampleModel implements TimecodeModel {
	public ChunkTimecodeModel(LineChunk chunk, long unitLen, SampleModel model, long modelOfs, long modelEnd) { super(chunk, unitLen, model, modelOfs, modelEnd); }

	@Override
	public long getFrameLength() { return unitLen; }

	@Override
	public void getValues(double framePosition, double framesPerUnit, double[] dst, int off, int len) throws IOException { throw new UnsupportedOperationException(); }

	protected double getNone() { return none; }
	protected void setNone(double none) { this.none = none; }

}
