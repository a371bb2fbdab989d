package com.peltadex.model;

import com.dravivik.util.TimeUnit;
import com.dravivik.util.midi.model.StateModel;
import com.dravivik.util.midi.model.TrackModel;

import java.io.IOException;

public interface MidiModel extends LineModel, TrackModel {

	boolean isReadOnly();

	/**
	 * Decides how getTickRate and getTickLength are read: ticks per this unit, and a length in ms
	 * or ticks.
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

	int mergeMidiModel(long draftTicks, long draftLength, TrackModel model,
			TimeUnit timeUnit, long modelTicks, long modelLength);

	void flush() throws IOException;

	@Override
	void close() throws IOException;

	StateModel getStateModel();
}
