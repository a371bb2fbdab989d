/*
 * Scores an ordering of media entries. PeltaDexMixTapeGenerator keeps only changes that make this
 * score lower.
 */
package com.peltadex.mixtape;

import com.dravivik.util.media.MediaEntry;

/**
 * Mix Tape Validator.
 */
public interface MixTapeValidator {

	double validate( MediaEntry[] entries, MixTapeGeneratorOptions generatorOptions );
	
}
