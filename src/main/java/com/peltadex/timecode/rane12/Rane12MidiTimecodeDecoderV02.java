/*
 * Tracks a deck position from relative 7-bit tick values that arrive as control-change messages;
 * audio input is ignored. handle takes the difference from the previous value, undoes wrap-around
 * and adds it to a signed ticker. It then moves the current shader to ticker times millisPerTick.
 * setMode switches between the vinyl shader, which these ticks drive, and an internal shader that
 * advances at a fixed velocity, and it carries position and velocity across the switch. A
 * prevTicks of -1 means there is no baseline yet, so the first message after construction, close
 * or a vinyl-mode switch only records one.
 */
package com.peltadex.timecode.rane12;

import com.dravivik.util.midi.MidiConst;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.timecode.AbstractTimecodeFormat;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.TimecodeShader;
import com.peltadex.timecode.impl.BaseTimecodeDecoder;
import com.peltadex.timecode.impl.TimecodeShaderBase;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * MIDI timecode decoder for the Rane Twelve. Tracks the position from relative
 * tick values sent as control-change messages.
 */
public class Rane12MidiTimecodeDecoderV02 extends BaseTimecodeDecoder implements MidiConst
{
	private static final Logger logger = Logger.getLogger(Rane12MidiTimecodeDecoderV02.class.getName());

	/**
	 * A value of -1 means no mode is set yet; setMode replaces it only with a supported mode.
	 */
	protected int mode = -1;
	
	protected InternalShader internalShader;
	protected TimecodeShader vinylShader;
	
	private AbstractTimecodeFormat format;
	private int midiChannel;
	private int controlKeyPosition; 
	
	private volatile long prevTime;
	/**
	 * Holds the last raw controller value (0 to 127), or -1 when the next message must only set a
	 * baseline.
	 */
	private volatile int prevTicks = -1; 
			
	/**
	 * Signed running sum of tick deltas. It is not limited to 7 bits, so it can count many wraps
	 * of the controller value in either direction.
	 */
	private long ticker = 0L;
	
	private double millisPerTick;
	private double minTimePerTick;

	/**
	 * Internal, relative and splatter modes are accepted; absolute, ultimate and any other value
	 * are rejected.
	 */
	protected static boolean isRane12ScratchModeSupported(int mode)
	{
		switch(mode)
		{
			case MODE_INTERNAL:
			case MODE_RELATIVE:
				return true;
			case MODE_ABSOLUTE:
				return false;
			case MODE_SPLATTER:
				return true;
			case MODE_ULTIMATE:
				return false;
			default:
				return false;
		}
	}

	protected Rane12MidiTimecodeDecoderV02(
			AbstractTimecodeFormat format,
			TimecodeShader shader, 
			float outputRate,
			double[] outputBuffer,
			double millisPerTick,
			double minTimePerTick,
			int midiChannel,
			int controlKeyPosition)
	{ 
		super(outputRate, outputBuffer);	
		
		this.format = format;
		setMidiChannel(midiChannel);
		setControlKeyPosition(controlKeyPosition);
		setMillisPerTick(millisPerTick);
		setMinTimePerTick(minTimePerTick);

		vinylShader = shader;
		prepareShader(vinylShader);

		internalShader = new InternalShader();
		prepareShader(internalShader);
		// The internal shader starts at normVel, which comes from the base decoder.
		internalShader.setVelocity(normVel);

		setShader(shader);
		// Mode is forced to -1 so that setMode(MODE_RELATIVE) is not skipped by its same-mode check.
		mode = -1;
		setMode(MODE_RELATIVE);
	}

	public String toString()
	{
		return super.toString() + 
				"[format=" + format + "]";
	}
	
	public TimecodeFormat getFormat()
	{
		return format;
	}

	public boolean isAudioDecoder()
	{
		return false;
	}
	
	public boolean isMidiDecoder()
	{
		return true;
	}
	
	public boolean isModeSupported(int m)
	{
		return Rane12MidiTimecodeDecoderV02.isRane12ScratchModeSupported(m);
	}
	
	public int getMode()
	{
		return mode;
	}

	/**
	 * An unsupported mode is ignored and nothing changes. Relative and splatter use the vinyl
	 * shader; every other accepted mode uses the internal one.
	 */
	public void setMode(int m)
	{
		if(!isModeSupported(m))
			return;

		synchronized(this)
		{
			if(m == mode)
				return;

			mode = m;
			TimecodeShader newShader;

			switch(m)
			{
				case MODE_RELATIVE:
				case MODE_SPLATTER:
					newShader = vinylShader;
					TimecodeShader oldShader = shader;

					if(oldShader != newShader && oldShader != null)
					{
						// Seeding the ticker from the old position keeps the vinyl position
						// continuous: a position of 1000.0 at 0.5 per tick gives a ticker of 2000.
						ticker = (long) ( oldShader.getPosition() / millisPerTick );
						prevTicks = -1; // avoid jumps [continuity] by resetting
					}

					break;
					
				default:
					newShader = internalShader;
			}

			TimecodeShader oldShader = shader;

			// Copying position and velocity lets the new shader continue where the old one
			// stopped. In the constructor's call, vinylShader is both the old and the new shader,
			// so nothing is copied.
			if(newShader != oldShader && oldShader != null)
			{
				double oldPos = oldShader.getPosition();
				double oldVel = oldShader.getVelocity();	
				newShader.setPosition(oldPos);
				newShader.setVelocity(oldVel);
			}

			if(newShader == internalShader) 
				checkInternalVelocity(newShader);

			setShader(newShader);
		}
	}

	
	public void decode(long time, SampleBuffer buf, int off, int len)
	{
		// noop, MIDI only
	}
	
	public void decode(long time, double[] buf, int off, int len)
	{
		// noop, MIDI only
	}	
	

	public void handle(long time, int status, int data1, int data2)
	{
		// The low nibble holds the channel, so only the command nibble is compared here.
		switch(status & 0xF0)
		{
			case NOTE_OFF:
				// noop
				return;
			case NOTE_ON:
				// noop
				return;
			case CONTROL_CHANGE:
				if(data1 == controlKeyPosition)
				{
					// --- check MIDI-channel, if it is configured (-1 accepts any channel)
					if (midiChannel == (status & 0x0F) || (midiChannel == -1) )
					{
					
						if(prevTicks < 0)
						{
							prevTicks = data2;
							prevTime = time;
							return;
						}
	
						// A delta beyond half the 7-bit range is taken as wrap-around: 2 then 125
						// gives 123 - 128 = -5, and 125 then 2 gives -123 + 128 = 5. A delta of
						// zero returns without updating prevTime, so the next elapsed time is
						// measured from the last real change.
						int delta = data2 - prevTicks;
						
						// --- handle wrap-around of the 7-bit tick value
						if(delta > 0)
						{
							if(delta > 0x3F)
								delta -= 0x80;
						}
						else if(delta < 0)
						{
							if(delta < -0x3F)
								delta += 0x80;
						}
						else
							return;
	
						ticker += delta;
						// This is integer division of the elapsed time by the tick count: 1000000
						// over 5 ticks gives 200000. The ticker has already been advanced, so
						// ticks from a burst that is too fast still count and take effect at the
						// next accepted move.
						double tpt = ( time - prevTime ) / Math.abs(delta);
				
						// With a ticker of 2005, an accepted message moves the shader to 2005 *
						// 0.5 = 1002.5.
						if(tpt < minTimePerTick)
						{
							if ( logger.isLoggable(Level.FINER) )
								logger.finer("DEBUG delta time is too short: " + tpt + " < " + minTimePerTick);
						}
						else
							shader.move(time, (double) ticker * millisPerTick);
	
						// The baseline is updated whether or not the shader moved.
						prevTicks = data2;
						prevTime = time;
					}
				}
				
				return;
				
			case PITCH_BEND:
				// noop
				return;
				
			default:
				// noop
		}
	}
	
	public void close()
	{
		// Only the baseline is dropped; the ticker and the shader position stay as they are.
		prevTicks = -1;
	}

	/**
	 * @return MIDI-Channel
	 */
	public int getMidiChannel()
	{
		return midiChannel;
	}
	
	protected void setMidiChannel(int midiChannel)
	{
		this.midiChannel = midiChannel;
	}
	
	/**
	 * @return MIDI Control-Key-Position
	 */
	public int getControlKeyPosition()
	{
		return controlKeyPosition;
	}
	
	protected void setControlKeyPosition(int controlKeyRelativePosition)
	{
		// --- force reset ticks/position tracking
		prevTicks = -1;
		this.controlKeyPosition = controlKeyRelativePosition;
		// --- force reset ticks/position tracking
		prevTicks = -1;
	}	

	public double getMillisPerTick()
	{
		return millisPerTick;
	}

	protected void setMillisPerTick(double millisPerTick)
	{
		this.millisPerTick = millisPerTick;
	}

	public double getMinTimePerTick()
	{
		return minTimePerTick;
	}

	protected void setMinTimePerTick(double minTimePerTick)
	{
		this.minTimePerTick = minTimePerTick;
	}

	public long getTicker()
	{
		return ticker;
	}

	protected void setTicker(long ticker)
	{
		this.ticker = ticker;
	}

	/**
	 * Drives the position outside the vinyl modes and depends only on its own pos and vel, not on
	 * MIDI input.
	 */
	protected class InternalShader extends TimecodeShaderBase
	{
		protected double pos;
		protected double vel;

		public InternalShader()
		{
		}

		/**
		 * Writes a linear ramp into the inherited buf: with pos 10, vel 0.5 and 3 frames it writes
		 * 10, 10.5 and 11, then leaves pos at 11.5 for the next call.
		 */
		public void produce(long time, int frames)
		{
			for(int i = 0; i < frames; i++)
			{
				buf[i] = pos;
				pos += vel;
			}
		}

		public double getPosition()
		{
			return pos;
		}

		public void setPosition(double pos)
		{
			this.pos = pos;
		}

		public double getVelocity()
		{
			return vel;
		}

		public void setVelocity(double vel)
		{
			this.vel = vel;
		}

	}

}
