/*
 * Base for formats described by an LFSR definition. It keeps the definition for the format's
 * lifetime and copies its name and title into the parent once at construction. Scratch-mode checks
 * and decoder creation are handed to a replaceable TimecodeDecoderFactory, with this format passed
 * along as the first argument. Without an explicit factory, the shared LfsrTimecodeDecoderFactory
 * instance is used. Audio decoding is reported as supported and MIDI decoding as not.
 */
package com.peltadex.timecode.common;

import com.peltadex.timecode.AbstractTimecodeFormat;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.impl.LfsrTimecodeDecoderFactory;

public abstract class LfsrTimecodeFormat extends AbstractTimecodeFormat {

	private final LfsrTimecodeDefinition definition;
	/**
	 * Not final: setFactory may swap it later, and every following call uses the new factory.
	 */
	private TimecodeDecoderFactory factory;

	public LfsrTimecodeFormat(LfsrTimecodeDefinition definition) {
		// Falls back to the instance returned by LfsrTimecodeDecoderFactory.getInstance.
		this(definition, getDefaultTimecodeDecoderFactory());
	}

	public LfsrTimecodeFormat(LfsrTimecodeDefinition definition, TimecodeDecoderFactory factory) {
		this.definition = definition;
		this.factory = factory;

		// Read only here, so a null definition throws NullPointerException, and a definition's
		// later name or title changes never reach the parent.
		setName(definition.getName());
		setTitle(definition.getTitle());
	}

	protected static TimecodeDecoderFactory getDefaultTimecodeDecoderFactory() {
		return LfsrTimecodeDecoderFactory.getInstance();
	}

	public final LfsrTimecodeDefinition getDefinition() {
		return definition;
	}

	public TimecodeDecoderFactory getFactory() {
		return factory;
	}

	protected void setFactory(TimecodeDecoderFactory factory) {
		this.factory = factory;
	}

	@Override
	public boolean isScratchModeSupported(int scratchMode) {
		// A null factory makes this throw NullPointerException.
		return factory.isScratchModeSupported(this, scratchMode);
	}

	@Override
	public boolean isMidiDecoderSupported() {
		return false;
	}

	@Override
	public boolean isAudioDecoderSupported() {
		return true;
	}

	@Override
	public TimecodeDecoder createDecoder(float inputRate, int inputBufFrames, float outputRate, int outputBufFrames, double[] outputBuffer)
			throws IllegalArgumentException {
		// All rates, frame counts and the output buffer are forwarded unchanged; argument errors
		// are left to the factory.
		return factory.createDecoder(this, inputRate, inputBufFrames, outputRate, outputBufFrames, outputBuffer);
	}
}
