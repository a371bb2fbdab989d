package com.peltadex.scratch;

/**
 * A timecode based ScratchModel.
 */
public interface TimecodeScratchModel extends ScratchModel {
	/**
	 * Get timecode value at offset.
	 */
	public double get(double offset);
}
