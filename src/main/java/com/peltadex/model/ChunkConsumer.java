package com.peltadex.model;

/**
 * Receives chunk intervals one at a time from the ChunkModel getIntervals overloads.
 */
public interface ChunkConsumer {

	/**
	 * Reports the given chunk intersection to this consumer.
	 */
	boolean consume(ChunkInterval chunk);

}
