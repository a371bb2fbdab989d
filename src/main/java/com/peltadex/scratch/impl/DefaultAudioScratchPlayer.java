package com.peltadex.scratch.impl;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioSlice;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.scratch.ScratchModel;
import com.peltadex.scratch.TimecodeScratchModel;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default audio scratch player implementation.
 */
public class DefaultAudioScratchPlayer
extends AbstractAudioScratchPlayer {

	/**
	 * Default needle skip threshold in milliseconds.
	 */
	public final static double DEFAULT_NEEDLE_SKIP_THRESHOLD = 10.0;
	
	/**
	 * Minimum needle skip time threshold in millisecond.
	 */
	public final static double MIN_NEEDLE_SKIP_THRESHOLD = 2.0;

	/**
	 * Maximum pitch.
	 */
	public final static double MAX_PITCH = 8.0;
	/**
	 * This is the lower bound of the accepted BPM pitch factor.
	 */
	public final static double MIN_PITCH = -8.0;

	/**
	 * Class logger instance.
	 */
	private final static Logger logger =
		Logger.getLogger(DefaultAudioScratchPlayer.class.getName());
	
	/**
	 * Timecode scratch model parameters.
	 */
	private final TimecodeScratchModel tm;
	
	/**
	 * Audio scratch model parameters.
	 */
	private volatile AudioScratchModel asm;
	
	/**
	 * Output sample data array.
	 */
	private final double[] out;
	
	/**
	 * Number of channels.
	 */
	private final int nc;

	/**
	 * The sample rate in hertz.
	 */
	private final float rate;

	/**
	 * Forward and backward needle skip thresholds.
	 */
	private final double skipFwd, skipBwd;

	/**
	 * Timecode offset per sample.
	 */
	private final double tpo;

	/**
	 * Number of volume factors per sample.
	 */
	private final double nvf;

	/**
	 * Volume factor volume factors per sample.
	 */
	private double vvf;

	/**
	 * Playback volume.
	 */
	private double volume;
	
	/**
	 * The pitch control factor.
	 */
	private double pitch, primaryPitch, secondaryPitch;
	
	/**
	 * The pitch mode.
	 */
	private int pitchMode;

	/**
	 * Custom pitch.
	 */
	private double pitchCustom;
	
	/**
	 * Current BPM for BPM mode.
	 */
	private double pitchBPM;
	
	/**
	 * PitchDeck instance for PitchDeck mode.
	 */
	private PitchDeck pitchDeck;

	/**
	 * Timecode frame position.
	 */
	private double tim;
	
	/**
	 * Needle virtual position.
	 */
	private double pos;
	
	/**
	 * Current velocity and volume.
	 */
	private double vel, vol;
	
	/**
	 * Track offset in samples.
	 */
	private double ctp;
	
	/**
	 * Track origin, i.e. sample number which corresponds to track zero.
	 */
	private double ori;
	
	/**
	 * The current audio slice.
	 */
	private AudioSlice slice;
	
	/**
	 * Creates a default scratch cue player.
	 */
	public DefaultAudioScratchPlayer(
		final TimecodeScratchModel timecodeScratchModel,
		final double tcStartFramePos,
		final double tcInitVelocity,
		final double tcInitVolume,
		final AudioScratchModel audioScratchModel,
		final double startTrackPos,
		final double volume,
		final int pitchMode,
		final double pitchCustom,
		final double pitchBPM,
		final PitchDeck pitchDeck,
		final DoubleArraySampleBuffer target,
		final double skipThreshold) {

		tm = timecodeScratchModel;
		out = target.array();
		rate = target.getFrameRate();
		nc = target.getChannels();

		// Get timecode to output frame ratios
		final double timecodeRate = timecodeScratchModel.getFrameRate();
		// This is the number of timecode frames advanced per output frame, e.g. 44100 / 48000 =
		// 0.91875.
		tpo = timecodeRate / rate;
		nvf = rate / 1000.0;
				
		// Initialize volume
		setVolume(volume);
		
		// Set audio scratch model (before the pitch mode: the BPM and PitchDeck modes read its BPM)
		setAudioScratchModel(audioScratchModel);
		
		// Initialize pitch attributes
		this.pitchCustom = pitchCustom;
		this.pitchBPM = pitchBPM;
		this.pitchDeck = pitchDeck;
		// This is set before setPitchMode because applyPitch multiplies by it.
		secondaryPitch = 1.0;
		// -1 matches no mode, so setPitchMode below never takes its early return and always sets
		// primaryPitch.
		this.pitchMode = -1;
		setPitchMode(pitchMode);
		
		// Calculate needle skip threshold
		if (skipThreshold < MIN_NEEDLE_SKIP_THRESHOLD)
			throw new IllegalArgumentException(
				"Invalid needle skip threshold: " +
					skipThreshold + " < " + MIN_NEEDLE_SKIP_THRESHOLD);
		// The threshold is scaled per output frame: 10 at 48000 Hz gives 0.2083, which is compared
		// against the per-frame needle delta d.
		skipFwd = skipThreshold * 1000 / rate;
		skipBwd = -skipFwd;

		// Connect stream coordinates
		tim = tcStartFramePos;
		pos = tm.get(tim);
		vel = tcInitVelocity;
		vol = tcInitVolume;
		ctp = startTrackPos;
	}

	/**
	 * Processes some frames from the track.
	 */
	public void process(final long time, int f)
	throws AudioException {
		// Process frames
		int o = 0;
		double d; // Delta
		double p; // Timecode position
		double clp; // Position relative to the loop start
		AudioSlice as;
		while (--f >= 0) {
			// The track advances by the previous frame's velocity. The sample written below uses
			// that position, and the velocity update takes effect on the next frame.
			ctp += vel * pitch;

			// Perform slice looping
			if (loop) {
				clp = ctp - loopPos;
				// clp is relative to loopPos. Leaving the slice moves to the neighbouring slice
				// and wraps into it, e.g. clp -5 with a 100-sample previous slice gives 95. With
				// no neighbour, looping stops and ctp stays where it was.
				if (clp < 0) {
					// Shift loop position one slice backwards
					as = slice;
					if (as != null) as = as.getPrev();
					slice = as;
					if (as != null) {
						loopPos = as.getOffset();
						loopLen = as.getLength();
						clp = (loopLen + clp) % loopLen;
					} else
						loop = false;
				} else
				if (clp >= loopLen) {
					// Shift loop position one slice forwards
					as = slice;
					if (as != null) as = as.getNext();
					slice = as;
					if (as != null) {
						// Any overshoot past the old slice's end carries over into the start of
						// the next slice.
						clp -= loopLen;
						loopPos = as.getOffset();
						loopLen = as.getLength();
						clp %= loopLen;
					} else
						loop = false;
				}
				ctp = loopPos + clp;
			}
			
			// Set sample value to the current stream offset
			asm.get(ctp, vol, out, o);
			// out is interleaved, and each frame takes nc entries.
			o += nc;

			// Calculate needle delta
			tim += tpo;
			p = tm.get(tim);
			// NaN is the only value unequal to itself. A NaN timecode reading holds the needle
			// still, giving d = 0.
			if (p != p) p = pos;
			d = p - pos;

			// Hard bound needle skips bigger than the skip threshold
			if (d > skipFwd || d < skipBwd) {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Needle skip: d=" + d + ", p=" + p + ", t=" + tim);
				pos = p;
				ctp += d * pitch;
				vel = 0.0;
				vol = 0.0;
				continue;
			}

			// Calculate velocity
			vel = (vel * 3.0 + d) / 4.0;

			// Process playback
			pos += vel;

			// Update volume using amplitude: abs ( velocity ) * constant
			vol = Math.abs(vel) * vvf;
			
		}
	}

	/**
	 * Called when stopping this track.
	 */
	public void shutdown()
	throws AudioException {
		// Each close has its own try, so a failure closing the audio model still lets the timecode
		// model close.
		try {
			asm.close();
		} catch (final IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		try {
			tm.close();
		} catch (final IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Returns the number of channels.
	 */
	public final int getChannels() {
		return nc;
	}

	/**
	 * Returns the playback rate in hertz.
	 */
	public final float getFrameRate() {
		return rate;
	}

	/**
	 * Returns the current audio scratch model.
	 */
	public AudioScratchModel getAudioScratchModel() {
		return asm;
	}

	/**
	 * Returns the current audio scratch model.
	 */
	public ScratchModel getScratchModel() {
		return asm;
	}

	/**
	 * Sets the current audio scratch model.
	 */
	public void setAudioScratchModel(final AudioScratchModel model) {
		final int chs = model.getChannels();
		// process writes nc values per frame into out, so the model's channel count must equal the
		// target's.
		if (chs != nc)
			throw new IllegalArgumentException(
				"Invalid number of audio model channels: " + chs + " != " + nc);
		asm = model;
		// The BPM-based modes depend on the model's BPM, so they are recomputed for the new model.
		switch (pitchMode) {
			case 2: applyPitchBPM(); break; // BPM mode
			case 3: applyPitchDeck(); break; // PitchDeck mode
		}
	}

	/**
	 * Returns the needle position.
	 */
	public double getPosition() {
		return pos;
	}

	/**
	 * Returns the track velocity.
	 */
	public double getVelocity() {
		return vel;
	}

	/**
	 * Returns the track virtual offset.
	 */
	public double getOffset() {
		return ctp;
	}
	
	/**
	 * Returns the track origin.
	 */
	public double getOrigin() {
		return ori;
	}
	
	/**
	 * Sets the track origin.
	 */
	public void setOrigin(final double v) {
		ori = v;
	}

	/**
	 * Returns the track volume.
	 */
	public double getVolume() {
		return volume;
	}

	/**
	 * Sets the track volume.
	 */
	public void setVolume(final double volume) {
		this.volume = volume;
		vvf = nvf * volume;
	}

	/**
	 * Returns the pitch control.
	 */
	public double getPitch() {
		return pitch;
	}

	/**
	 * Applies pitch.
	 */
	protected void applyPitch() {
		pitch = primaryPitch * secondaryPitch;
	}

	/**
	 * Returns the pitch mode.
	 */
	public int getPitchMode() {
		return pitchMode;
	}

	/**
	 * Sets the pitch mode.
	 */
	public void setPitchMode(final int mode) {
		if (pitchMode == mode) return;
		pitchMode = mode;
		switch (mode) {
			case 1: // Custom mode
				primaryPitch = pitchCustom;
				applyPitch();
			break;
			case 2: applyPitchBPM(); break; // BPM mode
			case 3: applyPitchDeck(); break; // PitchDeck mode
			default:
				primaryPitch = 1.0;
				applyPitch();
		}
	}

	/**
	 * Returns the custom pitch value.
	 */
	public double getPitchCustom() {
		return pitchCustom;
	}

	/**
	 * Sets the custom pitch value.
	 */
	public void setPitchCustom(final double factor) {
		pitchCustom = factor;
		if (pitchMode == 1) {
			primaryPitch = factor;
			applyPitch();
		}
	}


	/**
	 * Returns the BPM value to aim (target).
	 */
	public double getPitchBPM() {
		return pitchBPM;
	}

	/**
	 * Sets the BPM value to aim (target).
	 */
	public void setPitchBPM(final double pitchBPM) {
		this.pitchBPM = pitchBPM;
		if (pitchMode == 2)
			applyPitchBPM();
	}

	/**
	 * Returns the PitchDeck instance.
	 */
	public PitchDeck getPitchDeck() {
		return pitchDeck;
	}

	/**
	 * Sets the PitchDeck instance.
	 */
	public void setPitchDeck(final PitchDeck pitchDeck) {
		this.pitchDeck = pitchDeck;
		if (pitchMode == 3)
			applyPitchDeck();
	}

	/**
	 * Gets the secondary pitch factor.
	 */
	public double getSecondaryPitch() {
		return secondaryPitch;
	}

	/**
	 * Sets the secondary pitch factor.
	 */
	public void setSecondaryPitch(final double factor) {
		// An unchanged factor skips recomputing pitch.
		if (secondaryPitch == factor) return;
		secondaryPitch = factor;
		applyPitch();
	}

	/**
	 * Applies BPM pitch.
	 */
	protected void applyPitchBPM() {
		final double sourceBPM = asm.getBPM();
		// This falls back to the custom pitch when the source BPM is not positive or the factor
		// is not positive or lies outside MIN_PITCH..MAX_PITCH. For example, target 128 over
		// source 120 gives 1.0667.
		if (sourceBPM > 0.0) {
			final double factor = pitchBPM / sourceBPM;
			if (logger.isLoggable(Level.FINER))
				logger.finer(
					"applyPitchBPM: sourceBPM=" + sourceBPM + ", targetBPM=" + pitchBPM +
						", pitch=" + factor);
			if (factor > 0.0 && factor >= MIN_PITCH && factor <= MAX_PITCH) {
				primaryPitch = factor;
				applyPitch();
				return;
			}
		}
		primaryPitch = pitchCustom;
		applyPitch();
	}

	/**
	 * Applies PitchDeck pitch.
	 */
	protected void applyPitchDeck() {
		double sourceBPM = asm.getBPM();
		// This uses the same fallback as applyPitchBPM, which is also taken when no deck is set or
		// the deck's BPM is not positive.
		if (sourceBPM > 0.0) {
			final PitchDeck deck = pitchDeck;
			if (deck != null) {
				final double deckBPM = deck.getDeckBPM();
				if (deckBPM > 0.0) {
					final double factor = deckBPM / sourceBPM;
					if (logger.isLoggable(Level.FINER))
						logger.finer(
							"applyPitchDeck: sourceBPM=" + sourceBPM + ", targetBPM=" + deckBPM +
								", pitch=" + factor);
					if (factor >= MIN_PITCH && factor <= MAX_PITCH) {
						primaryPitch = factor;
						applyPitch();
						return;
					}
				}
			}
		}
		primaryPitch = pitchCustom;
		applyPitch();
	}

	/**
	 * The loop mode.
	 * 
	 * @see #loopPos
	 * @see #loopLen
	 */
	private boolean loop;

	/**
	 * The loop position in samples.
	 * 
	 * @see #loop
	 * @see #loopLen
	 */
	private double loopPos;

	/**
	 * The loop length in samples.
	 * 
	 * @see #loop
	 * @see #loopPos
	 */
	private double loopLen;

	/**
	 * Returns the loop mode.
	 */
	public boolean isLoop() {
		return loop;
	}

	/**
	 * Sets the loop mode.
	 */
	public void setLoop(final boolean loop) {
		this.loop = loop;
	}

	/**
	 * Returns the loop position in samples.
	 * 
	 * @see #getLoopLength()
	 */
	public double getLoopPosition() {
		return loopPos;
	}

	/**
	 * Sets the loop position in samples.
	 * 
	 * @see #setLoopLength(double)
	 */
	public void setLoopPosition(final double loopPos) {
		this.loopPos = loopPos;
	}

	/**
	 * Returns the loop length in samples.
	 * 
	 * @see #getLoopPosition()
	 */
	public double getLoopLength() {
		return loopLen;
	}

	/**
	 * Sets the loop length in samples.
	 * 
	 * @see #setLoopPosition(double)
	 */
	public void setLoopLength(final double loopLen) {
		this.loopLen = loopLen;
	}

	/**
	 * Returns the audio slice.
	 */
	public AudioSlice getSlice() {
		return slice;
	}

	/**
	 * Sets the audio slice.
	 */
	public void setSlice(final AudioSlice slice) {
		// A null slice turns looping off; otherwise the loop spans the slice and is enabled.
		if ((this.slice = slice) == null)
			loop = false;
		else {
			loopPos = slice.getOffset();
			loopLen = slice.getLength();
			loop = true;
		}
	}

}
