package com.peltadex.model;

public interface ChunkInterval {

	long getOfs();

	long getEnd();

	int getChunkCount();

	LineChunk getChunkAt(int i);

	LineChunk getLastChunk();

	boolean containsChunk(LineChunk chunk);

	int getChunkIndex(LineChunk chunk);

	/**
	 * Looks a chunk up by the value its getIdHash returns.
	 */
	int getChunkIndex(int idHash);

	/**
	 * Computes a rather save hash code from the chunks in this interval. It is not
	 * the same function as the intervals hashCode()!
	 */
	int getChunkHash();

	boolean equalsChunks(ChunkInterval ci);

}
