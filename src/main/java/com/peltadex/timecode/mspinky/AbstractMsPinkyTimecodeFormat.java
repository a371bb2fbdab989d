package com.peltadex.timecode.mspinky;

import com.peltadex.timecode.AbstractTimecodeFormat;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.common.AbstractTimecodeDecoder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract class holds the base implementation for all MsPinky format
 * implementations.
 */
public abstract class AbstractMsPinkyTimecodeFormat extends AbstractTimecodeFormat implements MsPinkyConst {

	private static final Logger logger = Logger.getLogger(AbstractMsPinkyTimecodeFormat.class.getName());

	/**
	 * Default used only by the no-argument constructor; the generation subclasses replace it with
	 * 0, 1 or 2 before any decoder is created.
	 */
	private int generation = 3;

	public AbstractMsPinkyTimecodeFormat() {
	}

	public AbstractMsPinkyTimecodeFormat( int generation ) {
		setName("MsPinky#"+generation);
		setTitle("MsPinky#"+generation);
		this.generation = generation;
	}

	public int getBits() {
		return -1;
	}

	/**
	 * Only relative scratching is offered. Every other mode, including values not listed, is
	 * reported as unsupported.
	 */
	public boolean isScratchModeSupported( int scratchMode ) {
		switch ( scratchMode ) {
		case AbstractTimecodeDecoder.MODE_RELATIVE:
			return true;
		case AbstractTimecodeDecoder.MODE_ABSOLUTE:
		case AbstractTimecodeDecoder.MODE_INTERNAL:
		case AbstractTimecodeDecoder.MODE_SPLATTER:
		case AbstractTimecodeDecoder.MODE_ULTIMATE:
			return false;
		}
		return false;
	}

	public boolean isMidiDecoderSupported() {
		return false; // no MIDI, just audio signal
	}

	public boolean isAudioDecoderSupported() {
		return true;
	}

	public TimecodeDecoder createDecoder( final float inputRate, final int inputBufFrames, final float outputRate, final int outputBufFrames, final double[] outputBuffer ) throws IllegalArgumentException {
		// check for compatibility
		if ( outputRate != inputRate )
			throw new IllegalArgumentException("Unsupported/Incompatible frame rates: outputRate="+outputRate+", inputRate="+inputRate);
		// Both decoders take only the input rate and frame count and write one output value per
		// input frame, so the output side must match the input.
		if ( outputBufFrames != inputBufFrames )
			throw new IllegalArgumentException("Unsupported/Incompatible buffer frames: outputBufFrames="+outputBufFrames+", inputBufFrames="+inputBufFrames);

		// required decoder configuration
		final int mode = AbstractTimecodeDecoder.MODE_RELATIVE;
		// Both decoders skip a negative sharpness and a zero threshold, so the native object keeps
		// its own settings.
		final double sharpness = -1.0;
		final double threshold = 0;

		// try to create a decoder
		AbstractTimecodeDecoder d = null;

		// first try to use the pinkyWrapper class (on every system: the wrapper of this build runs anywhere)
		if ( d == null ) {
				if ( logger.isLoggable(Level.FINE) ) logger.fine("Trying to create MPWrapperTimecodeDecoder...");
				// Throwable is caught so that a missing wrapper class or native library falls
				// through to the MPVT attempt.
				try {
					d = new MPWrapperTimecodeDecoder(this,inputRate,inputBufFrames,outputBuffer,generation,mode,sharpness,threshold);
				}
				catch( Throwable e ) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
		}

		// if the wrapper failed, then lookup the native libary
		if ( d == null ) {
			if ( logger.isLoggable(Level.FINE) ) logger.fine("Trying to create MPVTTimecodeDecoder...");
			// MPVTLibrary loads its native library on first use here. A link failure is logged,
			// and the null check below reports it.
			try {
				d = new MPVTTimecodeDecoder(this,inputRate,inputBufFrames,outputBuffer,generation,mode,sharpness,threshold);
			}
			catch( Throwable e ) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// if neither a wrapper nor a native library could be loaded/created
		if ( d == null )
			throw new RuntimeException("Unable to create MsPinky-TimecodeDecoder! See previous error messages.");

		// return the created decoder
		if ( logger.isLoggable(Level.FINE) ) logger.fine("TimecodeDecoder created: "+d);
		return d;
	}

	public int getGeneration() {
		return generation;
	}

	protected void setGeneration( int generation ) {
		this.generation = generation;
	}

}
