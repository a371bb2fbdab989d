package com.dravivik.util;

/**
 * A timer of a {@link TimerQueue}: runs its target after the delay, once or repeatedly.
 */
public interface Timer {

	boolean isActive();

	void start();

	void stop();

	int getDelay();

	void setDelay(int delay);

	boolean isRepeats();

	void setRepeats(boolean repeats);
}
