/*
 * Declares start-up, shutdown, play, stop and a stop line offset for MIDI playback.
 */
package com.peltadex.waxlab.impl;

public interface MidiPlayer{
	boolean isRunning();
	void startup()throws InterruptedException;
	void shutdown();
	long getStopLineOfs();
	void setStopLineOfs(long stopLineOfs);
	void play();
	void stop();
}
