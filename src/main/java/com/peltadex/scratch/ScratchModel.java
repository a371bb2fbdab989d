package com.peltadex.scratch;

import java.io.IOException;

/**
 * Model of scratch data.
 * 
 */
public interface ScratchModel {
	/**
	 * Get frame rate.
	 */
	public float getFrameRate();
	
	/**
	 * Close model.
	 */
	public void close() throws IOException;
	/**
	 * Reload data between times.
	 */
	public void reload(long start, long end) throws IOException;
}
