package com.peltadex.model;

import com.dravivik.util.Resource;

import java.io.IOException;

public interface LineModel {

	String getName();

	void setName(String name);

	Resource getResource();

	void setResource(Resource resource);

	String[] getTrackIds();

	void setTrackIds(String[] trackIds);

	long getNanoLength();

	/**
	 * Length in the model's own units, which advance at getUnitRate per second.
	 */
	long getUnitLength();

	/**
	 * Returns the current unit rate of this model. The rate denotes how many units the
	 * model will advance if one second of source information passed by. Like a
	 * counter, which ticks at a certain pace.
	 */
	float getUnitRate();

	boolean isModelEmpty();

	/**
	 * Chunks made here are MutableLineChunk and end through their close method.
	 */
	MutableLineChunk createLineChunk(long ofs, long end, long drawOfs, long drawEnd);

	int getChunkCount();

	void close() throws IOException;

}
