/*
 * Chunk bound to a RealFaderModel that registers it on creation; the chunk leaves that model when
 * it closes.
 */
package com.peltadex.model.impl;

import com.peltadex.model.FaderChunk;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineModel;

public class RealFaderChunk extends AbstractLineChunk implements FaderChunk {
	protected RealFaderModel faderModel;
	
	public RealFaderChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd, RealFaderModel faderModel) {
		super(chunkOfs, chunkEnd, modelOfs, modelEnd);
		this.faderModel = faderModel;
	}
	
	public final LineModel getLineModel() { return faderModel; }
	
	/**
	 * The field is cleared before the model is notified, so a repeated close returns early.
	 */
	public void close() { 
		RealFaderModel model = faderModel;
		if (model == null) return;
		faderModel = null;
		model.chunkClosed(this); 
	}

	public FaderModel getFaderModel() { return faderModel; }
	protected void setFaderModel(RealFaderModel faderModel) { this.faderModel = faderModel; }
	
	public long computeLineEnd() {
		RealFaderModel model = faderModel;
		// A detached chunk reports its own start as its end, giving zero length.
		if (model == null) return chunkOfs;
		return computeLineEnd(model.getFrameLength(), model.getFrameRate());
	}
}
