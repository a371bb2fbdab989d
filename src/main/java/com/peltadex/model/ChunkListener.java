package com.peltadex.model;

import java.util.EventListener;

/**
 * Provides access to ChunkModel changes. The chunk inserters/ and deleters will be
 * called before and after the ChunkModel changes described by the parameters. On an atomic
 * ChunkModel action, first the <code>chunkRemoved</code> methods and then the <code>chunkAdded</code>
 * methods will be called.
 */
public interface ChunkListener extends EventListener {

	/**
	 * Indicate a LineChunk addition to a ChunkModel. In a lineically searched chunk array,
	 * the new chunk is located at position "index", before the chunk which before also was
	 * located at this position, and all of the following chunks are moved by one index
	 * position to the greater part.
	 */
	void chunkAdded(LineChunk chunk, int index);
	
	/**
	 * One chunk is removed from the ChunkModel. The chunk was at index. All chunks after that
	 * index are moved by one index position to the lesser position.
	 */
	void chunkRemoved(LineChunk chunk, int index);
	
	/**
	 * Indicates that a chunk is moved without any other chunk to be moved concurrencely. One
	 * chunk at the old index position is deleted, and in the same moment its former content is
	 * moved to the corresponding new index, which means all the chunks between the old and the
	 * new index decrease/increase their face by one.
	 */
	void chunkMoved(LineChunk chunk, int oldInd, int newInd, long newOfs, long newEnd);

	/**
	 * Reports a change over the time range fromTime to toTime, without naming single chunks or
	 * indexes.
	 */
	void chunksChanged(long fromTime, long toTime);

}
