/*
 * Wraps another FormatConversionProvider so that its failures are contained. Every query reads the
 * codec field once, answers with an empty array or false when it is null, and otherwise delegates;
 * any Throwable from the codec goes to handleException and is replaced by that same neutral
 * answer. The two stream methods throw IllegalArgumentException instead, both for a null codec and
 * for a failure. Subclasses may start with the protected constructor and supply the codec later
 * through setCodec.
 */
package com.dravivik.util.sound;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.FormatConversionProvider;

public class FormatConversionProviderWrapper extends FormatConversionProvider {
	private static final Logger logger = Logger.getLogger(FormatConversionProviderWrapper.class.getName());
	
	/**
	 * These are shared zero-length results; with no elements they can be handed to every caller.
	 */
	private static final Encoding[] NO_ENCODINGS = new Encoding[0];
	private static final AudioFormat[] NO_FORMATS = new AudioFormat[0];
	private FormatConversionProvider codec;
	
	/**
	 * Leaves codec null, so until setCodec is called every query returns its empty answer and both
	 * stream methods throw.
	 */
	protected FormatConversionProviderWrapper() {
		
	}
	
	public FormatConversionProviderWrapper(FormatConversionProvider codec) {
		this();
		this.codec = codec;
	}
	
	/**
	 * Logs only at FINER, and builds the message only when that level is enabled; subclasses can
	 * override it to react differently.
	 */
	protected void handleException(Throwable e) {
		if(logger.isLoggable(Level.FINER)){
			String msg = "Audio codec '" + codec + "' failed: " + e;
			logger.finer(msg);
		}
	}

	@Override
	public Encoding[] getSourceEncodings() {
		// Reading the field into a local means the null check and the call use the same codec even
		// if setCodec runs in between.
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return NO_ENCODINGS;
		}
		try {
			return c.getSourceEncodings();
		}catch(Throwable e) {
			handleException(e);
			return NO_ENCODINGS;
		}
	}

	@Override
	public Encoding[] getTargetEncodings() {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return NO_ENCODINGS;
		}
		try {
			return c.getTargetEncodings();
		}catch(Throwable e) {
			handleException(e);
			return NO_ENCODINGS;
		}
	}

	@Override
	public boolean isSourceEncodingSupported(Encoding sourceEncoding) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return false;
		}
		try {
			return c.isSourceEncodingSupported(sourceEncoding);
		}catch(Throwable e) {
			handleException(e);
			return false;
		}
	}

	@Override
	public boolean isTargetEncodingSupported(Encoding targetEncoding) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return false;
		}
		try {
			return c.isTargetEncodingSupported(targetEncoding);
		}catch(Throwable e) {
			handleException(e);
			return false;
		}
	}

	@Override
	public Encoding[] getTargetEncodings(AudioFormat sourceFormat) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return NO_ENCODINGS;
		}
		try {
			return c.getTargetEncodings(sourceFormat);
		}catch(Throwable e) {
			handleException(e);
			return NO_ENCODINGS;
		}
	}

	@Override
	public boolean isConversionSupported(Encoding targetEncoding, AudioFormat sourceFormat) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return false;
		}
		try {
			return c.isConversionSupported(targetEncoding, sourceFormat);
		}catch(Throwable e) {
			handleException(e);
			return false;
		}
	}

	@Override
	public AudioFormat[] getTargetFormats(Encoding targetEncoding, AudioFormat sourceFormat) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return NO_FORMATS;
		}
		try {
			return c.getTargetFormats(targetEncoding, sourceFormat);
		}catch(Throwable e) {
			handleException(e);
			return NO_FORMATS;
		}
	}

	@Override
	public boolean isConversionSupported(AudioFormat targetFormat, AudioFormat sourceFormat) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			return false;
		}
		try {
			return c.isConversionSupported(targetFormat, sourceFormat);
		}catch(Throwable e) {
			handleException(e);
			return false;
		}
	}

	@Override
	public AudioInputStream getAudioInputStream(Encoding targetEncoding, AudioInputStream sourceStream) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			throw new IllegalArgumentException();
		}
		try {
			return c.getAudioInputStream(targetEncoding, sourceStream);
		}catch(IllegalArgumentException e) {
			handleException(e);
			throw e;
		}catch(Throwable e) {
			handleException(e);
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	@Override
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
		FormatConversionProvider c = this.codec;
		if(c == null) {
			throw new IllegalArgumentException();
		}
		try {
			return c.getAudioInputStream(targetFormat, sourceStream);
		}catch(IllegalArgumentException e) {
			handleException(e);
			throw e;
		}catch(Throwable e) {
			handleException(e);
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return super.toString() + "[codec=" + codec + "]";
	}

	protected FormatConversionProvider getCodec() {
		return codec;
	}

	protected void setCodec(FormatConversionProvider codec) {
		this.codec = codec;
	}
	
}
