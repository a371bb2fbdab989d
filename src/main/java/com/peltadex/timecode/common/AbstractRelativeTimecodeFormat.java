/*
 * Adds no behaviour of its own: both constructors pass the definition, and the decoder factory if
 * one is given, straight to the LFSR format base.
 */
package com.peltadex.timecode.common;

public abstract class AbstractRelativeTimecodeFormat extends LfsrTimecodeFormat {

	public AbstractRelativeTimecodeFormat(LfsrTimecodeDefinition definition, TimecodeDecoderFactory factory) {
		super(definition, factory);
	}

	public AbstractRelativeTimecodeFormat(LfsrTimecodeDefinition definition) {
		super(definition);
	}
}
