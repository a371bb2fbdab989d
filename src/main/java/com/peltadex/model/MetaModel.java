package com.peltadex.model;

import com.dravivik.util.TimeUnit;
import com.peltadex.scratch.ScratchMetaModel;

import java.io.IOException;

public interface MetaModel extends LineModel, ScratchMetaModel {

	boolean isReadOnly();

	/**
	 * Decides how getTickRate and getTickLength are read: ticks per this unit, ms or ticks.
	 */
	TimeUnit getTimeUnit();

	void setTimeUnit(TimeUnit timeUnit);

	/**
	 * Returns the tick rate in ticks per time unit.
	 */
	float getTickRate();

	/**
	 * Returns the length of this model's sequence in ms or ticks
	 */
	long getTickLength();

	void flush() throws IOException;

	@Override
	void close() throws IOException;
}
