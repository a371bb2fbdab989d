/*
 * Holds one MediaEntry together with mutable per-track timing, tempo, pitch and fade values for
 * producing a mix tape. Every numeric field starts at 0.0 until a setter assigns it.
 */
package com.peltadex.mixtape;

import com.dravivik.util.media.MediaEntry;

/**
 * Mix Tape Producer Entry.
 */
public class MixTapeProducerEntry {

	private MediaEntry mediaEntry;
	
	/**
	 * Time and tempo fields have no checks. The setters accept any double, including NaN and
	 * negative values, so any range rule must be enforced by the code that fills them.
	 */
	private double startTime;
	private double endTime;
	private double startBpm;
	private double endBpm;
	private double prevBpm;
	private double nextBpm;
	/**
	 * The pitch and fade durations are held as doubles in milliseconds, matching the millisecond
	 * limits kept in MixTapeProducerOptions.
	 */
	private double pitchInMillis;
	private double pitchOutMillis;
	private double pitchInNeedle;
	private double pitchOutNeedle;
	private double fadeInMillis;
	private double fadeOutMillis;
	
	/**
	 * The entry is stored as given, with no null check. All other values remain 0.0 until set.
	 */
	public MixTapeProducerEntry( MediaEntry mediaEntry ) {
		this.mediaEntry = mediaEntry;
	}

	public MediaEntry getMediaEntry() {
		return mediaEntry;
	}

	public void setMediaEntry( MediaEntry mediaEntry ) {
		this.mediaEntry = mediaEntry;
	}

	public double getStartTime() {
		return startTime;
	}

	public void setStartTime( double startTime ) {
		this.startTime = startTime;
	}

	public double getEndTime() {
		return endTime;
	}

	public void setEndTime( double endTime ) {
		this.endTime = endTime;
	}

	public double getStartBpm() {
		return startBpm;
	}

	public void setStartBpm( double startBpm ) {
		this.startBpm = startBpm;
	}

	public double getEndBpm() {
		return endBpm;
	}

	public void setEndBpm( double endBpm ) {
		this.endBpm = endBpm;
	}

	public double getPrevBpm() {
		return prevBpm;
	}

	public void setPrevBpm( double prevBpm ) {
		this.prevBpm = prevBpm;
	}

	public double getNextBpm() {
		return nextBpm;
	}

	public void setNextBpm( double nextBpm ) {
		this.nextBpm = nextBpm;
	}

	public double getPitchInMillis() {
		return pitchInMillis;
	}

	public void setPitchInMillis( double pitchInMillis ) {
		this.pitchInMillis = pitchInMillis;
	}

	public double getPitchOutMillis() {
		return pitchOutMillis;
	}

	public void setPitchOutMillis( double pitchOutMillis ) {
		this.pitchOutMillis = pitchOutMillis;
	}

	public double getFadeInMillis() {
		return fadeInMillis;
	}

	public void setFadeInMillis( double fadeInMillis ) {
		this.fadeInMillis = fadeInMillis;
	}

	public double getFadeOutMillis() {
		return fadeOutMillis;
	}

	public void setFadeOutMillis( double fadeOutMillis ) {
		this.fadeOutMillis = fadeOutMillis;
	}

	public double getPitchInNeedle() {
		return pitchInNeedle;
	}

	public void setPitchInNeedle( double pitchInNeedle ) {
		this.pitchInNeedle = pitchInNeedle;
	}

	public double getPitchOutNeedle() {
		return pitchOutNeedle;
	}

	public void setPitchOutNeedle( double pitchOutNeedle ) {
		this.pitchOutNeedle = pitchOutNeedle;
	}

}
