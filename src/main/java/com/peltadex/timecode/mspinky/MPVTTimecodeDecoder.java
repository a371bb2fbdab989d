/*
 * Feeds interleaved stereo audio to the native MPVT library through JNA and turns the velocity
 * measurements it returns, one per 32 frames, into one position value per frame in the caller's
 * output array. Each decode call splits the samples into left and right direct buffers, runs
 * MPVT_ProcessBuffer, and integrates velocity into a running position. Values beyond the requested
 * frame count are remembered through srt and cnt and moved to the front on the next call. The
 * native handle is created and configured in the constructor and freed by close, which finalize
 * also calls.
 */
package com.peltadex.timecode.mspinky;

import com.dravivik.util.sound.SampleBuffer;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.AbstractTimecodeDecoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JNA based implementation of MsPinky's native routines, using the
 * "MPVT.dll/.so" library.
 */
public class MPVTTimecodeDecoder extends AbstractTimecodeDecoder implements MsPinkyConst {

	private static final Logger logger = Logger.getLogger( MPVTTimecodeDecoder.class.getName() );

	private final AbstractMsPinkyTimecodeFormat format;
	private final float frameRate;

	private final FloatBuffer bufLeft;
	private final FloatBuffer bufRight;
	/**
	 * Maximum frames per decode call. Each channel buffer holds exactly this many floats, so
	 * passing more frames overflows them.
	 */
	private final int bufLen;
	private final NativeLong samps;
	/**
	 * Starts at the measurement capacity, bufLen/32+1 (for example 32 for bufLen 1000). After each
	 * native call the reference holds the count the library reported.
	 */
	private final NativeLong measurements;
	private final NativeLongByReference measurements_ref;
	private final DoubleBuffer velocity;
	private final DoubleBuffer power;
	private final DoubleBuffer position;

	/**
	 * Running position carried across calls. Each frame's value is the position before that
	 * frame's step is added.
	 */
	private double pos;
	/**
	 * Caller-owned output array. It must have room for the leftover cnt values plus 32 per
	 * measurement returned.
	 */
	private final double[] values;
	/**
	 * Milliseconds per frame, 1000/frameRate, e.g. about 0.0227 at 44100. Velocity times this is
	 * the position step per frame.
	 */
	private double relFactor;


	private MPVTLibrary mpvtLibrary;
	private Pointer mpvtPointer;

	/**
	 * srt is where the previous call's surplus values start in values, and cnt is how many there
	 * are.
	 */
	private volatile int srt;
	private volatile int cnt;
	private int mode;

	public MPVTTimecodeDecoder( final AbstractMsPinkyTimecodeFormat format, final float frameRate, final int maxBufferFrames, final double[] outputBuffer, final int generation, final int mode, final double sharpness, final double threshold ) {
		super();

		this.format = format;
		this.frameRate = frameRate;

		// Only MODE_ABSOLUTE enables the library's absolute mode. Any other value is stored as
		// MODE_RELATIVE.
		final boolean absoluteMode = ( mode==MODE_ABSOLUTE );
		this.mode = ( absoluteMode ) ? MODE_ABSOLUTE : MODE_RELATIVE;

		this.bufLen = maxBufferFrames;
		this.bufLeft = allocateFloatBuffer(this.bufLen);
		this.bufRight = allocateFloatBuffer(this.bufLen);

		this.samps = new NativeLong();

		final int measurements = (this.bufLen/32)+1;
		this.measurements = new NativeLong(measurements);
		this.measurements_ref = new NativeLongByReference(this.measurements);

		this.velocity = allocateDoubleBuffer(measurements);
		this.power = allocateDoubleBuffer(measurements);
		this.position = allocateDoubleBuffer(measurements);

		this.values = outputBuffer;
		this.pos = 0.0;
		this.relFactor = 1000.0d/frameRate;

		if ( logger.isLoggable(Level.FINER) ) {
			logger.finer( "Mode: "+((absoluteMode)?"Absolute":"Relative") );
			logger.finer( "Generation: #"+generation );
			logger.finer( "CutoffSharpness: "+sharpness );
			logger.finer( "SignalPowerTreshold: "+threshold );
		}

		// create MP object
		this.mpvtLibrary = MPVTLibrary.INSTANCE; // load JNA library
		if ( logger.isLoggable(Level.FINE) )
			logger.fine("MPVT Library: "+this.mpvtLibrary);

		// Sized for bufLen frames at frameRate. This handle holds the native state until close
		// destroys it.
		this.mpvtPointer = this.mpvtLibrary.MPVT_CreateNew( this.bufLen, frameRate );
		if ( logger.isLoggable(Level.FINE) ) 
			logger.fine("MPVT Object created: "+this.mpvtPointer);

		// configure object
		this.mpvtLibrary.MPVT_SetVinylGeneration( this.mpvtPointer, new NativeLong(generation) );
		this.mpvtLibrary.MPVT_SetAbsoluteMode( this.mpvtPointer, (absoluteMode) ? (byte)1 : (byte)0 );
		// A negative sharpness keeps the library's setting, and the threshold is sent only when
		// negative. createDecoder passes -1.0 and 0, so neither call is made from there.
		if ( sharpness>=0 )
			this.mpvtLibrary.MPVT_SetCutoffSharpness( this.mpvtPointer, sharpness );
		if ( threshold<0 )
			this.mpvtLibrary.MPVT_SetSignalPowerThreshold( this.mpvtPointer, threshold );

		// special handling of maxBufferFrames not being a multiple of 32
		final boolean checkBufferSize = true;
		if ( checkBufferSize ) {
			final int bufMeasures = (this.bufLen/32);
			final int pinkyFrames = bufMeasures * 32;
			if ( pinkyFrames<this.bufLen ) {
				// When bufLen is not a multiple of 32, the leftover frames from the zero-filled
				// fresh buffers go through the library once, before any audio, and no measurements
				// are expected back. Example: bufLen 1000 gives 31 measures, 992 frames, and 8
				// lead-in frames.
				final int leadInFrames = this.bufLen - pinkyFrames;
				logger.info("Lead-in frames required: bufLen="+this.bufLen+", pinkyFrames="+pinkyFrames+", leadInFrames="+leadInFrames);
				this.bufLeft.rewind();
				this.bufRight.rewind();
				this.velocity.rewind();
				this.power.rewind();
				this.position.rewind();
				this.samps.setValue(leadInFrames);
				this.mpvtLibrary.MPVT_ProcessBuffer( this.mpvtPointer, this.bufLeft, this.bufRight, this.samps, this.velocity, this.power, this.position, this.measurements_ref );
				final int num = this.measurements_ref.getValue().intValue();
				final int max = 0;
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

	protected FloatBuffer allocateFloatBuffer( final int len ) {
		// Direct memory in native byte order lets JNA hand the buffer to the library as a pointer.
		// len counts floats, so 4 bytes each.
		final ByteBuffer bb = ByteBuffer.allocateDirect(len*4);
		bb.order( ByteOrder.nativeOrder() );
		return bb.asFloatBuffer();
	}

	protected DoubleBuffer allocateDoubleBuffer( final int len ) {
		final ByteBuffer bb = ByteBuffer.allocateDirect(len*8);
		bb.order( ByteOrder.nativeOrder() );
		return bb.asDoubleBuffer();
	}

	@Override
	public float getFrameRate() {
		return this.frameRate;
	}

	@Override
	public synchronized void close() {
		// A null handle means the decoder is already closed, so repeated calls, including the one
		// from finalize, do nothing.
		if ( this.mpvtPointer==null )
			return;

		final String info = mpvtPointer.toString();
		this.mpvtLibrary.MPVT_Destruct(mpvtPointer);
		this.mpvtPointer = null;
		if ( logger.isLoggable(Level.FINE) ) 
			logger.fine("MPVT object closed: "+info);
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
		 // Only MODE_RELATIVE passes the check. Any other value leaves the current mode unchanged.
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
		// Samples are interleaved left/right, so len samples give len/2 frames and an odd trailing
		// sample is dropped. Puts begin at index 0 because decode(int) rewinds the buffers, and
		// more than bufLen frames throws BufferOverflowException.
		int off2 = off;
		final int n = len/2;
		for( int i=0; i<n; i++ ) {
			this.bufLeft.put( (float)buf[off2++] );
			this.bufRight.put( (float)buf[off2++] );
		}
		decode( n );
	}

	@Override
	public void decode( final long time, final SampleBuffer buf, final int off, final int len ) {
		int off2=off;
		final int n = len/2;
		for ( int i=0; i<n; i++ ) {
			this.bufLeft.put( buf.getFloat(off2++) );
			this.bufRight.put( buf.getFloat(off2++) );
		}
		decode( n );
	}

	/**
	 * Moves last call's surplus to the front, runs the library over the given frames, and appends
	 * 32 position values per measurement after the surplus.
	 */
	protected void decode( final int frames ) {
		int o = this.cnt;
		if ( o>0 ) 
			System.arraycopy( this.values, this.srt, this.values, 0, o );

		// Rewinding makes the native call read the frames from index 0 and lets velocity.get()
		// start at the first measurement. It also leaves the channel buffers at 0 for the next
		// fill.
		this.bufLeft.rewind();
		this.bufRight.rewind();
		this.velocity.rewind();
		this.power.rewind();
		this.position.rewind();
		this.samps.setValue(frames);

		this.mpvtLibrary.MPVT_ProcessBuffer( this.mpvtPointer, this.bufLeft, this.bufRight, this.samps, this.velocity, this.power, this.position, this.measurements_ref );
		final int num = this.measurements_ref.getValue().intValue();
		double x = this.pos;
		// each measurement covers 32 frames
		for ( int i=0; i<num; i++ ) {
			// A measurement's velocity is held for all its 32 frames, so position rises linearly.
			// With relFactor 0.0227 and velocity 1.0, the values run from x to x+0.70, and x ends
			// at x+0.73.
			final double v = this.velocity.get() * this.relFactor;
			for ( int k=0; k<32; k++ ) {
				this.values[o++] = x;
				x += v;
			}
		}

		// Having fewer values than requested frames is an error. Equal or more is accepted, and
		// the extra values are kept.
		if ( o<frames ) {
			logger.warning("Unexpected number of frames: "+o+" < "+frames+" (measurements="+num+")");
			throw new IllegalStateException("Unexpected number of frames: "+o+" < "+frames+" (measurements="+num+")");
		}
		// Example: 5 leftover values, frames 1000 and num 31 give o = 5+992 = 997, which throws.
		// With num 32, o = 1029, so srt becomes 1000 and cnt becomes 29.
		this.pos = x;
		this.srt = frames;
		this.cnt = o - frames;
	}

}
