package com.peltadex.model;

import com.peltadex.fader.FaderDecoder;

public interface ModelFaderDecoder extends FaderDecoder {
	
	/**
	 * Sets the sampling position that the next decode starts from.
	 */
	public void seek(long pos);
	
	/**
	 * Returns the number of decoded frames, beginning from the current sampling position.
	 * The decoded samples have to be retrieved using getValues(,,).
	 */
	public int decode(long sampleCount);
	
}
