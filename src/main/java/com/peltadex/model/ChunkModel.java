/*
 * Exposes an ordered set of line chunks and the chunk intervals they form along a long offset
 * axis. Access is guarded by a shared lock, and registered ChunkListener callbacks are told about
 * changes.
 */
package com.peltadex.model;

import com.dravivik.util.lock.ReadWriteLock;

public interface ChunkModel {

	ReadWriteLock getLock();

	void registerChunkListener(ChunkListener cl);

	void unregisterChunkListener(ChunkListener cl);

	int getChunkCount();

	LineChunk getChunkAt(int i);

	LineChunk[] getChunks(LineChunk[] chunk);

	boolean containsChunk(LineChunk chunk);

	int getChunkIndex(LineChunk chunk);

	int getIntervalCount();

	ChunkInterval getIntervalAt(int index);

	ChunkInterval[] getIntervals(ChunkInterval[] intervals);

	int getIntervals(ChunkConsumer sel);

	/**
	 * Interval query between ofs and end that writes into the given array slice set by intervalOfs
	 * and intervalWidth.
	 */
	int getIntervals(long ofs, long end, ChunkInterval[] interval, int intervalOfs,
			int intervalWidth);

	int getIntervals(long ofs, long end, ChunkConsumer cons);

	int getIntervalIndex(ChunkInterval interval);

	int getIntervalIndex(long ofs);

	ChunkInterval getInterval(long ofs);

	void getIntervalsAround(long ofs, ChunkInterval[] intervals);

	/** Computes the length of this model in relative time units. */
	long computeTimeLength();

}
