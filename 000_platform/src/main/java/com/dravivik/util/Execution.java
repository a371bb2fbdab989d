package com.dravivik.util;

/**
 * A task the user can follow (progress, description) and possibly stop.
 */
public interface Execution {

	String getName();

	String getDescription();

	String getStatus();

	/** @return the progress from 0 to 1 */
	double getProgress();

	boolean isRunning();

	long getStartMillis();

	boolean isStopSupported();

	boolean isPauseSupported();

	void stop();

	int getExceptionCount();

	Throwable getExceptionAt(int index);
}
