package com.peltadex.timecode.debug;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.TimecodeTable;
import com.peltadex.timecode.impl.Lfsr;
import com.peltadex.timecode.impl.LfsrChannel;

import java.io.PrintStream;

/**
 * TimecodeAnalyzerImpl.
 */
public class TimecodeAnalyzerImpl implements TimecodeAnalyzer {

	/*
	 * Direction values
	 */
	public static final int UNKNOWN = 0;
	public static final int FORWARD = 1;
	public static final int BACKWARD = -1;

	/**
	 * Threshold and IIR filter constants for pitch variation.
	 * 
	 * The "rc" time constants specifies how fast the IIR
	 * filter reacts on value variations, and is specified
	 * in seconds.
	 */
	private static final double ZERO_RC = 0.001; // Zero crossing detection, 1 ms
	/**
	 * Position gain applied to the residual on every frame in observePitch.
	 */
	private static final double ALPHA = 256 / 131072.0; // 1/512
	/**
	 * Velocity gain. observePitch divides it by dt, so its effect scales with the frame rate.
	 */
	private static final double BETA = 256 / 33554432.0; // 1/131072

	/**
	 * Constant factor for reference-level
	 * measuring for "bit detection".
	 */
	private static final int REF_PEAKS_AVG = 48;

	/**
	 * Used frame rate (Hz).
	 */
	private final double frameRate;

	/**
	 * Used timecode definition.
	 */
	private final LfsrTimecodeDefinition definition;

	/**
	 * Used number of timecode bits (seed bits).
	 */
	private final int bits;

	/**
	 * LFSR used for decoding.
	 */
	private final Lfsr lfsr;

	/**
	 * Used timecode table.
	 */
	private final TimecodeTable table;

	/**
	 * Frame count (total number of frames processed).
	 */
	private long frameCount;

	/**
	 * Total number of timecode bits read.
	 */
	private long bitCount;

	/**
	 * Number of zero-bits.
	 */
	private long zeroBitCount;

	/**
	 * Number of one-bits.
	 */
	private long oneBitCount;

	/**
	 * Number of valid timecode bits. 
	 * (Total number of valid shifts in either direction)
	 */
	private long validBitCount;

	/**
	 * Number of invalid timecode bits. 
	 * (Total number of invalid shifts in either direction)
	 */
	private long invalidBitCount;

	/*
	 * Phase and polarity
	 */
	private boolean switchPhase;
	private boolean switchPrimary;
	private boolean switchPolarity;

	/**
	 * Primary (zero-state) channel.
	 */
	private LfsrChannel primary;

	/**
	 * Secondary (direction-state) channel.
	 */
	private LfsrChannel secondary;

	/**
	 * Number of times the primary channel crossed its dynamic zero line.
	 */
	private long primaryCrossed;

	/**
	 * Number of times the secondary signal crossed its dynamic zero line.
	 */
	private long secondaryCrossed;

	/**
	 * Number of direction changes.
	 */
	private long directionChanges;

	/**
	 * Constant: frame duration (sec).
	 */
	private double dt;

	/**
	 * Count of forward transitions.
	 */
	private long forwardCount = 0;

	/**
	 * Count of backward transitions.
	 */
	private long backwardCount = 0;

	/**
	 * Current direction: 0 = unknown, 1 = forward, -1 = backward.
	 */
	private int direction;

	/**
	 * Constant: The "x" value when moving forward (localy).
	 */
	private double dxFwd;

	/**
	 * Constant: The "x" value when moving backward (localy).
	 */
	private double dxRev;

	/**
	 * Localy observed pitch.
	 */
	private Pitch pitch;

	/**
	 * Primary channel state at which bits are sampled (depends on polarity).
	 */
	private int bitState;

	/**
	 * Local copy of read timecode.
	 */
	private int timecode;

	/**
	 * Local copy of read bitstream (last read bits).
	 */
	private int bitstream;

	/**
	 * Number of "valid" timecode bits read in a row, in the current direction.
	 * As long as the bitstream equals the timecode calculated by shifting
	 * the LFSR, the counter is raised.
	 * However, if at any time the timecode does not match the
	 * bitstream, we desync by setting this quantity back to zero,
	 * and we have to lock the timecode again. 
	 */
	private int validCounter;

	/**
	 * Ticker that counts number of frames since last timecode bit
	 * was read. (So it will count number of frames between bits)
	 */
	private int timecodeTicker;

	/**
	 * This is the timecode table "slot" we are at. E.g. position
	 * on the vinyl relative start of audio. Invalid slot is
	 * a "-1" value.
	 */
	private int slot = -1;

	/**
	 * Number of continuous timecode slots set.
	 */
	private int continousSlots = 0;

	/**
	 * Total number of continuous timecode slots read.
	 */
	private int totalContinousSlots = 0;

	/**
	 * Max number of continuous timecode slots set.
	 */
	private int maxContinousSlots = 0;

	/**
	 * Total number of unknown timecode slots.
	 * (Same as "slot==-1")
	 */
	private int totalUnknownSlots = 0;

	/**
	 * Reference level for bit reading.
	 */
	private double refLevel = 1.0;

	/**
	 * String buffer used for collecting bit information.
	 */
	private StringBuffer debugBits = new StringBuffer();

	/**
	 * Constructor.
	 * 
	 * @param frameRate
	 * @param timecodeDefinition
	 * @param timecodeTable
	 */
	public TimecodeAnalyzerImpl(double frameRate, LfsrTimecodeDefinition timecodeDefinition,
			TimecodeTable timecodeTable) {

		this.definition = timecodeDefinition;

		// setSwitchPolarity must run here, because it also derives bitState.
		setSwitchPhase(definition.isSwitchPhase());
		setSwitchPrimary(definition.isSwitchPrimary());
		setSwitchPolarity(definition.isSwitchPolarity());

		this.bits = definition.getBits();

		int taps = definition.getTaps();
		this.lfsr = new Lfsr(bits, taps);

		this.table = timecodeTable;
		this.frameRate = frameRate;
		this.dt = 1.0 / frameRate;

		/*
		 * Create LFSR "channels"
		 */
		double resolution = definition.getResolution();
		pitch = new Pitch();
		// Quarter of a cycle per crossing. With resolution 1000, dxFwd is 0.00025.
		dxFwd = 1 / resolution / 4; // What we expect to see moving forward
		dxRev = -1 / resolution / 4; // What we expect to see moving reverse

		// One-pole IIR weight for a 1 ms time constant. At 44100 Hz, dt is about 22.68 us and
		// alpha is about 0.0222.
		double zeroAlpha = dt / (ZERO_RC + dt); // IIR alpha value for zero-line measuring

		// The threshold is the same value as alpha, and both channels are built with identical
		// settings.
		double zeroThreshold = zeroAlpha;

		primary = new LfsrChannel(zeroThreshold, zeroAlpha);
		secondary = new LfsrChannel(zeroThreshold, zeroAlpha);

		System.out.println("TimecodeAnalyzerImpl: zeroThreshold=" + zeroThreshold + ", zeroAlpha=" + zeroAlpha);

	}

	/* (non-Javadoc)
	 * @see com.peltadex.timecode.debug.TimecodeAnalyzer#process(com.dravivik.util.sound.SampleBuffer, int)
	 */
	@Override
	public void process(SampleBuffer buf, int frames) {

		/*
		 * Check audio channels
		 */
		int channels = buf.getChannels();
		// The interleaved indexing below depends on this: frame f reads samples 2f and 2f+1.
		if (channels != 2) {
			throw new IllegalArgumentException("Invalid number of channels: " + channels + " != 2 (stereo)");
		}

		/*
		 * Process buffer data
		 */
		double p, s;
		int i = 0;

		for (int f = 0; f < frames; f++) {

			/*
			 * Read input data to local variables 
			 * according to configuration.
			 */
			if (switchPrimary) {
				// With switchPrimary, the first sample of each pair is primary; otherwise it is
				// the second.
				p = buf.getDouble(i++);
				s = buf.getDouble(i++);
			} else {
				s = buf.getDouble(i++);
				p = buf.getDouble(i++);
			}

			/*
			 * Process inputs
			 */
			primary.process(p);
			secondary.process(s);

			/*
			 * Do  have a new zero crossing ?
			 */
			if (primary.crossed) {
				primaryCrossed++;

				/*
				 * Evaluate new direction according to secondary state
				 * (Swapped according to switchPhase flag)
				 */
				int dir = (primary.state == secondary.state ^ switchPhase) ? BACKWARD : FORWARD;
				if (dir != direction) {
					// Leaving UNKNOWN for the first time is not counted as a change.
					if (direction != UNKNOWN) {
						// direction change
						directionChanges++;
					}
					direction = dir;
				}

			} else if (secondary.crossed) {
				secondaryCrossed++;

				/*
				 * Evaluate new direction according to primary state
				 * (Swapped according to switchPhase flag)
				 */
				int dir = (primary.state == secondary.state ^ switchPhase) ? FORWARD : BACKWARD;
				if (dir != direction) {
					if (direction != UNKNOWN) {
						// direction change
						directionChanges++;
					}
					direction = dir;
				}

			}

			/*
			 * Observe pitch
			 */
			if (primary.crossed || secondary.crossed) {
				switch (direction) {
				case BACKWARD:
					observePitch(dxRev);
					break;
				case FORWARD:
					observePitch(dxFwd);
					break;
				default:
					observePitch(0.0);
					break;
				}
			} else {
				observePitch(0.0);
			}

			/*
			 * Store aquired data bits
			 */
			if (secondary.crossed && primary.state == bitState) {

				// The magnitude is measured against the primary channel's tracked zero line, not
				// against 0.
				processBit(Math.abs(p - primary.zero));

				/*
				 * If we have "locked" up time time code, also try to 
				 * detect position on the vinyl, but only if we have
				 * a valid direction too.
				 */
				if (validCounter > 0) {

					int newSlot = table.lookup(timecode);

					if (newSlot == -1) {

						slot = -1;
						continousSlots = 0;
						totalUnknownSlots++;

					} else {
						/*
						 * Valid slot as been returned.
						 * Check to see if it's a "postive" slot.
						 * If so, raise continuous timecode counter. 
						 */
						switch (direction) {
						case BACKWARD:
							if (newSlot==slot-1) {
								totalContinousSlots++;
								if (++continousSlots > maxContinousSlots) {
									maxContinousSlots = continousSlots;
								}
							}
							break;
						case FORWARD:
							if (newSlot==slot+1) {
								totalContinousSlots++;
								if (++continousSlots > maxContinousSlots) {
									maxContinousSlots = continousSlots;
								}
							}
							break;
						}
						// With UNKNOWN direction neither case matches, so the slot is updated but
						// no run counter changes.
						slot = newSlot;
					}

				} else {
					// Invalid / not locked-in
					slot = -1;
					continousSlots = 0;
					totalUnknownSlots++;
				}

			}

			/*
			 * Count frames
			 */
			frameCount++;
			// processBit resets timecodeTicker, so at the end it holds the frames since the last
			// bit.
			timecodeTicker++;

			/*
			 * Count transitions by direction 
			 * (Counts number of frames spent in each direction)
			 */
			switch (direction) {
			case BACKWARD:
				backwardCount++;
				break;
			case FORWARD:
				forwardCount++;
				break;
			}

		}

	}

	/**
	 * Neat little container for our observed pitch.
	 */
	protected static class Pitch {

		/**
		 * The value of the pitch.
		 */
		double x;

		/**
		 * The rate of change of the value.
		 */
		double v;

	}

	/**
	 * Observe pitch and update track values
	 * based on the newly aquired measure.
	 * 
	 * @param dx The newly aquired pitch measure.
	 */
	protected void observePitch(double dx) {

		// "Predict"
		double predicted_x = pitch.x + pitch.v * this.dt;
		double predicted_v = pitch.v;

		// "Measure" 
		double residual_x = dx - predicted_x;

		// "Update"
		pitch.x = predicted_x + (residual_x * ALPHA);
		pitch.v = predicted_v + (residual_x * BETA) / this.dt;

		// Subtract mean
		pitch.x -= dx;

	}

	/**
	 * Process decoded magnitude.
	 * 
	 * @param m
	 */
	protected void processBit(double m) {

		// The decision uses refLevel before it is updated. refLevel is a running average with
		// weight 1/48: from 1.0, a magnitude of 2.0 moves it to about 1.0208.
		int b = m > refLevel ? 1 : 0;
		refLevel -= refLevel / (double) REF_PEAKS_AVG;
		refLevel += m / (double) REF_PEAKS_AVG;

		timecodeTicker = 0;
		bitCount++;

		if (b==0) {
			zeroBitCount++;
		} else {
			oneBitCount++;
		}

		/*
		 * Add bit to debug string buffer
		 */
		if (debugBits.length()<4*1000) {
			debugBits.append(b==0?'0':'1');
		}

		/*
		 * Depending on the direction, the bit is shifted into the
		 * bitstream and the LFSR timecode is stepped accordingly.
		 * If both match, the bit is counted as valid.
		 */
		int mask;
		switch (direction) {
		case BACKWARD:
			// Reconstruct bitstream
			mask = (1 << bits) - 1;
			bitstream = ((bitstream << 1) & mask) + b;
			timecode = lfsr.rev(timecode);
			if (timecode == bitstream) {
				validCounter++;
				validBitCount++;
				return;
			}
			break;

		case FORWARD:
			// Reconstruct bitstream
			bitstream = (bitstream >> 1) + (b << (bits - 1));
			timecode = lfsr.fwd(timecode);
			if (timecode == bitstream) {
				validCounter++;
				validBitCount++;
				return;
			}
			break;
		}

		/*
		 * If, after checking for valid reconstructed timecode, we are still here
		 * then the timecode is not contiguous and can't be incremented by one
		 * as expected. Fall back and start again to validate the newly met timecode.
		 */
		timecode = bitstream;
		validCounter = 0;
		invalidBitCount++;

	}

	/* (non-Javadoc)
	 * @see com.peltadex.timecode.debug.TimecodeAnalyzer#getResult()
	 */
	@Override
	public TimecodeAnalyzerResult getResult() {

		// Builds a fresh snapshot on each call, so it can be read mid-stream.
		TimecodeAnalyzerResult result = new TimecodeAnalyzerResult();

		/*
		 * Store immediate results
		 */
		result.setFrameRate(frameRate);
		result.setFrameCount(frameCount);
		result.setPrimaryCrossed(primaryCrossed);
		result.setSecondaryCrossed(secondaryCrossed);
		result.setForwardCount(forwardCount);
		result.setBackwardCount(backwardCount);
		result.setDirection(direction);
		result.setDirectionChanges(directionChanges);
		result.setBitCount(bitCount);
		result.setZeroBitCount(zeroBitCount);
		result.setOneBitCount(oneBitCount);
		result.setValidBitCount(validBitCount);
		result.setInvalidBitCount(invalidBitCount);
		result.setTotalUnknownSlots(totalUnknownSlots);
		result.setTotalContinousSlots(totalContinousSlots);
		result.setMaxContinousSlots(maxContinousSlots);

		/*
		 * Evaluate derived results
		 */

		// Average resoution:
		double avgCrossed = (primaryCrossed + secondaryCrossed) / 2.0;
		double avgCrossedFrames = frameCount / avgCrossed;
		double avgResolution = frameRate / avgCrossedFrames / 2;
		result.setAvgResolution(avgResolution);
		result.setExpectedResolution(definition.getResolution());

		// Forward / Backward percentage:
		long totalCount = forwardCount + backwardCount;
		double forwardPct = totalCount > 0 ? (forwardCount * 100.0 / totalCount) : 0;
		double backwardPct = totalCount > 0 ? (backwardCount * 100.0 / totalCount) : 0;
		result.setForwardPct(forwardPct);
		result.setBackwardPct(backwardPct);

		// Total continous slots
		double totalContinousSlotsPct = validBitCount > 0 ? (totalContinousSlots * 100.0 / validBitCount) : 0;
		result.setTotalContinousSlotsPct(totalContinousSlotsPct);

		// Max continous slots
		double maxContinousSlotsPct = validBitCount > 0 ? (maxContinousSlots * 100.0 / validBitCount) : 0;
		result.setMaxContinousSlotsPct(maxContinousSlotsPct);

		// Timecode ticker
		result.setTimecodeTicker(timecodeTicker);

		return result;

	}

	public void dump(PrintStream out) {
		// Reflects the state at the moment dump is called.
		out.println("" + getResult());
		out.println("Used defined seedBits: " + Integer.toBinaryString(definition.getSeed()));
		out.println("Used defined tapsBits: " + Integer.toBinaryString(definition.getTaps()));
		out.println("Collected debugBits: " + debugBits);
	}

	/**
	 * @return the switchPhase
	 */
	public boolean isSwitchPhase() {
		return switchPhase;
	}

	/**
	 * @param switchPhase the switchPhase to set
	 */
	public void setSwitchPhase(boolean switchPhase) {
		this.switchPhase = switchPhase;
	}

	/**
	 * @return the switchPolarity
	 */
	public boolean isSwitchPolarity() {
		return switchPolarity;
	}

	/**
	 * @param switchPolarity the switchPolarity to set
	 */
	public void setSwitchPolarity(boolean switchPolarity) {
		this.switchPolarity = switchPolarity;
		// bitState is 1, or -1 with switchPolarity, and is compared to primary.state in process.
		this.bitState = switchPolarity ? -1 : 1;
	}

	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @param direction the direction to set
	 */
	protected void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * @return the directionChanges
	 */
	public long getDirectionChanges() {
		return directionChanges;
	}

	/**
	 * @param directionChanges the directionChanges to set
	 */
	protected void setDirectionChanges(long directionChanges) {
		this.directionChanges = directionChanges;
	}

	/**
	 * @return the switchPrimary
	 */
	public boolean isSwitchPrimary() {
		return switchPrimary;
	}

	/**
	 * @param switchPrimary the switchPrimary to set
	 */
	public void setSwitchPrimary(boolean switchPrimary) {
		this.switchPrimary = switchPrimary;
	}

}
