package com.dravivik.util;

/**
 * A task the user can follow (progress, description) and possibly stop.
 */
public interface Execution {

	String getName();

	/** @return the progress from 0 to 1 */
	double getProgress();

	boolean isRunning();

	void stop();

	int getExceptionCount();

	Throwable getExceptionAt(int index);
}
