/*
 * Chunk line view that lifts the model unit-length cap for one chosen recording chunk, so that
 * chunk is limited only by its model bounds when painted.
 */
package com.peltadex.model.view;

import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;

public class MidiChunkModelLineView extends ChunkModelLineView {

	protected LineChunk recordingChunk;

	/**
	 * The recording chunk has no unit length limit.
	 */
	@Override
	protected long getUnitLength(LineChunk chunk, LineModel model) {
		return chunk == recordingChunk ? Long.MAX_VALUE : super.getUnitLength(
				chunk, model);
	}

	public LineChunk getRecordingChunk() {
		return recordingChunk;
	}

	public void setRecordingChunk(LineChunk recordingChunk) {
		this.recordingChunk = recordingChunk;
	}

}
