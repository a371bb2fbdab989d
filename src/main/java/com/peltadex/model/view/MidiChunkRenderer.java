/*
 * Extends the chunk renderer contract with what a MIDI renderer is configured with: a time source,
 * the chunk being recorded, a color palette and several numeric drawing limits.
 */
package com.peltadex.model.view;

import com.peltadex.model.LineChunk;

public interface MidiChunkRenderer extends ChunkRenderer {
	void setLineManager(LineManager lineManager);
	void setRecordingChunk(LineChunk recordingChunk);
	void setPalette(MidiColorPalette palette);
	
	int getNodeLimit();
	void setNodeLimit(int nodeLimit);

	long getMaxControlInactiveMillis();
	void setMaxControlInactiveMillis(long maxControlInactiveMillis);
	
	int getMaxControlSmoothPixels();
	void setMaxControlSmoothPixels(int maxSmoothPixels);
	
	int getMinNoteSize();
	void setMinNoteSize(int minNoteSize);
}
