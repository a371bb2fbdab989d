package com.peltadex.scratch;

/**
 * Scratch player for model of type audio or control.
 */
public interface ScratchPlayer {
	
	/**
	 * The frame rate of the timecode generation.
	 */
	public float getFrameRate();
	
	/**
	 * Get underlying model.
	 */
	public ScratchModel getScratchModel();
	
	/**
	 * Get current position.
	 */
	public double getPosition();
	/**
	 * Get current velocity.
	 */
	public double getVelocity();
}
