/*
 * Contract for a mix tape search that builds a crate from entries and options, reports progress
 * and error rates, and can be stopped.
 */
package com.peltadex.mixtape;

import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaEntry;

public interface MixTapeGenerator {
	
	public MediaCrate generateMixTape(MediaEntry[] mediaEntries, MixTapeGeneratorOptions generatorOptions);
	public void stop();
	public double getProgress();
	public double getStartErrorRate();
	public double getCurrentErrorRate();

}
