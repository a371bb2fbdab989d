/*
 * Decodes the same way as the JNA decoder but through a MsPinkyWrapper object using plain Java
 * arrays. Audio is split into left and right float arrays, and processBuffer returns velocity
 * measurements, each covering 32 frames. These are integrated into per-frame positions in the
 * caller's array, and surplus values are carried to the next call through srt and cnt. The wrapper
 * is created, initialized and configured in the constructor and released by close, which finalize
 * also calls.
 */
package com.peltadex.timecode.mspinky;

import be.kotuha.pinkywrapper.MsPinkyWrapper;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.AbstractTimecodeDecoder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of {@link com.peltadex.timecode.TimecodeDecoder} which uses the
 * MsPinkyWrapper to access the native MsPinky routines.
 */
public class MPWrapperTimecodeDecoder extends AbstractTimecodeDecoder implements MsPinkyConst {

	private static final Logger logger = Logger.getLogger( MPWrapperTimecodeDecoder.class.getName() );

	private final AbstractMsPinkyTimecodeFormat format;
	private final float frameRate;

	private final float[] bufLeft;
	private final float[] bufRight;
	private final int bufLen;
	/**
	 * Fixed capacity passed to every processBuffer call, bufLen/32+1, e.g. 33 for bufLen 1024.
	 */
	private final int measurements;
	private final double[] velocity;
	private final double[] power;
	private final double[] position;

	private final double[] values;
	/**
	 * Milliseconds per frame, 1000/frameRate. This converts each velocity into a per-frame
	 * position step.
	 */
	private final double relFactor;

	/**
	 * Set to null by close, so decode must not be called after closing.
	 */
	private MsPinkyWrapper wrapper;

	/**
	 * pos is the running position. srt and cnt locate the surplus values from the last call, which
	 * decode moves to index 0.
	 */
	private volatile double pos;
	private volatile int srt;
	private volatile int cnt;

	private int mode;

	public MPWrapperTimecodeDecoder( final AbstractMsPinkyTimecodeFormat format, final float frameRate, final int maxBufferFrames, final double[] outputBuffer, final int generation, final int mode, final double sharpness, final double threshold ) {
		super();

		this.format = format;
		this.frameRate = frameRate;

		// Only MODE_ABSOLUTE enables the wrapper's absolute mode. Any other value is stored as
		// MODE_RELATIVE.
		final boolean absoluteMode = ( mode==MODE_ABSOLUTE );
		this.mode = ( absoluteMode ) ? MODE_ABSOLUTE : MODE_RELATIVE;

		this.bufLen = maxBufferFrames;
		this.bufLeft = new float[this.bufLen];
		this.bufRight = new float[this.bufLen];
		this.measurements = (this.bufLen/32)+1;
		this.velocity = new double[this.measurements];
		this.power = new double[this.measurements];
		this.position = new double[this.measurements];
		this.values = outputBuffer;
		this.pos = 0.0;
		this.relFactor = 1000.0d/frameRate;

		if ( logger.isLoggable(Level.FINE) )
			logger.fine("Creating MsPinky wrapper: bufferSize="+this.bufLen+", sampleRate="+frameRate);
		this.wrapper = new MsPinkyWrapper( this.bufLen, frameRate );
		
		if ( logger.isLoggable(Level.FINE) )
			logger.fine("MsPinky wrapper created: "+this.wrapper);
		this.wrapper.init();
		if ( logger.isLoggable(Level.FINE) )
			logger.fine("MsPinky wrapper initialized: "+this.wrapper);
		
		// The setters run after init. The FINER log below reads the values back from the wrapper.
		this.wrapper.setGeneration( generation );
		this.wrapper.setAbsoluteMode( absoluteMode );
		// A negative sharpness keeps the wrapper's setting, and the threshold is sent only when
		// negative. createDecoder passes -1.0 and 0, so neither is set from there.
		if ( sharpness>=0 )
			this.wrapper.setCutoffSharpness( sharpness );
		if ( threshold<0 )
			this.wrapper.setSignalPowerTreshold( threshold );

		if ( logger.isLoggable(Level.FINER) ) {
			logger.finer( "Mode: "+((this.wrapper.isAbsoluteMode())?"Absolute":"Relative") );
			logger.finer( "Generation: #"+this.wrapper.getGeneration()+" = "+this.wrapper.getGenerationString() );
			logger.finer( "CutoffSharpness: "+this.wrapper.getCutoffSharpness() );
			logger.finer( "SignalPowerTreshold: "+this.wrapper.getSignalPowerTreshold() );
		}

		// special handling of maxBufferFrames not being a multiple of 32
		final boolean checkBufferSize = true;
		if ( checkBufferSize ) {
			final int bufMeasures = (this.bufLen/32);
			final int pinkyFrames = bufMeasures * 32;
			if ( pinkyFrames<this.bufLen ) {
				// The leftover bufLen%32 frames of the still-zero arrays are processed once with
				// capacity 0, and zero measurements are expected. For bufLen 1000 that is 8
				// frames.
				final int leadInFrames = this.bufLen - pinkyFrames;
				logger.info("Lead-in frames required: bufLen="+this.bufLen+", pinkyFrames="+pinkyFrames+", leadInFrames="+leadInFrames);
				final int max = 0;
				final int num = wrapper.processBuffer( this.bufLeft, this.bufRight, leadInFrames, this.velocity, this.power, this.position, max );
				if ( num!=max ) {
					logger.warning("Unexpected Lead-in measurements: "+num+" != "+max);
				}
			}
		}
	}

	@Override
	public TimecodeFormat getFormat() {
		return this.format;
	}

	@Override
	public float getFrameRate() {
		return this.frameRate;
	}

	@Override
	public void close() {
		if ( this.wrapper==null )
			return;
		// The check is repeated under the lock so concurrent closes release the wrapper once. The
		// finally block clears it even if wrapper.close throws, so later close calls do nothing.
		synchronized ( this ) {
			if ( this.wrapper==null )
				return;
			try {
				if ( logger.isLoggable(Level.FINER) )
					logger.finer("Closing MsPinky wrapper: "+this.wrapper);
				this.wrapper.close();
				if ( logger.isLoggable(Level.FINE) )
					logger.fine("MsPinky wrapper closed: "+this.wrapper);
			}
			finally {
				this.wrapper = null;
			}
		}
	}

	@Override
	public boolean isAudioDecoder() {
		return true;
	}

	@Override
	public boolean isMidiDecoder() {
		return false;
	}

	@Override
	public int getMode() {
		return this.mode;
	}

	@Override
	public void setMode( final int mode ) {
		 if ( !isModeSupported(mode) )
			 return;
		 this.mode = mode;
	}

	@Override
	public boolean isModeSupported( final int mode ) {
		switch ( mode ) {
		case MODE_RELATIVE:
			return true;
		case MODE_ABSOLUTE:
		case MODE_INTERNAL:
		case MODE_SPLATTER:
		case MODE_ULTIMATE:
			return false;
		}
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
	}

	@Override
	public void handle( final long time, final int status, final int data1, final int data2 ) {
		throw new UnsupportedOperationException("MIDI timecode not supported: "+this);
	}

	@Override
	public void produce( final long time, final int frames ) {
		// ignored
	}

	@Override
	public void decode( final long time, final double[] buf, final int off, final int len ) {
		int off2 = off;
		// Interleaved samples give len/2 frames, written from index 0. More than bufLen frames
		// throws ArrayIndexOutOfBoundsException.
		final int n = len/2;
		for( int i=0; i<n; i++ ) {
			this.bufLeft[i] = (float)buf[off2++];
			this.bufRight[i] = (float)buf[off2++];
		}
		decode( n );
	}

	@Override
	public void decode( final long time, final SampleBuffer buf, final int off, final int len ) {
		int off2=off;
		final int n = len/2;
		for ( int i=0; i<n; i++ ) {
			this.bufLeft[i] = buf.getFloat( off2++ );
			this.bufRight[i] = buf.getFloat( off2++ );
		}
		decode( n );
	}

	protected void decode( final int frames ) {
		int o = this.cnt;
		if ( o>0 ) 
			System.arraycopy( this.values, this.srt, this.values, 0, o );

		// Returns the number of measurements written into velocity, power and position, up to the
		// measurements capacity. Each velocity is held over 32 frames.
		final int num = wrapper.processBuffer( this.bufLeft, this.bufRight, frames, this.velocity, this.power, this.position, this.measurements );
		double x = this.pos;
		// each measurement covers 32 frames
		for ( int i=0; i<num; i++ ) {
			final double v = this.velocity[i] * this.relFactor;
			for ( int k=0; k<32; k++ ) {
				this.values[o++] = x;
				x += v;
			}
		}

		// Example: with no leftover, frames 1024 and num 32, o is exactly 1024 and cnt becomes 0.
		// With num 31, o is 992, which throws.
		if ( o<frames ) {
			logger.warning("Unexpected number of frames: "+o+" < "+frames+" (measurements="+num+")");
			throw new IllegalStateException("Unexpected number of frames: "+o+" < "+frames+" (measurements="+num+")");
		}
		this.pos = x;
		this.srt = frames;
		this.cnt = o - frames;
	}

}
