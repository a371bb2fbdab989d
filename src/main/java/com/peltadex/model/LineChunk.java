package com.peltadex.model;

public interface LineChunk {

	/**
	 * Key that ChunkInterval.getChunkIndex(int) finds this chunk by.
	 */
	int getIdHash();

	long getChunkOfs();

	long getChunkEnd();

	/**
	 * Calculates the extent of the line of this chunk. After one chunk a gap may follow
	 * until the next chunk appears. Hence, the next chunk may start sometimes latest after
	 * this method returns, but never earlier.
	 */
	long computeLineEnd();

	LineModel getLineModel();

	long getModelOfs();

	long getModelEnd();

	int getZOrder();

}
