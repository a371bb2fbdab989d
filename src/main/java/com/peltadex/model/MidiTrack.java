/*
 * A line track that adds a name, time unit, event count and tick length.
 */
package com.peltadex.model;

import com.dravivik.util.TimeUnit;

public interface MidiTrack extends LineTrack {

	String getTrackName();

	TimeUnit getTimeUnit();

	long getEventCount();

	long getTickLength();

}
