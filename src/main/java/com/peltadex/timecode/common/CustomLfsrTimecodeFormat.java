/*
 * Builds a format from a user-filled definition by first copying it into the nested Definition.
 * Later setter calls on the caller's object therefore leave this format's values unchanged.
 */
package com.peltadex.timecode.common;

public class CustomLfsrTimecodeFormat extends LfsrTimecodeFormat {
	
	/**
	 * Needed because the base definition class is abstract and its copy constructor is protected.
	 */
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition(CustomLfsrTimecodeDefinition def) {
			super(def);
		}
	}

	public CustomLfsrTimecodeFormat(CustomLfsrTimecodeDefinition definition, TimecodeDecoderFactory factory) {
		super(new Definition(definition), factory);
	}

	public CustomLfsrTimecodeFormat(CustomLfsrTimecodeDefinition definition) {
		super(new Definition(definition));
	}
	
}
