package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.Resource;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Timer;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.AbstractEnumControl;
import com.dravivik.util.media.control.Control;
import com.dravivik.util.sound.DoubleArraySampleModel;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioException;
import com.peltadex.fader.FaderConfig;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.AsyncMidiProcessor;
import com.peltadex.midi.common.MidiActionProcessor;
import com.peltadex.model.impl.SeekableAudioModel;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.scratch.AudioSlice;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.scratch.impl.AbstractAudioScratchPlayer;
import com.peltadex.scratch.impl.AbstractAudioSlice;
import com.peltadex.scratch.impl.CubicAudioScratchModel;
import com.peltadex.scratch.impl.RealAudioScratchPlayer;
import com.peltadex.studio.Studio;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.TimecodeManager;
import com.peltadex.waxlab.BeatJumpControl;
import com.peltadex.waxlab.BeatSliceControl;
import com.peltadex.waxlab.CuePoint;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.PitchBpmControl;
import com.peltadex.waxlab.PitchDeckControl;
import com.peltadex.waxlab.PitchFactorControl;
import com.peltadex.waxlab.PitchModeControl;
import com.peltadex.waxlab.PitchTuneControl;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchDeckListener;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.ScratchLineConfig;
import com.peltadex.waxlab.ScratchModeControl;
import com.peltadex.waxlab.TimecodeFormatControl;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.VolumeControl;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.util.LineWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * WaxLabScratchDeck (Impl).
 */
public class WaxLabScratchDeck implements ScratchDeck {
	private static final Logger logger = Logger
		.getLogger(WaxLabScratchDeck.class.getName());

	/**
	 * Null entry of the pitch deck list, meaning no pitch deck.
	 */
	public static final WaxLabPitchDeck NULL_DECK = null;

	protected final WaxLabDevice device;

	protected final WaxLab waxLab;

	protected final WaxLabImpl waxLabImpl;

	protected final Clock clock;

	protected final ScratchLine scratchLine;

	protected final WaxLabScratchDeckMediator deckMediator;

	protected final ScratchManager scratchManager;

	/**
	 * Replaced, never mutated, on register/unregister, so fire methods may iterate a snapshot
	 * unlocked.
	 */
	private ScratchDeckListener[] listeners;

	protected TimecodeDecoder timecodeDecoder;

	protected AbstractAudioScratchPlayer scratchPlayer;

	protected RealAudioScratchPlayer realScratchPlayer;

	private int channels;

	private double frameRate;

	private MidiProcessor targetMidiProcessor;

	private WaxLabScratchDeckMidiSender midiSender;

	private MidiActionProcessor midiActionProcessor;

	private String name;

	private AudioScratchModel newScratchModel;

	private AudioScratchModel scratchModel;

	/**
	 * Millis per interleaved feed sample; written when a feeder is set.
	 */
	private WaxLabLiveFeeder scratchFeeder;  private volatile double feedMPS;

	private MediaPlayerContext playerContext;

	private MediaEntry mediaEntry;

	private Resource scratchResource;

	private MediaEntry newMediaEntry;

	private Resource newScratchResource;

	private List audioModelList;

	private List scratchModelList;

	/**
	 * Delay in millis before replaced models are closed.
	 */
	protected int unusedModelDelayMillis = 10000;

	private UnusedModelReleaser unusedModelReleaser;

	private Timer unusedModelReleaseTimer;

	private int cuePointCount;

	/**
	 * cuePoints is indexed by cue number; sortedCuePoints holds the same objects in position
	 * order.
	 */
	private QPoint[] cuePoints;

	private QPoint[] sortedCuePoints;

	private QPointComparator qPointComparator;

	/**
	 * NaN means follow the media's own rate; see getPreferredAudioFormat.
	 */
	private float resampleRate;

	/**
	 * 1.0 means normal forward speed; see applySecondaryPitch.
	 */
	private double spin = 1.0;

	private boolean censor;  private double censorPosition;

	private boolean goofyMode;

	private boolean bpmAvailable;

	/**
	 * Volatile because beat jumps read it outside the control's update path.
	 */
	private volatile double jumpBeats;

	private boolean slipMode;

	private boolean slipping;

	private long slipTime;

	private double slipOfs;

	private double slipAnc;

	private double slipVel;

	/**
	 * Guards the loop chain and autoLoop; loop starts and stops take it.
	 */
	private final Object loopLock = new Object();

	/**
	 * Head and tail of the started-loop chain. The tail's slice is the one handed to the player.
	 */
	private AbstractLoop firstLoop;

	private AbstractLoop lastLoop;

	private LoopRoll[] loopRolls;

	private AutoLoop[] autoLoops;

	/**
	 * The one auto-loop currently started, or null.
	 */
	private AutoLoop autoLoop;

	protected boolean slicerLoopMode;

	protected int sliceParts;

	protected int sliceLastPart;

	protected int sliceCount;

	protected int sliceLastIndex;

	protected double sliceFirstOffset;

	protected double sliceBeats;

	protected double sliceLength;

	protected double slicePartLen;

	protected int slicePartNum;

	protected SlicerLoop slicerLoop;

	protected SlicerAudioSlice slicerSlice;

	protected BeatSlice[] beatSlices;

	private List scratchControls;

	protected final PostFaderVolumeControlImpl postFaderVolumeControl;

	protected final PreFaderVolumeControlImpl preFaderVolumeControl;

	protected final TimecodeFormatControlImpl timecodeFormatControl;

	protected final ScratchModeControlImpl scratchModeControl;

	protected final PitchModeControlImpl pitchModeControl;

	protected final PitchFactorControlImpl pitchFactorControl;

	protected final PitchTuneControlImpl pitchTuneControl;

	protected final PitchBpmControlImpl pitchBpmControl;

	protected final PitchDeckControlImpl pitchDeckControl;

	protected final BeatJumpControlImpl beatJumpControl;

	protected final BeatSliceControlImpl beatSliceControl;

	protected final RefreshDeckLightings refreshDeckLightings = new RefreshDeckLightings();


	/**
	 * -1 lies outside the 0..1 volume range, so the first config always applies both volumes.
	 */
	private double initPostFaderVolume = -1.0;

	private double initPreFaderVolume = -1.0;

	private FaderConfig[] initFaderConfigArray;

	private String initTimecodeFormatName;

	private String initScratchMode;

	private String initPitchMode;

	private double initPitchBPM;

	private PitchDeck initPitchDeck;

	private double initPitchMin;

	private double initPitchMax;

	private double initPitchFactor;

	private double initJumpBeats;

	private double initSliceBeats;

	/**
	 * A cue point. pos NaN means unset.
	 */
	protected class QPoint implements CuePoint {
		protected final int index;

		protected volatile double pos = Double.NaN;

		protected volatile DefaultMediaMarker marker;

		/**
		 * Scratch value used only while refreshCuePoints matches markers.
		 */
		protected double newPos;

		/**
		 * True from a jump until release; blocks repeated jumps.
		 */
		protected boolean pressed;

		/**
		 * Constructor.
		 *
		 * @param index to set
		 */
		public QPoint(int index) {
			this.index = index;
		}

		/**
		 * Gets the index.
		 *
		 * @return index
		 */
		public int getIndex() {
			return this.index;
		}

		/**
		 * @see com.peltadex.waxlab.CuePoint#getPosition()
		 */
		public double getPosition() {
			return this.pos;
		}

		/**
		 * @see com.peltadex.waxlab.CuePoint#isSet()
		 */
		public boolean isSet() {
			return !Double.isNaN(this.pos);
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return super.toString()+"[index="+this.index
				+", pos="+this.pos+']';
		}
	}


	protected class QPointComparator implements Comparator {
		/**
		 * Orders set cue-points by position (unset ones last), then by index.
		 *
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Object o1, Object o2) {
			QPoint q1, q2;
			q1 = (QPoint) o1;
			q2 = (QPoint) o2;
			double p1, p2;

			p1 = q1.pos;
			p2 = q2.pos;

			// NaN (unset) sorts after every set position. Equal or both-unset positions fall back
			// to index, so the order is total.
			if (Double.isNaN(p1)) {
				if (!Double.isNaN(p2)) {
					return 1;
				}
			} else {
				if (Double.isNaN(p2)) {
					return -1;
				}
				if (p1 < p2) {
					return -1;
				}
				if (p1 > p2) {
					return 1;
				}
			}

			int x1, x2;
			x1 = q1.index;
			x2 = q2.index;

			return (x1 == x2) ? 0 : ((x1 < x2) ? -1 : 1);
		}

	}


	/**
	 * The loop audio slice for loop-rolls and auto-loops.
	 *
	 * @see WaxLabScratchDeck#startLoop(AbstractLoop)
	 * @see WaxLabScratchDeck#startBeatLoop(AbstractLoop, double)
	 * 
	 * @see com.peltadex.scratch.AudioSlice
	 */
	protected class LoopAudioSlice extends AbstractAudioSlice {

		/**
		 * Initializer.
		 * <ul>
		 *  <li>{@link #prev},{@link #next} = <code>this</code></li>
		 * </ul>
		 * 
		 * @see #next
		 * @see #prev
		 */
		{
			// The slice is linked to itself in both directions, so a loop keeps replaying the same
			// span.
			this.prev = this.next = this;
		}

		


		/**
		 * Constructor.
		 * <h1>Note</h1>
		 * <i>
		 * Available for WaxLabScratchDeck, only.
		 * </i>
		 */
		public LoopAudioSlice() {
		}

		/**
		 * Sets offset of slice (millis).
		 *
		 * @param offset of slice (millis)
		 */
		public void setOffset(double offset) {
			this.offset = offset;
		}
		
		/**
		 * Sets length of slice (millis).
		 * 
		 * @param length of slice (millis)
		 * @see #getLength()
		 */
		public void setLength(double length) {
			this.length = length;
		}
	}

	/**
	 * The abstract loop.
	 * 
	 * @see WaxLabScratchDeck.LoopRoll
	 * @see WaxLabScratchDeck.AutoLoop
	 * @see WaxLabScratchDeck.SlicerLoop
	 */
	protected abstract class AbstractLoop {
		/**
		 * Doubly linked chain of started loops, guarded by loopLock. active mirrors membership in
		 * the chain.
		 */
		protected AbstractLoop prev;  protected AbstractLoop next;  protected boolean active;

		protected LoopAudioSlice slice;

		
		/**
		 * Link this loop to WaxLabScratchDeck loop chain ({@link #lastLoop}).
		 * 
		 * @see #unlink()
		 */
		protected void link() {
			// Appends at the tail. lastLoop is the loop whose slice plays (see getLoopSlice). A
			// loop must be unlinked before it is linked again, because next is not reset here.
			this.active = true;
			this.prev = lastLoop;
			if (this.prev == null) {
				firstLoop = this;
			} else {
				this.prev.next = this;
			}
			lastLoop = this;
		}

		/**
		 * Unlinks this loop from WaxLabScratchDeck loop chain ({@link #lastLoop}).
		 * 
		 * @see #link()
		 */
		protected void unlink() {
			this.active = false;

			// Removing a middle loop only relinks its neighbours, so the playing tail is
			// unchanged.
			if (this.prev == null) {
				if (firstLoop == this) {
					firstLoop = this.next;
				}
			} else {
				this.prev.next = this.next;
			}

			if (this.next == null) {
				if (lastLoop == this) {
					lastLoop = this.prev;
				}
			} else {
				this.next.prev = this.prev;
			}

			// Cleared so a later link starts from a clean state.
			this.prev = this.next = null;
		}
	}


	/**
	 * The loop-roll.
	 */
	protected class LoopRoll extends AbstractLoop {
		/**
		 * beats is the roll length in beats; index is the position in loopRolls.
		 */
		protected final int index;  protected double beats;

		/**
		 * Constructor.
		 * <h1>Note</h1>
		 * <i>
		 * Available for WaxLabScratchDeck, only.
		 * </i>
		 *
		 * @param index to set
		 * @param beats to set
		 */
		public LoopRoll(int index, double beats) {
			this.index = index;
			this.beats = beats;
			this.slice = new LoopAudioSlice();
		}
	}


	/**
	 * The auto-loop.
	 */
	protected class AutoLoop extends AbstractLoop {
		protected final int index;  protected double beats;

		/**
		 * Constructor.
		 * <h1>Note</h1>
		 * <i>
		 * Available for WaxLabScratchDeck, only.
		 * </i>
		 *
		 * @param index to set
		 * @param beats to set
		 */
		public AutoLoop(int index, double beats) {
			this.index = index;
			this.beats = beats;
			this.slice = new LoopAudioSlice();
		}
	}


	/**
	 * The slicer loop.
	 * 
	 * @see WaxLabScratchDeck#startBeatSlicer()
	 */
	protected class SlicerLoop extends AbstractLoop {
		/**
		 * Constructor.
		 * <h1>Note</h1>
		 * <i>
		 * Available for WaxLabScratchDeck, only.
		 * </i>
		 * 
		 * @param slice as SlicerAudioSlice
		 * @see #slice
		 */
		public SlicerLoop(SlicerAudioSlice slice) {
			this.slice = slice;
		}
	}


	/**
	 * The audio slice for beat slicing.
	 * <h1>Note</h1>
	 * With special features like {@link #triggerSliceIndex}.
	 * 
	 * @see WaxLabScratchDeck#startBeatSlicer()
	 * @see WaxLabScratchDeck.BeatSlice
	 * @see com.peltadex.scratch.AudioSlice
	 * @see com.peltadex.scratch.impl.AbstractAudioSlice
	 */
	protected class SlicerAudioSlice extends LoopAudioSlice {  protected int beat;  protected int part;  protected double beatOfs;  protected volatile int triggerSliceIndex;  protected int sliceIndex;  protected int slicePart;

		/**
		 * Initializer.
		 * <ul>
		 *  <li>{@link #prev},{@link #next} = none</li>
		 *  <li>{@link #sliceIndex} = none triggered</li>
		 * </ul>
		 * 
		 * @see #prev
		 * @see #next
		 * @see #sliceIndex
		 */
		{
			// Both links are cleared because getNext and getPrev are overridden and always return
			// this slice itself.
			this.prev = null;
			this.next = null;
			// -1 means no slice is triggered or pending.
			this.sliceIndex = this.triggerSliceIndex = -1;
		}

		


		/**
		 * Constructor.
		 * <h1>Note</h1>
		 * <i>
		 * Available for WaxLabScratchDeck, only.
		 * </i>
		 */
		public SlicerAudioSlice() {
		}

		/**
		 * @see com.peltadex.scratch.impl.AbstractAudioSlice#getNext()
		 */
		public AudioSlice getNext() {
			// Each call moves the running beat position one part forward, whether or not a
			// triggered slice is playing. Releasing a trigger then resumes where plain playback
			// would be.
			beatOfs += slicePartLen;

			// Parts run 0..sliceLastPart (16 per beat slice). Finishing the last part moves to the
			// next beat slice. Exit/enter events are skipped for the slice currently held by a
			// trigger, because that slice is reported as activated instead.
			if (++part > sliceLastPart) {
				if (beat != sliceIndex) {
					fireBeatSliceExited(beat);
				}
				part = 0;
				// Wrapping past the last beat slice either jumps back to the first slice's offset
				// (loop mode) or makes the current position the new first offset. In the second
				// case slicing keeps rolling forward through the track.
				if (++beat > sliceLastIndex) {
					beat = 0;
					if (slicerLoopMode) {
						beatOfs = sliceFirstOffset;
					} else {
						sliceFirstOffset = beatOfs;
					}
				}
				if (beat != sliceIndex) {
					fireBeatSliceEntered(beat);
				}
			}

			// triggerSliceIndex is volatile and written by beatSliceTriggered on another thread.
			// Reading it once and resetting it to -1 makes each press take effect exactly once.
			int tsl = triggerSliceIndex;
			if (tsl >= 0) {
				triggerSliceIndex = -1;
				if (sliceIndex >= 0) {
					fireBeatSliceExited(sliceIndex);
				}
				sliceIndex = tsl;
				slicePart = 0;
				// A triggered slice always starts at its fixed place in the grid. Example:
				// sliceFirstOffset 0 and sliceLength 500 ms give slice 3 at offset 1500.
				offset = sliceFirstOffset + (tsl * sliceLength);
				BeatSlice beatSlice = beatSlices[tsl];
				// The start offset is stored on the BeatSlice so a held trigger can restart the
				// same slice after its parts run out.
				beatSlice.offset = offset;
				fireBeatSliceActivated(tsl);
				return this;
			}

			// A triggered slice plays slicePartNum parts. It then repeats while its pad is still
			// pressed, or hands back to the running beat position.
			if (sliceIndex >= 0) {
				if (++slicePart < slicePartNum) {
					offset += slicePartLen;
					return this;
				}
				BeatSlice beatSlice = beatSlices[sliceIndex];
				if (beatSlice.pressed) {
					slicePart = 0;
					offset = beatSlice.offset;
					return this;
				}
				// On hand-back the slice is reported as activated again if the running position is
				// inside it; otherwise it is reported as exited.
				if (beat == sliceIndex) {
					fireBeatSliceActivated(sliceIndex);
				} else {
					fireBeatSliceExited(sliceIndex);
				}
				sliceIndex = -1;
			}

			// Without a trigger the played offset follows the running beat position.
			offset = beatOfs;
			return this;
		}

		/**
		 * @see com.peltadex.scratch.impl.AbstractAudioSlice#getPrev()
		 */
		public AudioSlice getPrev() {

			// Change the positions in slice (backward rewind).
			beatOfs -= slicePartLen;
			// Mirror of getNext for backward playback: parts count down from sliceLastPart and
			// beats wrap from 0 to sliceLastIndex.
			if (--part < 0) {  // End of slice.
				if (beat != sliceIndex) {
					fireBeatSliceExited(beat);
				}
				part = sliceLastPart;
				if (--beat < 0) {
					beat = sliceLastIndex;
					// Loop mode?
					if (slicerLoopMode) {
						beatOfs = sliceFirstOffset;
					} else {
						// When end of loop reached, make slice as 'first' (set FIRST ofs).
						sliceFirstOffset = beatOfs;  // Set first offset for next.
					}
				}
				if (beat != sliceIndex) {
					fireBeatSliceEntered(beat);
				}
			}

			int tsl = triggerSliceIndex;
			if (tsl >= 0) {
				triggerSliceIndex = -1;

				// Wherever-- Exit previous slice.
				if (sliceIndex >= 0) {
					fireBeatSliceExited(sliceIndex);
				}

				sliceIndex = tsl;
				// Backward playback enters a triggered slice at its last part, so the part counter
				// counts down to 0.
				slicePart = slicePartNum - 1;
				offset = sliceFirstOffset + (tsl * sliceLength);

				// Set slice offset first.
				BeatSlice beatSlice = beatSlices[tsl];
				beatSlice.offset = offset;

				// Then enter slice.
				fireBeatSliceActivated(tsl);

				return this;
			}


			if (sliceIndex >= 0) {  // Triggered slice?
				// Moving backward inside a triggered slice steps the offset back by one part per
				// call.
				if (--slicePart >= 0) {
					offset -= slicePartLen;
					return this;
				}

				BeatSlice beatSlice = beatSlices[sliceIndex];
				if (beatSlice.pressed) {
					slicePart = slicePartNum - 1;
					offset = beatSlice.offset;
					return this;
				}

				// End of slice-triggered part.
				if (beat == sliceIndex) {
					fireBeatSliceActivated(sliceIndex);
				} else {
					fireBeatSliceExited(sliceIndex);
				}

				sliceIndex = -1;
			}

			offset = beatOfs;

			return this;
		}

		/**
		 * Callback when Slicer stopped.
		 */
		protected void slicerStopped() {
			fireBeatSliceExited(beat);
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return super.toString()+"[beat="+this.beat
				+", part="+this.part+']';
		}
	}


	/**
	 * The beat slice.
	 *
	 * @see WaxLabScratchDeck#beatSliceTriggered(int)
	 */
	protected class BeatSlice {
		/** State EXITED. */
		public static final int EXITED = 0;

		/** State ENTERED. */
		public static final int ENTERED = 1;

		/** State ACTIVE. */
		public static final int ACTIVE = 2;


		/** State */
		protected int state;

		/** Triggered */
		protected boolean pressed;

		/** Position of slice */
		protected double offset;
	}


	/**
	 * PostFaderVolumeControl (Impl).
	 */
	protected class PostFaderVolumeControlImpl extends AbstractDoubleControl implements VolumeControl {
		
		/**
		 * Constructor.
		 */
		public PostFaderVolumeControlImpl() {
			this.setMinimum(0.0);
			this.setMaximum(1.0);
			this.setDouble(1.0);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
		 */
		protected void applyDouble(double v) {
			// Skipped until the deck is constructed with a manager; setScratchPlayer pushes the
			// value again.
			ScratchManager manager = scratchManager;
			if (manager == null) {
				return;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setPostFaderVolume: "+v);
			}

			manager.setPostFaderVolume(v);
		}
	}


	/**
	 * PreFaderVolumeControl (Impl).
	 */
	protected class PreFaderVolumeControlImpl extends AbstractDoubleControl implements VolumeControl {
		
		/**
		 * Constructor.
		 */
		public PreFaderVolumeControlImpl() {
			this.setMinimum(0.0);
			this.setMaximum(1.0);
			this.setDouble(1.0);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
		 */
		protected void applyDouble(double v) {
			ScratchManager manager = scratchManager;
			if (manager == null) {
				return;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setPreFaderVolume: "+v);
			}

			manager.setPreFaderVolume(v);
		}
	}


	/**
	 * TimecodeFormatControl (Impl).
	 */
	protected class TimecodeFormatControlImpl extends AbstractTimecodeFormatControl {
		
		/**
		 * @see AbstractTimecodeFormatControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractEnumControl#applyValue(java.lang.Object)
		 */
		protected void applyValue(Object v) {
			ScratchManager manager = scratchManager;
			if (manager == null) {
				return;
			}

			// Any value that is not a TimecodeFormat is passed on as null.
			TimecodeFormat tcFormat = null;
			if ((v != null) && (v instanceof TimecodeFormat)) {
				tcFormat = (TimecodeFormat) v;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setTimecodeFormat: "+tcFormat);
			}

			manager.setTimecodeFormat(tcFormat);
		}

		/**
		 * @see com.peltadex.waxlab.TimecodeFormatControl#getTimecodeFormat()
		 */
		public TimecodeFormat getTimecodeFormat() {
			return (TimecodeFormat) this.getValue();
		}

		/**
		 * Refresh the list of available TimecodeFormats.
		 */
		protected void refreshTimecodeFormats() {
			this.setValues(WaxLabScratchDeck.this.getTimecodeFormats());
		}

		/**
		 * Find and returns TimecodeFormat by name (NULL if none).
		 *
		 * @param timecodeFormatName to find
		 * @return TimecodeFormat specified by timecodeFormatName
		 */
		protected TimecodeFormat getTimecodeFormat(String timecodeFormatName) {
			// A null name or no matching name returns null.
			if (timecodeFormatName != null) {
				Object[] values = getValues();
				int num = values.length;
				for (int i = 0; i < num; i++) {
					TimecodeFormat format = (TimecodeFormat)values[i];
					if (timecodeFormatName.equals(format.getName())) {
						return format;
					}
				}
			}
			return null;
		}
	}


	/**
	 * ScratchModeControl (Impl).
	 */
	protected class ScratchModeControlImpl extends AbstractScratchModeControl {
		
		/**
		 * @see AbstractScratchModeControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * Applies new value to the timecode decoder.
		 *
		 * @see com.dravivik.util.media.control.AbstractEnumControl#applyValue(java.lang.Object)
		 */
		protected void applyValue(Object v) {
			// Skipped while no decoder is set; setTimecodeDecoder applies it later.
			TimecodeDecoder decoder = timecodeDecoder;
			if (decoder == null) {
				return;
			}

			// The control value is turned into the decoder's numeric mode by its string form.
			int scratchMode = getTimecodeDecoderMode(String.valueOf(v));

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setScratchMode: "+v+" => "+scratchMode);
			}

			decoder.setMode(scratchMode);
			fireScratchModeChanged(scratchMode);
		}
	}


	/**
	 * PitchModeControl (Impl).
	 */
	protected class PitchModeControlImpl extends AbstractPitchModeControl {
		
		/**
		 * @see AbstractPitchModeControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractEnumControl#applyValue(java.lang.Object)
		 */
		protected void applyValue(Object v) {
			AbstractAudioScratchPlayer player = scratchPlayer;
			if (player == null) {
				return;
			}

			int pitchMode = getPitchMode(v);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setPitchMode: "+v+" => "+pitchMode);
			}

			player.setPitchMode(pitchMode);
			firePitchModeChanged(pitchMode);
		}
	}


	/**
	 * PitchFactorControl (Impl).
	 *
	 * @see WaxLabScratchDeck#applyCustomPitch()
	 */
	protected class PitchFactorControlImpl extends AbstractPitchFactorControl {
		
		/**
		 * @see AbstractPitchFactorControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
		 */
		protected void applyDouble(double v) {
			applyCustomPitch();
		}
	}


	/**
	 * PitchTuneControl (Impl).
	 *
	 * @see WaxLabScratchDeck#applyCustomPitch()
	 */
	protected class PitchTuneControlImpl extends AbstractPitchTuneControl {
		
		/**
		 * @see AbstractPitchTuneControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
		 */
		protected void applyDouble(double v) {
			applyCustomPitch();
		}
	}


	/**
	 * PitchBpmControl (Impl).
	 */
	protected class PitchBpmControlImpl extends AbstractPitchBpmControl {
		
		/**
		 * @see AbstractPitchBpmControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
		 */
		protected void applyDouble(double v) {
			AbstractAudioScratchPlayer player = scratchPlayer;
			if (player == null) {
				return;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setPitchBPM: "+v);
			}

			player.setPitchBPM(v);
		}
	}


	/**
	 * PitchDeckControl (Impl).
	 */
	protected class PitchDeckControlImpl extends AbstractEnumControl implements PitchDeckControl {
		/**
		 * Refresh the list of available pitch decks.
		 */
		protected void refreshDecks() {
			LinkedList pitchDecks = new LinkedList();
			// The first entry is NULL_DECK (null), so "no pitch deck" is always selectable.
			pitchDecks.add(NULL_DECK);

			Line[] lines = waxLab.getLines();
			int num = lines.length;
			for (int i = 0; i < num; i++) {
				Line line = lines[i];
				if (line != null) {
					// Only other scratch lines are offered; a deck cannot pitch against itself.
					if ((line != scratchLine) && (line instanceof ScratchLine)) {
						ScratchLine asl = (ScratchLine) line;
						PitchDeck pitchDeck = asl.getPitchDeck();
						if (pitchDeck != null) {
							pitchDecks.add(pitchDeck);
						}
					}
				}
			}

			this.setValues((PitchDeck[]) pitchDecks.toArray(new PitchDeck[pitchDecks.size()]));
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractEnumControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractEnumControl#applyValue(java.lang.Object)
		 */
		protected void applyValue(Object v) {
			PitchDeck pitchDeck = null;
			if ((v != null) && (v instanceof PitchDeck)) {
				pitchDeck = (PitchDeck) v;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setPitchDeck: "+pitchDeck);
			}

			// The value is logged even without a player; setScratchPlayer reapplies it.
			AbstractAudioScratchPlayer player = scratchPlayer;
			if (player == null) {
				return;
			}

			player.setPitchDeck(pitchDeck);
		}

		/**
		 * @see com.peltadex.waxlab.PitchDeckControl#getPitchDeck()
		 */
		@Override
		public PitchDeck getPitchDeck() {
			return this.getWaxLabPitchDeck();
		}

		/**
		 * Gets the selected pitch deck as WaxLabPitchDeck.
		 *
		 * @return selected WaxLabPitchDeck (or null)
		 */
		protected WaxLabPitchDeck getWaxLabPitchDeck() {
			return (WaxLabPitchDeck) this.getValue();
		}
	}


	/**
	 * BeatJumpControl (Impl).
	 */
	protected class BeatJumpControlImpl extends AbstractDoubleControl implements BeatJumpControl {
		
		/**
		 * Constructor.
		 */
		public BeatJumpControlImpl() {
			// Jump size ranges from 1/32 to 32 beats, starting at 1.
			this.setMinimum(0.03125);
			this.setMaximum(32.0);
			this.setDouble(1.0);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
		 */
		protected void applyDouble(double v) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setJumpBeats: "+v);
			}

			// Values are clamped again here so a raw setDouble cannot leave the range.
			if (v < 0.03125) v = 0.03125;
			if (v > 32.0) v = 32.0;

			// No event fires when the value is unchanged.
			if (v == jumpBeats) {
				return;
			}

			jumpBeats = v;

			fireJumpBeatsChanged();
		}

		/**
		 * @see com.peltadex.waxlab.BeatJumpControl#setDoubleBeatJump()
		 */
		@Override
		public boolean setDoubleBeatJump() {
			// Doubling past 32 is refused. Example: 32 would become 64, so false is returned.
			double beats = jumpBeats * 2.0;
			if (beats > 32.0) {
				return false;
			}
			this.setDouble(beats);
			return true;
		}

		/**
		 * @see com.peltadex.waxlab.BeatJumpControl#setHalfBeatJump()
		 */
		@Override
		public boolean setHalfBeatJump() {
			// Halving below 1/32 is refused and returns false.
			double beats = jumpBeats / 2.0;
			if (beats < 0.03125) {
				return false;
			}
			this.setDouble(beats);
			return true;
		}
	}


	/**
	 * BeatSliceControl (Impl).
	 *
	 * @see WaxLabScratchDeck#applyBeatSliceOptions()
	 */
	protected class BeatSliceControlImpl extends AbstractDoubleControl implements BeatSliceControl {
		
		/**
		 * Constructor.
		 */
		public BeatSliceControlImpl() {
			// Slice size ranges from 1/8 to 1 beat.
			this.setMinimum(0.125);
			this.setMaximum(1.0);
			this.setDouble(1.0);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#setName(java.lang.String)
		 */
		@Override
		protected void setName(String name) {
			super.setName(name);
		}

		/**
		 * @see com.dravivik.util.media.control.AbstractDoubleControl#applyDouble(double)
		 */
		protected void applyDouble(double v) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(WaxLabScratchDeck.this.name+": setSliceBeats: "+v);
			}

			// Clamped as in BeatJumpControlImpl.
			if (v < 0.125) v = 0.125;
			if (v > 1.0) v = 1.0;

			if (v == sliceBeats) {
				return;
			}

			sliceBeats = v;

			fireSliceBeatsChanged();
		}

		/**
		 * @see com.peltadex.waxlab.BeatSliceControl#setDoubleBeatSlice()
		 */
		@Override
		public boolean setDoubleBeatSlice() {
			// Doubling past 1 beat is refused.
			double beats = sliceBeats * 2.0;
			if (beats > 1.0) {
				return false;
			}
			this.setDouble(beats);
			return true;
		}

		/**
		 * @see com.peltadex.waxlab.BeatSliceControl#setHalfBeatSlice()
		 */
		@Override
		public boolean setHalfBeatSlice() {
			double beats = sliceBeats / 2.0;
			if (beats < 0.125) {
				return false;
			}
			this.setDouble(beats);
			return true;
		}
	}


	/**
	 * RefreshDeckLightings (Impl).
	 *
	 * @see Runnable
	 */
	protected class RefreshDeckLightings implements Runnable {
		/**
		 * Calls {@link WaxLabScratchDeck#refreshDeckLightings()}.
		 */
		@Override
		public void run() {
			WaxLabScratchDeck.this.refreshDeckLightings();
		}
	}


	/**
	 * UnusedModelReleaser (Impl).
	 *
	 * @see Runnable
	 */
	protected class UnusedModelReleaser implements Runnable {
		/**
		 * Closes all unused models ({@link WaxLabScratchDeck#closeUnusedModels()}).
		 */
		@Override
		public void run() {
			// Catches everything so a failure does not escape into the timer thread.
			try {
				closeUnusedModels();
			}catch(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	
	/**
	 * Constructor.
	 *
	 * @param device the WaxLabDevice.
	 * @param scratchLine for scratch resource registration.
	 * @param deckMediator for registry and deck-mediation purpose.
	 * @param clock for timing purpose.
	 * @param lockSupport for lock factory.
	 * @param lockFactory for thread locking.
	 * @param threadManager for asynchronous operations.
	 */
	public WaxLabScratchDeck(
		WaxLabDevice device,
		AbstractScratchLine scratchLine,
		WaxLabScratchDeckMediator deckMediator,
		Clock clock,
		LockSupport lockSupport,
		LockFactory lockFactory,
		ThreadManager threadManager)
	{
		// Line and device are required; the others are stored without checks.
		if (scratchLine == null) throw new NullPointerException("scratchLine");
		if (device == null) throw new NullPointerException("device");

		this.device = device;
		this.waxLab = device.getWaxLab();
		if (this.waxLab == null) {
			throw new NullPointerException("waxLab");
		}
		this.waxLabImpl = device.getWaxLabImpl();
		if (this.waxLabImpl == null) {
			throw new NullPointerException("waxLabImpl");
		}
		this.clock = clock;
		this.scratchLine = scratchLine;

		
		this.deckMediator = deckMediator;

		this.name = scratchLine.getName();
		// Must exist before registerScratchDeckListener below copies it.
		this.listeners = new ScratchDeckListener[0];
		this.scratchManager = scratchLine.getScratchManager();

		this.audioModelList = new ArrayList();
		this.scratchModelList = new ArrayList();

		this.unusedModelReleaser = new UnusedModelReleaser();

		this.sortedCuePoints = new QPoint[0];
		this.qPointComparator = new QPointComparator();

		// Initialize controls.
		this.scratchControls = new ArrayList();
			
		this.postFaderVolumeControl = new PostFaderVolumeControlImpl();
		this.scratchControls.add(this.postFaderVolumeControl);
			
		this.preFaderVolumeControl = new PreFaderVolumeControlImpl();
		this.scratchControls.add(this.preFaderVolumeControl);

		this.timecodeFormatControl = new TimecodeFormatControlImpl();
		this.scratchControls.add(this.timecodeFormatControl);

		this.scratchModeControl = new ScratchModeControlImpl();
		this.scratchControls.add(this.scratchModeControl);

		this.pitchModeControl = new PitchModeControlImpl();
		this.scratchControls.add(this.pitchModeControl);

		this.pitchFactorControl = new PitchFactorControlImpl();
		this.scratchControls.add(this.pitchFactorControl);

		this.pitchTuneControl = new PitchTuneControlImpl();
		this.scratchControls.add(this.pitchTuneControl);

		this.pitchBpmControl = new PitchBpmControlImpl();
		this.scratchControls.add(this.pitchBpmControl);

		this.pitchDeckControl = new PitchDeckControlImpl();
		this.scratchControls.add(this.pitchDeckControl);

		this.beatJumpControl = new BeatJumpControlImpl();
		this.scratchControls.add(this.beatJumpControl);

		this.beatSliceControl = new BeatSliceControlImpl();
		this.scratchControls.add(this.beatSliceControl);

		// Loop rolls are fractions of a beat; auto-loops are whole bars of beats up to 32.
		this.loopRolls = new LoopRoll[] {
			new LoopRoll(0, 0.0625),  // 1/16th
			new LoopRoll(1, 0.125),  // 1/8th
			new LoopRoll(2, 0.25),   // 1/4
			new LoopRoll(3, 0.5),    // 1/2
			new LoopRoll(4, 1.0),    // One
		};

		// Set auto-loops.
		this.autoLoops = new AutoLoop[] {
			new AutoLoop(0, 1.0),    // One
			new AutoLoop(1, 2.0),    // Two
			new AutoLoop(2, 4.0),    // Four
			new AutoLoop(3, 8.0),    // Eight
			new AutoLoop(4, 16.0),   // Sixteen
			new AutoLoop(5, 32.0),   // Thirty-Two
		};

		this.slicerSlice = new SlicerAudioSlice();
		this.slicerLoop = new SlicerLoop(this.slicerSlice);

		int threadPrio = Thread.NORM_PRIORITY;
		String threadName = "AsyncMidiProcessor-"+name;
		boolean fair = false;
		AsyncMidiProcessor asyncMidiProcessor = new AsyncMidiProcessor(
			lockSupport, lockFactory, fair, threadManager, threadPrio, threadName);
		this.midiSender = new WaxLabScratchDeckMidiSender(
			this, asyncMidiProcessor);

		this.registerScratchDeckListener(this.midiSender);

		// Runs after all controls exist, because it names each of them.
		this.setName(this.name);

		// These run last: they call refreshMidiTriggers, which needs midiSender and the lights.
		this.setBeatSliceCount(8);
		this.setCuePointCount(8);
	}


	/**
	 * Gets WaxLabDevice
	 *
	 * @return WaxLabDevice
	 */
	final protected WaxLabDevice getDevice() {
		return this.device;
	}


	/**
	 * Gets WaxLab
	 *
	 * @return WaxLab
	 */
	final protected WaxLab getWaxLab() {
		return this.waxLab;
	}


	/**
	 * Gets WaxLabImpl
	 *
	 * @return WaxLabImpl
	 */
	final protected WaxLabImpl getWaxLabImpl() {
		return this.waxLabImpl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getScratchLine()
	 */
	final public ScratchLine getScratchLine() {
		return this.scratchLine;
	}


	/**
	 * Gets ScratchManager
	 *
	 * @return ScratchManager
	 */
	final protected ScratchManager getScratchManager() {
		return this.scratchManager;
	}

	/**
	 * Gets the timecode formats known by the timecode manager.
	 *
	 * @return available timecode formats (empty if none)
	 */
	protected TimecodeFormat[] getTimecodeFormats() {
		// An empty array, never null, when no timecode manager exists.
		WaxLabImpl lab = this.waxLabImpl;
		if (lab != null) {
			TimecodeManager tcMan = lab.getTimecodeManager();
			if (tcMan != null) {
				return tcMan.getTimecodeFormats();
			}
		}
		return new TimecodeFormat[0];
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#registerScratchDeckListener(com.peltadex.waxlab.ScratchDeckListener)
	 */
	public synchronized void registerScratchDeckListener(ScratchDeckListener l) {
		// Copy-on-write append; the same listener can be registered twice and is then called
		// twice.
		int oldCount = this.listeners.length;
		ScratchDeckListener[] arr = new ScratchDeckListener[oldCount + 1];
		System.arraycopy(this.listeners, 0, arr, 0, oldCount);
		arr[oldCount] = l;
		this.listeners = arr;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#unregisterScratchDeckListener(com.peltadex.waxlab.ScratchDeckListener)
	 */
	public synchronized void unregisterScratchDeckListener(ScratchDeckListener l) {
		// Removes only the first match; an unknown listener is ignored.
		int oldCount = this.listeners.length;
		int index = -1;
		for (int i = 0; i < oldCount; i++) {
			if (this.listeners[i] == l) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}

		ScratchDeckListener[] arr = new ScratchDeckListener[oldCount - 1];
		System.arraycopy(this.listeners, 0, arr, 0, index);
		System.arraycopy(this.listeners, index + 1, arr, index, oldCount - index - 1);
		this.listeners = arr;
	}


	/**
	 * Apply ScratchLineConfig (applying general values like 'volume', 'pitch-min', 'pitch-max', and etc.).
	 * Loads scratch resource if necessary.
	 * <ul>
	 * <li>Resample rate, cue-point count and beat-slice count</li>
	 * <li>Fader configs, post/pre-fader volume, timecode format, scratch mode, pitch mode,
	 * pitch BPM, pitch line, jump beats and slice beats (from TimecodeLineConfig)</li>
	 * <li>Post-fader volume (from EditorLineConfig)</li>
	 * <li>Pitch range and pitch factor</li>
	 * </ul>
	 *
	 * @param config ScratchLineConfig.
	 * @param force true to force apply (whatever previously applied).
	 */
	synchronized public void applyScratchLineConfig(ScratchLineConfig config, boolean force) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("applyScratchLineConfig: "+config+", force="+force);
		}

		// Defaults for config types that do not carry these settings.
		double
			postFaderVolume = 1.0,
			preFaderVolume = 1.0;

		FaderConfig[] faderConfigArray = null;

		String
			timecodeFormatName = null,
			scratchMode = "Relative",
			pitchMode = "Normal";

		double
			pitchBPM = 0.0;

		ScratchLine pitchLine = null;

		double
			jumpBeats = 1.0,
			sliceBeats = 1.0;

		double pitchMin = config.getPitchMin();
		double pitchMax = config.getPitchMax();
		double pitchFactor = config.getPitchFactor();

		// Apply /special/ values.
		if (config instanceof TimecodeLineConfig) {
			TimecodeLineConfig tlc = (TimecodeLineConfig) config;
			postFaderVolume = tlc.getPostFaderVolume();
			preFaderVolume = tlc.getPreFaderVolume();
			faderConfigArray = tlc.getAudioFaderConfigs();
			timecodeFormatName = tlc.getTimecodeFormatName();  // timecode-format
			scratchMode = tlc.getScratchMode();                // scratch-mode
			pitchMode = tlc.getPitchMode();                    // pitch-mode
			pitchBPM = tlc.getPitchBPM();
			pitchLine = tlc.getPitchLine();
			jumpBeats = tlc.getJumpBeats();
			sliceBeats = tlc.getSliceBeats();
		} else if (config instanceof EditorLineConfig) {
			EditorLineConfig elc = (EditorLineConfig) config;
			// Editor lines have only a volume factor, applied as post-fader volume.
			postFaderVolume = elc.getVolumeFactor();
		}


		// Resampling rate.
		float resampleRate = config.getResampleRate();
		this.setResampleRate(resampleRate);

		// Number of cue-points.
		int cuePointCount = config.getCuePointCount();
		this.setCuePointCount(cuePointCount);

		// Number of beat-slices.
		int beatSliceCount = config.getBeatSliceCount();
		this.setBeatSliceCount(beatSliceCount);


		// Volume.
		if (force || !Arrays.equals(this.initFaderConfigArray, faderConfigArray)) {
			this.initFaderConfigArray = faderConfigArray;
			this.scratchManager.setFaderConfigArray(faderConfigArray);
		}
		// The init* fields hold the last applied config values. A setting is only pushed when it
		// differs from them, unless force is set.
		if (force || (this.initPostFaderVolume != postFaderVolume)) {
			this.initPostFaderVolume = postFaderVolume;
			this.postFaderVolumeControl.setDouble(postFaderVolume);
		}

		if (force || (this.initPreFaderVolume != preFaderVolume)) {
			this.initPreFaderVolume = preFaderVolume;
			this.preFaderVolumeControl.setDouble(preFaderVolume);
		}


		// Scratch-mode.
		if (force || !equalsString(this.initScratchMode, scratchMode)) {
			// Cached even when unsupported, so the same invalid mode is not re-logged on every
			// apply.
			this.initScratchMode = scratchMode;
			if (this.scratchModeControl.isValueSupported(scratchMode)) {
				this.scratchModeControl.setValue(scratchMode);
			} else {
				logger.warning("Invalid scratchMode: "+scratchMode);
			}
		}


		// Beats.
		if (force || (this.initJumpBeats != jumpBeats)) {
			this.initJumpBeats = jumpBeats;
			this.beatJumpControl.setDouble(jumpBeats);
		}
		if (force || (this.initSliceBeats != sliceBeats)) {
			this.initSliceBeats = sliceBeats;
			this.beatSliceControl.setDouble(sliceBeats);
		}


		// Pitch range.
		if (force || (this.initPitchMin != pitchMin) || (this.initPitchMax != pitchMax)) {
			// The range is set before the factor below, so the factor is applied against the new
			// range.
			this.initPitchMin = pitchMin;
			this.initPitchMax = pitchMax;
			this.pitchFactorControl.setPitchRange(pitchMin, pitchMax);
		}

		// Pitch factor.
		if (force || (this.initPitchFactor != pitchFactor)) {
			this.initPitchFactor = pitchFactor;
			this.pitchFactorControl.setDouble(pitchFactor);
			// A new base pitch factor resets the fine tune to 0.
			this.pitchTuneControl.setDouble(0.0);
		}

		// Pitch BPM.
		if (force || (this.initPitchBPM != pitchBPM)) {
			this.initPitchBPM = pitchBPM;
			this.pitchBpmControl.setDouble(pitchBPM);
		}

		// Pitch deck.
		PitchDeck pitchDeck =
			(pitchLine == null) ? null : pitchLine.getPitchDeck();
		if (force || (this.initPitchDeck != pitchDeck)) {
			this.initPitchDeck = pitchDeck;
			if (pitchDeck != this.pitchDeckControl.getPitchDeck()) {
				// The deck list is rebuilt first so the target deck counts as a supported value.
				this.pitchDeckControl.refreshDecks();
				if (this.pitchDeckControl.isValueSupported(pitchDeck)) {
					this.pitchDeckControl.setValue(pitchDeck);
				} else {
					logger.warning("Invalid pitchDeck: "+pitchDeck);
				}
			}
		}

		// Pitch-mode.
		if (force || !equalsString(this.initPitchMode, pitchMode)) {
			this.initPitchMode = pitchMode;
			if (this.pitchModeControl.isValueSupported(pitchMode)) {
				this.pitchModeControl.setValue(pitchMode);
			} else {
				logger.warning("Invalid pitchMode: "+pitchMode);
			}
		}

		// Setup scratch resource.
		Resource
			lineScratchResource = this.scratchLine.getScratchAudioResource();

		// Reloads when forced or when the reference changes, but skips a different object that
		// equals the current resource. With a null line resource the second test always passes, so
		// a forced apply rebuilds the empty model.
		if ((force || (lineScratchResource != this.scratchResource)) &&
			((lineScratchResource == null) || !lineScratchResource.equals(this.scratchResource)))
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("ScratchResource changed: "+lineScratchResource+" != "+this.scratchResource);
			}

			MediaEntry
				lineScratchMediaEntry = this.scratchLine.getScratchMediaEntry();

			// Load failures are logged so the remaining settings (timecode format) still get
			// applied.
			try {
				this.loadScratchResource(
					lineScratchResource,  // scratch-resource.
					lineScratchMediaEntry);
			} catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// Timecode format control.
		if (force || !equalsString(this.initTimecodeFormatName, timecodeFormatName)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("TimecodeFormat changed: "+timecodeFormatName+" != "+this.initTimecodeFormatName);
			}

			this.initTimecodeFormatName = timecodeFormatName;

			// The format list is refreshed before lookup so newly registered formats can be found
			// by name.
			this.timecodeFormatControl.refreshTimecodeFormats();

			TimecodeFormat timecodeFormat =
				this.timecodeFormatControl.getTimecodeFormat(timecodeFormatName);
			if (this.timecodeFormatControl.isValueSupported(timecodeFormat)) {
				this.timecodeFormatControl.setValue(timecodeFormat);
			} else {
				logger.warning("Invalid timecodeFormat: "+timecodeFormatName+" -> "+timecodeFormat);
			}
		}
	}


	/**
	 * Null-safe string equality; two nulls are equal.
	 */
	private boolean equalsString(String s1, String s2) {
		if (s1 == s2) {
			return true;
		}
		if (s1 != null) {
			return s1.equals(s2);
		} else if (s2 != null) {
			return s2.equals(s1);
		}
		return false;
	}


	/**
	 * Returns preferred AudioFormat.
	 * <ul>
	 *  <li>PCM_SIGNED encoding, little-endian, unspecified sample and frame size.</li>
	 *  <li>{@link #resampleRate} if positive; if NaN, the
	 *  {@link com.dravivik.util.media.AudioEntry AudioEntry} frameRate of <code>entry</code>;
	 *  otherwise <code>defaultRate</code>.</li>
	 * </ul>
	 *
	 * @param resource the audio resource
	 * @param entry to get AudioEntry from
	 * @param channels in number of channels
	 * @param defaultRate default audio format frameRate
	 * @return preferred audio format
	 */
	protected AudioFormat getPreferredAudioFormat(Resource resource, MediaEntry entry, int channels, float defaultRate) {
		// Rate choice: a positive resampleRate wins. NaN means use the entry's own rate. Zero,
		// negative or unavailable falls back to defaultRate. Example: NaN with a 48000 Hz entry
		// gives 48000.
		float sampleRate  = 0.0f;

		float resampleRate = this.resampleRate;
		if (Float.isNaN(resampleRate)) {
			AudioEntry ae = (entry == null) ? null : entry.getAudioEntry();
			if (ae != null) {
				float entryRate = ae.getFrameRate();
				if (entryRate > 0) {
					sampleRate = entryRate;
				}
			}
		} else {
			if (resampleRate > 0) {
				sampleRate = resampleRate;
			}
		}

		if (sampleRate <= 0) {
			sampleRate = defaultRate;
		}

		// -1 is the javax.sound "not specified" value for sample and frame size, left for the
		// decoder to choose.
		AudioFormat prefFormat = new AudioFormat(
			AudioFormat.Encoding.PCM_SIGNED, // Signed PCM
			sampleRate, // Sample rate
			-1,         // Unspecified sample size
			channels,   // Channels
			-1,         // Unspecified frame size
			sampleRate, // Frame rate
			false       // Little-endian
		);

		return prefFormat;
	}


	/**
	 * @return re-sampling rate (in Hz).
	 */
	public float getResampleRate() {
		return this.resampleRate;
	}


	/**
	 * Sets re-sampling rate (must be called before {@link #loadScratchResource(Resource, MediaEntry)}).
	 *
	 * @param resampleRate to set
	 */
	public void setResampleRate(float resampleRate) {
		this.resampleRate = resampleRate;
	}


	/**
	 * @return the MediaPlayerContext (if set).
	 */
	public MediaPlayerContext getPlayerContext() {
		return this.playerContext;
	}


	/**
	 * Sets the MediaPlayerContext.
	 *
	 * @param playerContext to set
	 */
	public void setPlayerContext(MediaPlayerContext playerContext) {
		this.playerContext = playerContext;
	}


	/**
	 * @return the MediaEntry of current scratching resource.
	 *
	 * @see #getScratchResource()
	 */
	public MediaEntry getMediaEntry() {
		return this.mediaEntry;
	}


	/**
	 * @return current Scratch-Resource (NULL if none loaded)
	 */
	public Resource getScratchResource() {
		return this.scratchResource;
	}


	/**
	 * Load Scratch resource.
	 * <h1>Note</h1>
	 * It is called by {@link #applyScratchLineConfig(ScratchLineConfig, boolean)}
	 * if NOT already loaded...
	 * - {@link #setScratchModel(AudioScratchModel)} is called here.
	 * 
	 * @param resource to set
	 * @param mediaEntry of the resource (may be null)
	 * @see #getScratchResource()
	 */
	protected MediaEntry loadScratchResource(
		Resource resource,
		MediaEntry mediaEntry)
		throws IOException,
		AudioException,
		UnsupportedAudioFileException,
		InterruptedException
	{

		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("loadScratchResource: scratchPlayer="
				+scratchPlayer+", resource="+resource+", mediaEntry="+mediaEntry);
		}
		// Pending values are published under the lock so setupScratchModel on another thread can
		// pick them up.
		synchronized(this) {
			this.newScratchResource = resource;
			this.newMediaEntry = mediaEntry;
		}

		boolean liveFeed = false;
		if ((resource != null) && (resource instanceof WaxLabLiveFeederResource)) {
			liveFeed = true;
		}

		// Must be read before setScratchResource, which may change the live-feed state.
		boolean wasLiveFeed = this.scratchManager.isLiveFeed();

		this.scratchManager.setScratchResource(resource);

		if (liveFeed) {
			if (!wasLiveFeed) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Need to mediate for starting live-feed...");
				}
				this.scratchManager.setLiveFeed(true);
			}
			// Live-feed resources build no model here; only the manager's live-feed flag is
			// switched on.
			return mediaEntry;
		}

		// !liveFeed
		if (!liveFeed) {
			MediaEntry entry = this.lookupScratchMediaEntry(resource, mediaEntry);
			if (entry != null) {
				mediaEntry = entry;
				synchronized(this) {
					this.newScratchResource = resource;
					this.newMediaEntry = mediaEntry;
				}
			}
		}

		// Leaving live feed only switches the flag off. The pending resource stays set, and
		// setupScratchModel picks it up.
		if (wasLiveFeed) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Need to mediate for stopping live-feed...");
			}
			this.scratchManager.setLiveFeed(false);
			return mediaEntry;
		}

		// Setup real-time scratch model here for scratching offline media-resources.
		AudioScratchModel newScratchModel;
		// Without a player only the pending resource is stored; setupScratchModel builds the model
		// once a player exists.
		if (scratchPlayer != null) {
			int playerChannels = scratchPlayer.getChannels();
			float playerRate = scratchPlayer.getFrameRate();
			boolean batchMode = this.scratchManager.isBatchMode();
			newScratchModel = this.prepareScratchModel(
				resource, mediaEntry, playerChannels, playerRate, batchMode);
			if (newScratchModel == null) {
				return null;
			}

			// Stops slicer and loops while the old model is still installed, since their offsets
			// refer to it.
			this.fireScratchResourceWillChange();

			// Assign the new scratched..
			synchronized(this) {
				// Resource, entry and model change together under the lock, and the pending values
				// are cleared.
				this.scratchResource = resource;
				this.mediaEntry = mediaEntry;
				this.newScratchResource = null;
				this.newMediaEntry = null;
				this.setScratchModel(newScratchModel);
			}

			// The replaced model is closed after a delay rather than at once.
			this.closeUnusedModelsLater();
		}

		return mediaEntry;
	}


	/**
	 * Media-Entry lazy lookup.
	 * <h1>Note</h1>
	 * Does NOT lookup if already exists and duration >= 0.
	 *
	 * @param resource to lookup
	 * @param mediaEntry already exists
	 * @return new media-entry
	 * @throws IOException on error
	 */
	protected MediaEntry lookupScratchMediaEntry(Resource resource, MediaEntry mediaEntry)
		throws IOException
	{
		if (resource == null) {
			return null;
		}

		// Lazy lookup media-entry.
		if (mediaEntry != null) {
			// Check for lookup needed?
			double duration = mediaEntry.getDuration();
			// A non-negative duration means the entry is already analysed; negative means not yet.
			if (duration >= 0.0) {
				// No lookup needed.
				return mediaEntry;
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Lazy lookup media entry: "+resource);
		}

		// First a plain lookup, then a lookup with flags; each is used only if it has a duration.
		mediaEntry = this.waxLab.getMediaEntry(resource);
		if (mediaEntry == null) {
			return null;
		}

		double duration = mediaEntry.getDuration();
		if (duration >= 0.0) {
			return mediaEntry;
		}

		// Then, analyze and create if needed...
		if ( logger.isLoggable(Level.FINE)) {
			logger.fine("Lazy analyze media resource: "+resource);
		}

		int flags = 24;
		mediaEntry = this.waxLab.getMediaEntry(resource, flags);
		if (mediaEntry == null) {
			return null;
		}

		duration = mediaEntry.getDuration();
		if (duration >= 0.0) {
			return mediaEntry;
		}

		return null;
	}


	/**
	 * Setup ScratchModel (current one if no new resource pending, otherwise a new one).
	 *
	 * @param playerChannels number of audio channels.
	 * @param playerRate audio playback rate.
	 * @param batchMode the flag.
	 * @return the AudioScratchModel.
	 */
	protected AudioScratchModel setupScratchModel(int playerChannels, float playerRate, boolean batchMode)
		throws IOException,
		AudioException,
		UnsupportedAudioFileException,
		InterruptedException
	{
		Resource
			resource;

		MediaEntry
			mediaEntry;

		synchronized(this) {
			resource = this.newScratchResource;
			mediaEntry = this.newMediaEntry;
			// With nothing pending the current model is reused; with no model yet it is rebuilt
			// from the current resource.
			if (resource == null) {
				AudioScratchModel scratchModel = this.scratchModel;
				if (scratchModel != null) {
					return scratchModel;
				}
				resource = this.scratchResource;
				mediaEntry = this.mediaEntry;
			}
		}

		// This overload does not install the model. The caller must hand it to the player or
		// setScratchModel.
		AudioScratchModel newScratchModel = this.prepareScratchModel(
			resource, mediaEntry, playerChannels, playerRate, batchMode);

		this.fireScratchResourceWillChange();

		// Pending fields are cleared only after a model exists for them.
		synchronized(this) {
			this.scratchResource = resource;
			this.mediaEntry = mediaEntry;
			this.newScratchResource = null;
			this.newMediaEntry = null;
		}

		return newScratchModel;
	}


	/**
	 * Create scratch feeder.
	 * 
	 * @param src the sample-buffer.
	 * @return the feeder.
	 * @throws AudioException if not playable.
	 */
	protected WaxLabLiveFeeder createScratchFeeder(SampleBuffer src) throws AudioException {
		// Sizing comes from preferences; the largest of the three sizes wins.
		WaxLabPreferences waxLabPrefs = this.waxLab.getWaxLabPreferences();

		// Calculate feeder size by preference scratching feeder buffer millis...
		int
			feederBufferMillis = waxLabPrefs.getScratchFeederBufferMillis();

		float
			srcRate = src.getFrameRate();

		// Example: 500 ms at 44100 Hz gives 22050 frames.
		int feedBufferFrames =
			(int) ((feederBufferMillis * srcRate) / 1000.0);
		int
			srcFrames = src.getSamples() / src.getChannels();
		// The feeder holds at least one full source buffer in frames (interleaved samples /
		// channels).
		if (feedBufferFrames < srcFrames) {
			feedBufferFrames = srcFrames;
		}

		// Adjust feeder buffer frame by scratching buffer millis.
		int scratchBufFrames = computeScratchBufferFrames(
			waxLabPrefs, srcRate);
		// It also holds at least one scratch buffer.
		if (feedBufferFrames < scratchBufFrames) {
			feedBufferFrames = scratchBufFrames;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Creating scratch feeder: src="+src+", feedBufferFrames="+feedBufferFrames);
		}

		return new WaxLabLiveFeeder(src, feedBufferFrames);
	}


	/**
	 * Setup scratch-model with feeder, supporting batch and normal...
	 * 
	 * @param liveFeeder in use.
	 * @param playerChannels number of audio channels.
	 * @param playerRate audio playback rate.
	 * @param batchMode the flag.
	 * @return new scratch-model from (live) audio model.
	 * @throws IOException on error.
	 * @throws AudioException on not-playing audio.
	 * @throws InterruptedException if interrupted.
	 */
	protected AudioScratchModel setupScratchModel(
		WaxLabLiveFeeder liveFeeder,
		int playerChannels,
		float playerRate,
		boolean batchMode)
		throws IOException, AudioException, InterruptedException
	{
		MediaEntry mediaEntry = null;  double needleFramePos = 0.0;

		AudioScratchModel newScratchModel = this.prepareScratchModel(
			batchMode, liveFeeder, mediaEntry, needleFramePos);

		return newScratchModel;
	}


	/**
	 * Prepare scratch-model with sampling-model from 'resource' file...<br/>
	 * <ul>
	 * <li>{@link #getPreferredAudioFormat(Resource, MediaEntry, int, float)}</li>
	 * <li>{@link #prepareScratchModel(boolean, SampleModel, MediaEntry, double)}</li>
	 * </ul>
	 * <h1>Note</h1>
	 * Called by {@link #loadScratchResource(Resource, MediaEntry)}
	 *  - Also called by {@link #setupScratchModel(int, float, boolean)}
	 * 
	 * @param resource for audio model.
	 * @param mediaEntry the MediaEntry (may be null) for BPM detection.
	 * @param playerChannels number of audio channels.
	 * @param playerRate audio playback rate.
	 * @param batchMode used when creating scratch-model.
	 * @return new scratch-model from audio model.
	 * @throws IOException
	 * @throws UnsupportedAudioFileException
	 */
	protected AudioScratchModel prepareScratchModel(
		Resource resource,
		MediaEntry mediaEntry,
		int playerChannels,
		float playerRate,
		boolean batchMode)
		throws IOException,
		AudioException,
		UnsupportedAudioFileException,
		InterruptedException
	{
		AudioFormat prefFormat =
			this.getPreferredAudioFormat(resource, mediaEntry, playerChannels, playerRate);

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(" - Creating seekable audio model: resource="+resource+", prefFormat="+prefFormat);
		}

		// Without a resource, a dummy audio model is used.
		SampleModel tempAudioModel;
		// A null or unloadable resource falls back to an empty in-memory model so the player
		// always has a source.
		if (resource != null) {
			SeekableAudioModel model = this.waxLab.createSeekableAudioModel(
				resource, mediaEntry, prefFormat);
			if (model != null) {
				tempAudioModel = model;
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(" - Created seekable audio model: "+tempAudioModel);
				}
			} else {
				tempAudioModel = null;
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning(" - Failed to create seekable audio model: resource="+resource+", format="+prefFormat);
				}
			}
		} else {
			tempAudioModel = null;

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(" - No audio resource specified. Using dummy audio model.");
			}
		}

		if (tempAudioModel == null) {
			tempAudioModel = new DoubleArraySampleModel(
				playerChannels,
				playerRate,
				new double[0],
				0);
		}
		final SampleModel audioModel = tempAudioModel;

		// Every audio model is listed so closeUnusedAudioModels can close it once no scratch model
		// uses it.
		synchronized(this) {
			this.audioModelList.add(audioModel);
		}

		double needlePos = 0.0;  // in millis.
		float audioModelRate = audioModel.getFrameRate();
		double needleFramePos = (needlePos * audioModelRate) / 1000.0;

		AudioScratchModel newScratchModel = this.prepareScratchModel(
			batchMode, audioModel, mediaEntry, needleFramePos);

		return newScratchModel;
	}


	/**
	 * The main helper for scratch-model creation.
	 * - Creates new scratch-model from audio-model provided and adds it to the model list.
	 * <h1>Note</h1>
	 * - Also called with 'dummy' audio model
	 * - Also called with seekable audio model
	 *
	 * @param batchMode the flag.
	 * @param audioModel the SampleModel.
	 * @param mediaEntry the MediaEntry (may be null) for BPM detection.
	 * @param needleFramePos initial needle-position.
	 * @return new scratch-model from audio model.
	 * @throws IOException
	 */
	protected AudioScratchModel prepareScratchModel(
		boolean batchMode, SampleModel audioModel, MediaEntry mediaEntry, double needleFramePos)
		throws IOException, AudioException, InterruptedException
	{
		WaxLabPreferences waxLabPrefs = this.waxLab.getWaxLabPreferences();
		ThreadPool loaderThreadPool = this.waxLabImpl.getLoaderThreadPool();
		float audioModelRate = audioModel.getFrameRate();
		int scratchBufFrames = computeScratchBufferFrames(waxLabPrefs, audioModelRate);
		int scratchBufCount = waxLabPrefs.getScratchBufferCount();
		// A negative preference becomes 7; any value below 5 is raised to 5.
		if (scratchBufCount < 0) scratchBufCount = 7;
		if (scratchBufCount < 5) scratchBufCount = 5;

		int asyncSleepMillis = waxLabPrefs.getScratchLoaderIntervalMillis();
		// At least 1 ms between loader passes.
		if (asyncSleepMillis < 1) asyncSleepMillis = 1;


		// [0, unknown), default 0.
		double bpm = 0.0;

		// In millis, -1 if unknown.
		double duration = -1.0;

		// Check and get MediaEntry if needed...
		if (mediaEntry != null) {
			// BPM signature.
			bpm = this.getMediaBPM(mediaEntry);

			// Duration (seconds to millis, if not negative).
			double seconds = mediaEntry.getDuration();
			if (seconds >= 0) {
				// Media entry durations are seconds; the model takes millis. Example: 180 s gives
				// 180000.
				duration = seconds * 1000;
			}
		}

		// Prepare scratch-audio model with real audio-model.
		AudioScratchModel audioScratchModel =
			new CubicAudioScratchModel(
				audioModel,
				needleFramePos,
				bpm,
				duration,
				scratchBufFrames,
				scratchBufCount,
				loaderThreadPool,
				batchMode,
				asyncSleepMillis);

		// Listed for later release, and marked pending so the releaser keeps it until it is
		// installed or replaced.
		synchronized(this) {
			this.newScratchModel = audioScratchModel;
			this.scratchModelList.add(audioScratchModel);
		}
		return audioScratchModel;
	}


	/**
	 * Compute and returns scratch buffering frame size (see {@link WaxLabPreferences}).
	 *
	 * @param waxLabConfig
	 * @param audioModelRate frameRate in Hz.
	 * @return scratch buffer frame size (at least 16), -1 if not computable.
	 */
	protected int computeScratchBufferFrames(WaxLabPreferences waxLabConfig, float audioModelRate) {
		// Returns -1 when the rate is unknown, so callers comparing against it keep their own
		// size.
		if ((waxLabConfig == null) || (audioModelRate <= 0)) {
			return -1;
		}
		// Example: 100 ms at 44100 Hz gives 4410 frames. Very small results are raised to 16.
		int
			scratchBufMillis = waxLabConfig.getScratchBufferMillis(),
			scratchBufFrames = (int) ((double) scratchBufMillis * audioModelRate / 1000.0);

		if (scratchBufFrames < 16) {
			scratchBufFrames = 16;
		}
		return scratchBufFrames;
	}


	/**
	 * Fires event {@link ScratchDeckListener#scratchResourceWillChange(ScratchDeck)}.
	 */
	protected void fireScratchResourceWillChange() {
		// Slicer and loops are stopped before listeners hear of the change, since their offsets
		// belong to the old model.
		this.stopBeatSlicer();
		this.stopLoopRolls();
		this.stopAutoLoops();

		// Listener arrays are copy-on-write, so the snapshot is iterated without locking.
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].scratchResourceWillChange(this);
		}
	}

	/**
	 * Fires event {@link ScratchDeckListener#scratchResourceHasChanged(ScratchDeck)}.
	 */
	protected void fireScratchResourceHasChanged() {
		// Cue points are reloaded from the new media entry before listeners are told.
		this.refreshCuePoints();

		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].scratchResourceHasChanged(this);
		}
	}


	/**
	 * Gets BPM signature from MediaEntry (may be null). If no BPM available,
	 * then 0.0.
	 *
	 * @param me media-entry.
	 * @return BPM signature
	 */
	protected double getMediaBPM(MediaEntry me) {

		// Get BPM signature, anyway.
		if (me != null) {
			// 0.0 when no audio entry exists, which callers treat as unknown BPM.
			AudioEntry ae = me.getAudioEntry();
			if (ae != null) {
				return ae.getBpm();
			}
		}

		return 0.0;
	}


	/**
	 * @return currently set AudioScratchModel
	 */
	public AudioScratchModel getScratchModel() {
		return this.scratchModel;
	}


	/**
	 * Sets AudioScratchModel (anchored at the current player offset).
	 *
	 * @param scratchModel to set
	 */
	protected synchronized void setScratchModel(
		AudioScratchModel scratchModel) {

		AudioScratchModel oldScratchModel = this.scratchModel;
		if (scratchModel == oldScratchModel) {
			return;
		}
		this.scratchModel = scratchModel;
		this.newScratchModel = null;

		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer != null) {
			double
				ofs = scratchPlayer.getOffset();

			// Anchoring at the current player offset makes the new model start at position 0
			// (offset - anchor = 0) without moving the player.
			if (scratchModel != null) {
				// ofs = anc + org;  with org = 0, anc = ofs.
				scratchModel.setAnchor(ofs);
			}

			scratchPlayer.setAudioScratchModel(scratchModel);
		}

		// BPM availability depends on the model, so the enable/disable events are re-evaluated on
		// every swap.
		this.checkBpmAvailable();

		this.fireScratchResourceHasChanged();
	}


	/**
	 * @return the WaxLabLiveFeeder
	 *
	 * @see #setScratchFeeder(WaxLabLiveFeeder)
	 */
	public WaxLabLiveFeeder getScratchFeeder() {
		return this.scratchFeeder;
	}

	/**
	 * Sets the WaxLabLiveFeeder for (live) scratching...
	 *
	 * @param scratchFeeder to set (null is valid)
	 */
	synchronized public void setScratchFeeder(
		WaxLabLiveFeeder scratchFeeder)
	{
		if (this.scratchFeeder == scratchFeeder) {
			return;
		}
		if (scratchFeeder != null) {
			// Millis per interleaved sample, so samples * feedMPS is the feed head in millis.
			// Example: 44100 Hz stereo gives about 0.01134, and 88200 samples give 1000 ms.
			this.feedMPS = 1000.0 / (scratchFeeder.getFrameRate() * scratchFeeder.getChannels());
		}

		this.scratchFeeder = scratchFeeder;

		this.checkBpmAvailable();
	}

	/**
	 * @return the TimecodeDecoder
	 */
	public TimecodeDecoder getTimecodeDecoder() {
		return this.timecodeDecoder;
	}

	/**
	 * Sets TimecodeDecoder.
	 *
	 * @param timecodeDecoder to set
	 */
	synchronized public void setTimecodeDecoder(
		TimecodeDecoder timecodeDecoder)
	{
		if (this.timecodeDecoder == timecodeDecoder) {
			return;
		}
		this.timecodeDecoder = timecodeDecoder;

		// The current scratch mode is pushed into the new decoder, since applyValue skips when no
		// decoder is set.
		this.scratchModeControl.applyValue(this.scratchModeControl.getValue());
	}


	/**
	 * Gets AbstractAudioScratchPlayer.
	 *
	 * @return AbstractAudioScratchPlayer
	 */
	public AudioScratchPlayer getScratchPlayer() {
		return this.scratchPlayer;
	}


	/**
	 * Sets AbstractAudioScratchPlayer.
	 * <ul>
	 * <li>PostFaderVolumeControl (call {@link PostFaderVolumeControlImpl#applyDouble(double)})</li>
	 * <li>PreFaderVolumeControl (call {@link PreFaderVolumeControlImpl#applyDouble(double)})</li>
	 * <li>{@link #applyCustomPitch()}</li>
	 * <li>{@link #applySecondaryPitch()}</li>
	 * <li>PitchBpmControl (call {@link PitchBpmControlImpl#applyDouble(double)})</li>
	 * <li>PitchDeckControl (call {@link PitchDeckControlImpl#applyValue(Object)})</li>
	 * <li>PitchModeControl (call {@link PitchModeControlImpl#applyValue(Object)})</li>
	 * </ul>
	 * <h1>Note</h1>
	 * Supports real-scratch-player.
	 * 
	 * @param scratchPlayer to set
	 */
	synchronized public void setScratchPlayer(
		AbstractAudioScratchPlayer scratchPlayer)
	{
		if (this.scratchPlayer == scratchPlayer) {
			return;
		}

		RealAudioScratchPlayer
			realPlayer = (scratchPlayer != null) &&
				(scratchPlayer instanceof RealAudioScratchPlayer) ?
				(RealAudioScratchPlayer) scratchPlayer : null;

		this.scratchPlayer = scratchPlayer;
		this.realScratchPlayer = realPlayer;
		if (scratchPlayer != null) {
			this.channels = scratchPlayer.getChannels();
			this.frameRate = scratchPlayer.getFrameRate();

			// The control applyX methods skip while no player is set, so all stored values are
			// pushed again now.
			this.postFaderVolumeControl.applyDouble(this.postFaderVolumeControl.getDouble());
			this.preFaderVolumeControl.applyDouble(this.preFaderVolumeControl.getDouble());

			this.applyCustomPitch();  // custom-pitch factor
			this.applySecondaryPitch();  // spin-pitch factor
			this.pitchBpmControl.applyDouble(this.pitchBpmControl.getDouble());  // pitch-bpm
			this.pitchDeckControl.applyValue(this.pitchDeckControl.getValue());  // pitch-deck
			this.pitchModeControl.applyValue(this.pitchModeControl.getValue());  // pitch-mode

			// Re-register to deck-mediator.
			if (this.deckMediator != null) {
				this.deckMediator.registerScratchDeck(this);
			}
		} else {
			// Without a player the deck leaves the mediator and drops its models; they are closed
			// after the delay.
			if (this.deckMediator != null) {
				this.deckMediator.unregisterScratchDeck(this);
			}
			if (this.scratchModel != null) {
				this.scratchModel = null;
				this.closeUnusedModelsLater();
			}
			if (this.newScratchModel != null) {
				this.newScratchModel = null;
				this.closeUnusedModelsLater();
			}
		}

		LineWrapper lineWrapper = null;
		if (this.scratchLine instanceof AbstractScratchLine) {
			AbstractScratchLine asl = (AbstractScratchLine) this.scratchLine;
			lineWrapper = asl.getWrapper();
		}
		// The line wrapper is updated for both a new player and null.
		if (lineWrapper != null) {
			lineWrapper.setScratchPlayer(scratchPlayer);
		}

		// Listeners hear of every change, including removal.
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].scratchPlayerChanged(this);
		}
	}


	/**
	 * Gets number of audio channels.
	 *
	 * @return number of channels (0 if not set)
	 */
	public int getChannels() {
		return this.channels;
	}


	/**
	 * Releases the scratch player if it is the current one
	 * (and detaches the target MIDI processor).
	 *
	 * @param scratchPlayer to release
	 */
	synchronized protected void releaseScratchPlayer(AbstractAudioScratchPlayer scratchPlayer) {
		if (scratchPlayer == null) {
			return;
		}

		// A stale player is ignored, so releasing an old player cannot detach a newer one.
		if (scratchPlayer == this.scratchPlayer) {
			this.setScratchPlayer(null);
			this.setTargetMidiProcessor(null);
		}
	}


	/**
	 * Sets re-checking timer (if currently set, then restart).
	 * Closes unused models immediately if no timer is available.
	 */
	protected void closeUnusedModelsLater() {

		// The timer is created once, and only when the device has a studio.
		if (this.unusedModelReleaseTimer == null) {
			Studio studio = (this.device == null) ? null :
				this.device.getStudio();
			if (studio != null) {
				// One-shot.
				this.unusedModelReleaseTimer = studio.createTimer(this.unusedModelReleaser, this.unusedModelDelayMillis);
				this.unusedModelReleaseTimer.setRepeats(false);
			}
		} // End if

		// Each call restarts the one-shot timer, so models close unusedModelDelayMillis after the
		// last change. Without a timer they close at once.
		if (this.unusedModelReleaseTimer != null) {
			this.unusedModelReleaseTimer.stop();
			this.unusedModelReleaseTimer.setDelay(this.unusedModelDelayMillis);
			this.unusedModelReleaseTimer.start();
		} else {
			this.closeUnusedModels();
		}
	}


	/**
	 * Closes unused audio/scratch models.
	 */
	protected void closeUnusedModels() {

		// Checks scratch-models.
		this.closeUnusedScratchModels();

		// Checks audio-models.
		this.closeUnusedAudioModels();
	}


	/**
	 * Closes scratch-models that are neither active nor pending.
	 */
	protected void closeUnusedScratchModels() {
		// The lock is held per element only, and close runs outside it. The size is re-checked
		// because the list can change between iterations.
		for (int i = 0; i < this.scratchModelList.size(); i++) {
			AudioScratchModel scratchModel;

			synchronized(this) {
				if (i >= this.scratchModelList.size()) {
					break;
				}

				scratchModel = (AudioScratchModel) this.scratchModelList.get(i);
				if (scratchModel == this.scratchModel) {
					// Still current.
					if (logger.isLoggable(Level.FINER)) {
						logger.finer(" - ScratchModel still active: "+scratchModel);
					}
					continue;
				}
				if (scratchModel == this.newScratchModel) {
					// Still pending.
					if (logger.isLoggable(Level.FINER)) {
						logger.finer(" - ScratchModel still pending: "+scratchModel);
					}
					continue;
				}

				// i is decremented so the element shifted into this slot is checked next.
				this.scratchModelList.remove(i);
				--i;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(" - Closing unused scratch model: "+scratchModel);
			}

			// One failing close does not stop the rest from being closed.
			try {
				scratchModel.close();
			} catch(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} // End for
	}


	/**
	 * Closes audio-models not used by the active or pending scratch-model.
	 */
	protected void closeUnusedAudioModels() {

		for (int i = 0; i < this.audioModelList.size(); i++) {
			SampleModel audioModel;

			synchronized(this) {
				if (i >= this.audioModelList.size()) {
					break;
				}

				audioModel = (SampleModel) this.audioModelList.get(i);
				// An audio model stays open while the current or the pending scratch model uses
				// it.
				AudioScratchModel asm = this.scratchModel;
				if (asm != null) {
					if (asm.getAudioModel() == audioModel) {
						// Still current.
						if (logger.isLoggable(Level.FINER)) {
							logger.finer(" - AudioModel still active: "+audioModel);
						}
						continue;
					}
				}
				asm = this.newScratchModel;
				if (asm != null) {
					if (asm.getAudioModel() == audioModel) {
						// Still pending.
						if (logger.isLoggable(Level.FINER)) {
							logger.finer(" - AudioModel still pending: "+audioModel);
						}
						continue;
					}
				}

				this.audioModelList.remove(i);
				--i;
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(" - Closing unused audio model: "+audioModel);
			}

			try {
				audioModel.close();
			} catch(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} // End for
	}


	/**
	 * Gets cue-point by index.
	 *
	 * @param index of cue-point
	 * @return point or none (index over size)
	 */
	protected QPoint getQPoint(int index) {
		QPoint[] arr = this.cuePoints;
		if ((index >= 0) && (index < arr.length)) {
			return arr[index];
		}
		return null;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getCuePointAt(int)
	 */
	public CuePoint getCuePointAt(int index) {
		QPoint[] arr = this.cuePoints;
		if ((index >= 0) && (index < arr.length)) {
			return arr[index];
		}
		return null;
	}

	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getSortedCuePointAt(int)
	 */
	public CuePoint getSortedCuePointAt(int index) {
		QPoint[] arr = this.sortedCuePoints;
		if ((index >= 0) && (index < arr.length)) {
			return arr[index];
		}
		return null;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#removeCuePoint(int)
	 */
	public boolean removeCuePoint(int cuePointIndex) {
		QPoint qp = this.getQPoint(cuePointIndex);
		if (qp == null) {
			return false;
		}

		double cp = qp.pos;
		// An already unset cue counts as removed and fires nothing.
		if (Double.isNaN(cp)) {
			return true;
		}

		this.applyCuePointPosition(qp, cuePointIndex, Double.NaN);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(this.getName()+": removeCuePoint: #"+cuePointIndex);
		}
		return true;
	}

	/**
	 * @see com.peltadex.waxlab.ScratchDeck#jumpCuePoint(int)
	 */
	public boolean jumpCuePoint(int cuePointIndex) {
		QPoint qp = this.getQPoint(cuePointIndex);
		if (qp == null) {
			return false;
		}
		return jumpCuePoint(qp);
	}

	/**
	 * Jumps at cue-point.
	 *
	 * @param qp on
	 * @return false if 'not-set' or already triggered
	 */
	protected boolean jumpCuePoint(QPoint qp) {
		double pos = qp.pos;
		if (Double.isNaN(pos)) {
			// Position undefined.
			return false;
		}

		// Is triggering?
		if (qp.pressed) {
			return false;
		}

		// Set before the jump so repeated presses are ignored until cuePointReleased clears it.
		qp.pressed = true;

		// Beginning real-slipping?
		if (this.slipMode && !this.slipping) {
			// In slip mode the first cue press records the real position; releasing the cue
			// returns to it.
			this.slippingBegin();
		}

		// Do jump (new origin at cue-point position).
		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return false;
		}
		double
			ofs = scratchPlayer.getOffset(),
			ori = scratchPlayer.getPosition();

		// The model origin moves to the cue and the anchor is chosen so that offset - anchor
		// equals the cue position. The player then continues from the same offset without a gap.
		this.scratchModel.setOrigin(pos);
		this.scratchModel.setAnchor(ofs - pos);

		// Restores the player's own position so only the model mapping changes, not the player's
		// clock.
		scratchPlayer.setOrigin(ori);

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": jumpCuePoint: #"+qp.index+", pos="+pos);
		}
		return true;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#jumpOrSetCuePoint(int)
	 */
	public boolean jumpOrSetCuePoint(int cuePointIndex) {
		QPoint qp = this.getQPoint(cuePointIndex);
		if (qp == null) {
			return false;
		}

		double pos = qp.pos;
		// A press on an unset cue stores the current position; on a set cue it jumps there.
		if (Double.isNaN(pos)) {
			this.setCuePointPosition(cuePointIndex);
		} else {
			this.jumpCuePoint(qp);
		}

		return true;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#cuePointReleased(int)
	 */
	public void cuePointReleased(int cuePointIndex) {
		QPoint qp = this.getQPoint(cuePointIndex);
		if (qp == null) {
			return;
		}

		// Release ends slipping only if this cue's press had started it.
		if (qp.pressed) {
			qp.pressed = false;

			if (this.slipMode && this.slipping) {
				this.slippingEnded();
			}
		}
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#setCuePointPosition(int)
	 */
	public boolean setCuePointPosition(int cuePointIndex) {
		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return false;
		}

		double pos;
		WaxLabLiveFeeder feeder = this.scratchFeeder;
		if (feeder == null) {
			// Needle position in millis is player offset minus model anchor.
			pos = scratchPlayer.getOffset() - scratchModel.getAnchor();
		} else {
			// While live-feeding, the cue is placed at the feed head rather than at the player
			// position.
			pos = feeder.getSamples() * this.feedMPS;
		}

		return this.setCuePointPosition(cuePointIndex, pos);
	}

	/**
	 * @see com.peltadex.waxlab.ScratchDeck#setCuePointPosition(int, double)
	 */
	public boolean setCuePointPosition(int cuePointIndex, double position) {
		QPoint qp = this.getQPoint(cuePointIndex);
		if (qp == null) {
			return false;
		}

		this.applyCuePointPosition(qp, cuePointIndex, position);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(this.getName()+": setCuePoint: #"+cuePointIndex+", pos="+position);
		}
		return true;
	}

	/**
	 * Gets cue-point position.
	 *
	 * @param cuePointIndex index of cue-point.
	 * @return position in millis (or NaN)
	 */
	public double getCuePointPosition(int cuePointIndex) {
		QPoint qp = this.getQPoint(cuePointIndex);
		if (qp == null) {
			return Double.NaN;
		}
		return qp.pos;
	}


	/**
	 * @return true is live-feeding.
	 */
	public boolean isLiveFeed() {
		WaxLabLiveFeeder feeder = this.scratchFeeder;
		return feeder != null;
	}


	/**
	 * Jumps needle-position at feed-head.
	 * 
	 * @return false if NOT live-feeding...
	 */
	public boolean jumpLiveFeedHead() {

		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return false;
		}

		WaxLabLiveFeeder feeder = this.scratchFeeder;
		if (feeder == null) {
			return false;
		}

		// Feed head in millis (see feedMPS); the anchor is set so the needle lands exactly on it.
		double cp = feeder.getSamples() * this.feedMPS;
		double ofs = scratchPlayer.getOffset();
		this.scratchModel.setAnchor(ofs - cp);

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": jumpLiveFeedHead: ofs="+ofs+", head="+cp);
		}

		return true;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#instantDouble()
	 */
	public boolean instantDouble() {
		// Requires a pitch deck whose partner deck has a player and a line; any gap returns false.
		WaxLabPitchDeck pitchDeck = this.pitchDeckControl.getWaxLabPitchDeck();

		if (pitchDeck == null) {
			return false;
		}

		WaxLabScratchDeck partnerDeck = pitchDeck.getScratchDeck();
		if (partnerDeck == null) {
			return false;
		}

		AudioScratchPlayer partnerPlayer = partnerDeck.getScratchPlayer();
		if (partnerPlayer == null) {
			return false;
		}

		ScratchLine partnerLine = partnerDeck.getScratchLine();
		if (partnerLine == null) {
			return false;
		}

		Resource resource = partnerLine.getScratchAudioResource();
		MediaEntry entry = partnerLine.getScratchMediaEntry();

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()
				+ ": instantDouble: partnerDeck="
				+ partnerDeck.getName()
				+ ", resource="
				+ resource
				+ ", entry="
				+ entry);
		}


		// The partner's resource is loaded first, and the alignment below applies to the deck's
		// model after that load.
		this.scratchLine.setScratchResource(resource, entry);
		this.scratchLine.loadScratchResource(resource, entry);

		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) return false;

		AudioScratchPlayer pasp = partnerDeck.getScratchPlayer();
		AudioScratchModel pasm = partnerDeck.getScratchModel();

		// Partner's needle position (offset minus anchor); this deck's model is set so its needle
		// matches.
		double
			pos = pasp.getOffset() - pasm.getAnchor();

		double
			ofs = scratchPlayer.getOffset(),
			ori = scratchPlayer.getPosition();

		this.scratchModel.setOrigin(pos);
		this.scratchModel.setAnchor(ofs - pos);

		scratchPlayer.setOrigin(ori);

		return true;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#beatJumpForward()
	 */
	public boolean beatJumpForward() {
		return this.beatJump(this.jumpBeats);
	}

	/**
	 * @see com.peltadex.waxlab.ScratchDeck#beatJumpBackward()
	 */
	public boolean beatJumpBackward() {
		return this.beatJump(-this.jumpBeats);
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#beatJump(double)
	 */
	public boolean beatJump(double beats) {
		// Beat jumps need a model with a known BPM; otherwise false is returned and nothing moves.
		AudioScratchModel asm = this.scratchModel;
		if (asm == null) {
			return false;
		}

		double bpm = asm.getBPM();
		if (bpm > 0.0) {
			// Beat length in millis is 60000 / bpm. Example: 1 beat at 120 BPM is 500 ms.
			double delta = beats * 60000.0 / bpm;  // in millis

			// Position is offset - anchor, so lowering the anchor by delta moves the needle
			// forward by delta. A negative beats value moves it back.
			asm.setAnchor(asm.getAnchor() - delta);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(this.getName()+": beatJump: bpm="+bpm+", beats="+beats+", delta="+delta);
			}
			return true;
		} else {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(this.getName()+": beatJump: BPM unknown!");
			}
			return false;
		}
	}


	/**
	 * @return true if beat-jumping available.
	 */
	public boolean isBeatJumpEnabled() {
		return this.bpmAvailable;
	}


	/**
	 * Detecting BPM is available from <code>scratchModel</code>.
	 * <h1>Note</h1>
	 * Adjusts {@link #bpmAvailable} flag by 'scratchModel.getBPM() > 0.0';
	 * if the flag changed, it fires the corresponding events.
	 */
	synchronized protected void checkBpmAvailable() {

		boolean bpmAvailable = false;
		if (this.scratchModel != null) {
			double bpm = this.scratchModel.getBPM();
			if (bpm > 0.0) {
				bpmAvailable = true;
			}
		}

		// Events fire only when availability actually changes.
		if (this.bpmAvailable == bpmAvailable) {
			return;
		}
		this.bpmAvailable = bpmAvailable;

		if (bpmAvailable) {
			this.fireBeatSlicerEnabled();
		} else {
			this.fireBeatSlicerDisabled();
		}

		// Beat jump is enabled with a known BPM or while live-feeding; the slicer needs a BPM.
		if (bpmAvailable || (this.scratchFeeder != null)) {
			this.fireBeatJumpEnabled();
		} else {
			this.fireBeatJumpDisabled();
		}

		this.refreshBpmAvailableLightings();
	}


	/**
	 * @return number of beat-slices
	 */
	public int getBeatSliceCount() {
		return this.sliceCount;
	}


	/**
	 * @param beatSliceCount number of BeatSlice objects to create
	 */
	synchronized public void setBeatSliceCount(int beatSliceCount) {
		if (this.sliceCount == beatSliceCount) {
			return;
		}
		// The slicer indexes beatSlices, so it is stopped before the array is replaced.
		this.stopBeatSlicer();

		// A negative count throws NegativeArraySizeException. A count of 0 leaves sliceLastIndex
		// at -1, and startBeatSlicer refuses to run.
		BeatSlice[] sliceArray = new BeatSlice[beatSliceCount];
		for (int i = 0; i < beatSliceCount; i++) {
			sliceArray[i] = new BeatSlice();
		}

		this.beatSlices = sliceArray;
		this.sliceCount = beatSliceCount;
		this.sliceLastIndex = this.sliceCount - 1;

		// Set part-number.
		this.sliceParts = 16;
		// Each beat slice is always split into 16 parts.
		this.sliceLastPart = this.sliceParts - 1;

		this.refreshMidiTriggers();
	}


	/**
	 * Gets the number of cue-points.
	 *
	 * @return number of cue-points
	 */
	public int getCuePointCount() {
		return this.cuePointCount;
	}


	/**
	 * Sets and resizes cue-points.
	 *
	 * @param cuePointCount to set.
	 */
	synchronized public void setCuePointCount(int cuePointCount) {
		int oldCount = this.cuePointCount;
		if (oldCount == cuePointCount) {
			return;
		}

		QPoint[]
			newArr = new QPoint[cuePointCount],
			newSorted = new QPoint[cuePointCount];

		// Existing cues keep their positions up to the smaller count; new cues start unset.
		int num = Math.min(oldCount, cuePointCount);
		if (num > 0) {
			System.arraycopy(this.cuePoints, 0, newArr, 0, num);
			System.arraycopy(this.cuePoints, 0, newSorted, 0, num);
		}

		for (int i = num; i < cuePointCount; i++) {
			int index = i;
			newArr[i] = new QPoint(index);
			newSorted[i] = newArr[i];
		}
		Arrays.sort(newSorted, this.qPointComparator);

		this.cuePoints = newArr;

		this.cuePointCount = cuePointCount;
		this.sortedCuePoints = newSorted;


		// Fill cue-point positions by media-entry.
		this.refreshCuePoints();

		// MIDI triggers depend on the cue count.
		this.refreshMidiTriggers();
	}


	/**
	 * Re-assign cue-point position(s) from the cue-point markers of the media-entry.
	 * - Calls {@link #applyQPointInternal(QPoint, int, double)} for updating internal
	 */
	public void refreshCuePoints() {
		MediaMarker[] markers = null;

		MediaEntry me = this.mediaEntry;
		if (me != null) {
			markers = me.getMarkers();
		}

		QPoint[] arr = this.cuePoints;
		int num = (arr == null) ? 0 : arr.length;

		// Every cue is reset first. A cue without a matching marker therefore becomes unset.
		for (int i = 0; i < num; i++) {
			QPoint qp = arr[i];
			qp.marker = null;
			qp.newPos = Double.NaN;
		}

		if (markers != null) {
			for (int i = 0, mc = markers.length, idx; i < mc; i++) {
				MediaMarker marker = markers[i];

				if (!this.isCuePointMarker(marker)) {
					continue;
				}

				idx = marker.getIndex();
				// Markers whose index falls outside the current cue count are ignored.
				if ((idx < 0) || (idx >= num)) {
					continue;
				}

				QPoint qp = arr[idx];
				// The first marker for an index wins; later duplicates are skipped.
				if (Double.isNaN(qp.newPos)) {
					qp.newPos = marker.getPosition();
					if (marker instanceof DefaultMediaMarker) {
						qp.marker = (DefaultMediaMarker) marker;
					}
				}
			}
		}

		// Update cue-point positions.
		for (int i = 0; i < num; i++) {
			// Applied once per cue, so each cue fires at most one added/removed/changed event.
			QPoint qp = arr[i];
			this.applyQPointInternal(
				qp, i, qp.newPos);
		}
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getLoopRollCount()
	 */
	public int getLoopRollCount() {
		return this.loopRolls.length;
	}

	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getAutoLoopCount()
	 */
	public int getAutoLoopCount() {
		return this.autoLoops.length;
	}


	/**
	 * Creates a MidiActionProcessor named after this deck.
	 *
	 * @return new MidiActionProcessor
	 */
	protected MidiActionProcessor createMidiActionProcessor() {
		return new MidiActionProcessor(name);
	}


	/**
	 * Gets MidiActionProcessor.
	 *
	 * @return MidiActionProcessor
	 */
	synchronized protected MidiActionProcessor getMidiActionProcessor() {
		// Created lazily on first use; setting it also loads the line's mappings.
		if (this.midiActionProcessor == null) {
			this.setMidiActionProcessor(this.createMidiActionProcessor());
		}

		return this.midiActionProcessor;
	}


	/**
	 * Sets MidiActionProcessor.
	 *
	 * @param midiActionProcessor to set
	 */
	synchronized protected void setMidiActionProcessor(
		MidiActionProcessor midiActionProcessor)
	{
		this.midiActionProcessor = midiActionProcessor;
		this.refreshMidiMappings();
	}


	/**
	 * Resets the MidiActionProcessor with the MIDI actions and mappings of the scratch line.
	 */
	synchronized public void refreshMidiMappings() {
		MidiActionProcessor
			proc = this.midiActionProcessor;
		// Nothing to refresh before a processor exists.
		if (proc == null) {
			return;  // Deck not yet initialized.
		}

		proc.reset(
			this.scratchLine.getMidiActions(),
			this.scratchLine.getMidiMappings());

		proc.validate();
	}


	/**
	 * Passes the MIDI triggers of the scratch line to the MIDI sender and refreshes deck lightings.
	 */
	synchronized public void refreshMidiTriggers() {
		// Triggers depend on cue and slice counts, so both setters call this.
		MidiTrigger[] triggers = this.scratchLine.getMidiTriggers();

		this.midiSender.setMidiTriggers(triggers);

		this.refreshDeckLightings();
	}


	/**
	 * @param marker
	 * @return true if marker is a cue-point marker (type 3 or 9)
	 */
	protected boolean isCuePointMarker(MediaMarker marker) {
		// Only marker types 3 and 9 count as cue points.
		if (marker != null) {
			switch(marker.getType()) {
			case 3 :
				return true;
			case 9 :
				return true;
			}
		}
		return false;
	}


	/**
	 * Applies cue-point position and creates, updates or removes the corresponding
	 * MediaMarker of the media entry (new markers have no name).
	 *
	 * @param qp to set
	 * @param index of cue-point.
	 * @param position of cue-point.
	 */
	protected void applyCuePointPosition(QPoint qp, int index, double position) {

		// Nothing changed?
		if (!this.applyQPointInternal(qp, index, position)) {
			return;
		}


		// Persisting needs a MutableMediaEntry. Each branch returns early without one, so mme is
		// non-null when the update step is reached.
		MediaEntry me = this.mediaEntry;
		MutableMediaEntry mme;
		mme = (me == null || !(me instanceof MutableMediaEntry)) ?
			null : (MutableMediaEntry) me;

		DefaultMediaMarker
			marker = qp.marker;
		MediaMarker[]
			markers;

		// Need to adjust MediaMarker?
		if (Double.isNaN(position)) {
			// Already clear?
			if (marker == null) {
				return;
			}
			qp.marker = null;

			if (mme == null) {
				return;
			}
			// The marker array is replaced, not edited, while holding the entry's lock.
			synchronized(mme) {
				markers = mme.getMarkers();
				int oldCount = markers == null ? 0 : markers.length;
				boolean found = false;
				for (int i = 0; i < oldCount; i++) {
					if (markers[i] != marker) {
						continue;
					}

					// Delete from array...
					MediaMarker[] arr = new MediaMarker[oldCount - 1];
					if (i > 0) {
						System.arraycopy(markers, 0, arr, 0, i);
					}
					if (i+1 < oldCount) {
						System.arraycopy(markers, i+1, arr, i, (oldCount - i - 1));
					}
					markers = arr;

					mme.setMarkers(markers);
					found = true;
					break;
				}
				if (!found) {
					return;
				}
			} // End synchronized
		} else {
			if (marker == null) {
				// New markers get type 3 and the cue index, so refreshCuePoints maps them back to
				// the same cue.
				int type = 3;
				String name = null;

				marker = new DefaultMediaMarker(type, index, position, name);
				qp.marker = marker;

				if (mme == null) {
					return;
				}
				synchronized(mme) {
					MediaMarker[] old = mme.getMarkers();
					int oldCount = old == null ? 0 : old.length;
					MediaMarker[] arr = new MediaMarker[oldCount + 1];
					if (oldCount > 0) {
						System.arraycopy(old, 0, arr, 0, oldCount);
					}
					arr[oldCount] = marker;

					markers = arr;

					// Apply the new marker!
					mme.setMarkers(markers);
				}
			} else {
				// Already exists.
				marker.setPosition(position);
				// An existing marker is moved in place; its array does not change.
				if (mme == null) {
					return;
				}
				markers = mme.getMarkers();
			}
		} // End if

		// A failed update is logged; the mediator is still told of the change.
		try {
			MediaPlayerContext playerContext = this.playerContext;
			if (playerContext != null) {
				playerContext.updateMediaMarkers(mme, markers);
			} else {
				this.waxLab.updateMediaMarkers(mme, markers);
			}
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		if (deckMediator != null) {
			deckMediator.mediaEntryModified(this, mme);
		}
	}


	/**
	 * Updating cue-point position and re-sorting the sorted cue-points.
	 * <ul>
	 * <li>It will call {@link #fireCuePointChanged(int)} (defined -> defined).</li>
	 * <li>Or {@link #fireCuePointAdded(int)} (undefined -> defined).</li>
	 * <li>Or {@link #fireCuePointRemoved(int)} (defined -> undefined).</li>
	 * </ul>
	 *
	 * @param qp to set
	 * @param index to set
	 * @param position to set
	 * @return true if position changed, otherwise false
	 */
	protected boolean applyQPointInternal(
		QPoint qp,
		int index,
		double position)
	{
		boolean
			positionUndefined,
			oldUndefined;
		// The compare, store and re-sort happen under the lock. The cue events fire after it is
		// released.
		synchronized(this) {
			// Changed position?
			double old = qp.pos;
			// NaN never equals NaN, so unset-to-unset is caught by the explicit test below.
			if (position == old) {
				return false;
			}

			positionUndefined = Double.isNaN(position);
			oldUndefined = Double.isNaN(old);

			// Undefined -> undefined: nothing.
			if (positionUndefined && oldUndefined) {
				return false;
			}

			// Sets position and re-sort...
			qp.pos = position;

			// Sorted order is set positions ascending, unset last, ties by index (see
			// QPointComparator).
			Arrays.sort(this.sortedCuePoints, this.qPointComparator);
		} // End synchronized

		// Position set? unset? changed?
		if (positionUndefined != oldUndefined) {
			if (oldUndefined) {
				// Set = defined
				this.fireCuePointAdded(index);
			} else {
				// Unset = undefined
				this.fireCuePointRemoved(index);
			}
		} else {  // defined->defined
			this.fireCuePointChanged(index);
		}

		return true;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getTargetMidiProcessor()
	 */
	public MidiProcessor getTargetMidiProcessor() {
		return this.targetMidiProcessor;
	}

	/**
	 * Attaches this scratch-deck to specified target-midi-processor
	 * if not already attached...
	 * - Also it will shut down the previous one...
	 * 
	 * @param targetMidiProcessor to set
	 */
	synchronized public void setTargetMidiProcessor(
		MidiProcessor targetMidiProcessor)
	{
		MidiProcessor oldProc = this.targetMidiProcessor;
		if (oldProc == targetMidiProcessor) {
			return;
		}

		// 1.  DETACH: Stop sending-sync-events, and reset all deck-lightings.
		if (targetMidiProcessor == null) {
			// Stop messages go out while the old processor is still set on the sender.
			this.midiSender.deckStopped(this);
		}

		// Just set...
		this.targetMidiProcessor = targetMidiProcessor;

		this.midiSender.setTargetMidiProcessor(targetMidiProcessor);

		if (targetMidiProcessor != null) {
			try {
				ThreadPool workerThreadPool = this.waxLabImpl.getWorkerThreadPool();
				// Lighting for a new processor is sent asynchronously on the worker pool.
				workerThreadPool.start(this.refreshDeckLightings);
			}catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// Need to stop old-processor?
		if (oldProc != null) {
			// The old processor is shut down only after the new one is in place.
			oldProc.shutdown();
		}

		// Refresh other deck lightings...
		if (targetMidiProcessor == null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("refresh lighting(s) of other deck(s): "+this);
			}
			if (this.deckMediator != null) {
				// After detaching, the other decks refresh their lights.
				this.deckMediator.refreshOtherDecksLightings(this);
			}
		}

		return;
	}


	/**
	 * @return string representation of this scratch-deck
	 */
	@Override
	public String toString() {
		return super.toString()+'['+this.name+']';
	}


	/**
	 * @return name of this deck
	 */
	public String getName() {
		return this.name;
	}


	/**
	 * Sets the deck name and the names of its controls.
	 *
	 * @param deckName to set
	 */
	synchronized public void setName(String deckName) {
		this.name = deckName;

		// Control names are "<deck>-<Control>", for example "A-PitchFactor". A null name becomes
		// "null-".
		String deckPrefix = "" + deckName + "-";
		this.postFaderVolumeControl.setName(deckPrefix+"PostFaderVolume");
		this.preFaderVolumeControl.setName(deckPrefix+"PreFaderVolume");
		this.timecodeFormatControl.setName(deckPrefix+"TimecodeFormat");
		this.scratchModeControl.setName(deckPrefix+"ScratchMode");
		this.pitchModeControl.setName(deckPrefix+"PitchMode");
		this.pitchFactorControl.setName(deckPrefix+"PitchFactor");
		this.pitchTuneControl.setName(deckPrefix+"PitchTune");
		this.pitchBpmControl.setName(deckPrefix+"PitchBpm");
		this.pitchDeckControl.setName(deckPrefix+"PitchDeck");
		this.beatJumpControl.setName(deckPrefix+"BeatJump");
		this.beatSliceControl.setName(deckPrefix+"BeatSlice");
	}


	/**
	 * Gets list of scratch-controls. 
	 *
	 * @return list of controls.
	 */
	synchronized public Control[] getScratchControls() {
		return (Control[])
			this.scratchControls.toArray(new Control[this.scratchControls.size()]);
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getPostFaderVolumeControl()
	 */
	public VolumeControl getPostFaderVolumeControl() {
		return this.postFaderVolumeControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getPreFaderVolumeControl()
	 */
	public VolumeControl getPreFaderVolumeControl() {
		return this.preFaderVolumeControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getTimecodeFormatControl()
	 */
	public TimecodeFormatControl getTimecodeFormatControl() {
		return this.timecodeFormatControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getScratchModeControl()
	 */
	public ScratchModeControl getScratchModeControl() {
		return this.scratchModeControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getPitchModeControl()
	 */
	public PitchModeControl getPitchModeControl() {
		return this.pitchModeControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getPitchFactorControl()
	 */
	public PitchFactorControl getPitchFactorControl() {
		return this.pitchFactorControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getPitchTuneControl()
	 */
	public PitchTuneControl getPitchTuneControl() {
		return this.pitchTuneControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getPitchBpmControl()
	 */
	public PitchBpmControl getPitchBpmControl() {
		return this.pitchBpmControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getPitchDeckControl()
	 */
	public PitchDeckControl getPitchDeckControl() {
		return this.pitchDeckControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getBeatJumpControl()
	 */
	public BeatJumpControl getBeatJumpControl() {
		return this.beatJumpControl;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#getBeatSliceControl()
	 */
	public BeatSliceControl getBeatSliceControl() {
		return this.beatSliceControl;
	}


	/**
	 * Applies custom pitch factor (=<i>pitchFactor</i> + (<i>pitchTune</i>
	 * / 100.0)).
	 *
	 * @see #pitchFactorControl
	 * @see #pitchTuneControl
	 */
	protected void applyCustomPitch() {
		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return;
		}

		double
			factor = this.pitchFactorControl.getDouble(),
			tune = this.pitchTuneControl.getDouble();

		// Tune is in hundredths. Example: factor 1.02 and tune 0.5 give 1.025.
		double v = factor + (tune / 100.0);

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": applyCustomPitch: "+v);
		}

		scratchPlayer.setPitchCustom(v);

		this.firePrimaryPitchChanged(v);
	}


	/**
	 * Applies spin pitch factor (=spin, negated while
	 * 'goofy-' or 'censor-' mode).
	 *
	 * @see #spin
	 */
	protected void applySecondaryPitch() {
		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return;
		}

		double
			v = this.spin;

		// Censor and goofy mode each reverse playback, but together they still reverse it only
		// once. Example: spin 1.0 gives -1.0.
		if (this.censor || this.goofyMode) {
			v = -v;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": applySecondaryPitch: "+v);
		}

		scratchPlayer.setSecondaryPitch(v);

		this.fireSecondaryPitchChanged(v);
	}


	/**
	 * Notifies listeners: deck started.
	 */
	protected void fireDeckStarted() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].deckStarted(this);
		}
	}

	/**
	 * Notifies listeners: deck stopped.
	 */
	protected void fireDeckStopped() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].deckStopped(this);
		}
	}


	/**
	 * @param mode Timecode decoder scratch-mode.
	 * @see TimecodeDecoder
	 */
	protected void fireScratchModeChanged(int mode) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].scratchModeChanged(
				this, mode);
		}
	}

	/**
	 * @param mode in number.
	 */
	protected void firePitchModeChanged(int mode) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].pitchModeChanged(
				this, mode);
		}
	}

	/**
	 * @param pitch custom + tune.
	 * @see ScratchDeckListener#primaryPitchChanged(ScratchDeck, double)
	 */
	protected void firePrimaryPitchChanged(double pitch) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].primaryPitchChanged(
				this, pitch);
		}
	}

	/**
	 * @param pitch actual spin pitch.
	 * @see #spin
	 */
	protected void fireSecondaryPitchChanged(double pitch) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].secondaryPitchChanged(
				this, pitch);
		}
	}


	/**
	 * Notifies listeners: slip-mode enabled.
	 */
	protected void fireSlipModeEnabled() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].slipModeEnabled(this);
		}
	}

	/**
	 * Notifies listeners: slip-mode disabled.
	 */
	protected void fireSlipModeDisabled() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].slipModeDisabled(this);
		}
	}


	/**
	 * Notifies listeners: beat-jump enabled.
	 */
	protected void fireBeatJumpEnabled() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatJumpEnabled(this);
		}
	}

	/**
	 * Notifies listeners: beat-jump disabled.
	 */
	protected void fireBeatJumpDisabled() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatJumpDisabled(this);
		}
	}

	/**
	 * Notifies listeners: jump beats changed.
	 */
	protected void fireJumpBeatsChanged() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].jumpBeatsChanged(this);
		}
	}


	/**
	 * Notifies listeners: censor activated.
	 */
	protected void fireCensorActivated() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].censorActivated(this);
		}
	}

	/**
	 * Notifies listeners: censor deactivated.
	 */
	protected void fireCensorDeactivated() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].censorDeactivated(this);
		}
	}

	/**
	 * Notifies listeners: goofy-mode activated.
	 */
	protected void fireGoofyModeActivated() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].goofyModeActivated(this);
		}
	}

	/**
	 * Notifies listeners: goofy-mode deactivated.
	 */
	protected void fireGoofyModeDeactivated() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].goofyModeDeactivated(this);
		}
	}


	/**
	 * Notifies listeners: cue-point added.
	 */
	protected void fireCuePointAdded(int index) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].cuePointAdded(
				this, index);
		}
	}

	/**
	 * Notifies listeners: cue-point removed.
	 */
	protected void fireCuePointRemoved(int index) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].cuePointRemoved(
				this, index);
		}
	}

	/**
	 * Notifies listeners: cue-point changed.
	 */
	protected void fireCuePointChanged(int index) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].cuePointChanged(
				this, index);
		}
	}


	/**
	 * Notifies listeners: loop-roll started.
	 */
	protected void fireLoopRollStarted(int loopRollIndex) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].loopRollStarted(
				this, loopRollIndex);
		}
	}

	/**
	 * Notifies listeners: loop-roll stopped.
	 */
	protected void fireLoopRollStopped(int loopRollIndex) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].loopRollStopped(
				this, loopRollIndex);
		}
	}

	/**
	 * Notifies listeners: auto-loop started.
	 */
	protected void fireAutoLoopStarted(int autoLoopIndex) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].autoLoopStarted(
				this, autoLoopIndex);
		}
	}

	/**
	 * Notifies listeners: auto-loop stopped.
	 */
	protected void fireAutoLoopStopped(int autoLoopIndex) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].autoLoopStopped(
				this, autoLoopIndex);
		}
	}


	/**
	 * Notifies listeners: slice beats changed.
	 */
	protected void fireSliceBeatsChanged() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].sliceBeatsChanged(this);
		}
	}

	/**
	 * Notifies listeners: beat-slicer enabled.
	 */
	protected void fireBeatSlicerEnabled() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSlicerEnabled(this);
		}
	}

	/**
	 * Notifies listeners: beat-slicer disabled.
	 */
	protected void fireBeatSlicerDisabled() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSlicerDisabled(this);
		}
	}

	/**
	 * Notifies listeners: beat-slicer started.
	 */
	protected void fireBeatSlicerStarted() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSlicerStarted(this);
		}
	}

	/**
	 * Notifies listeners: beat-slicer stopped.
	 */
	protected void fireBeatSlicerStopped() {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSlicerStopped(this);
		}
	}

	/**
	 * Notifies listeners: beat-slicer loop-mode changed.
	 */
	protected void fireBeatSlicerLoopModeChanged(boolean loopMode) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSlicerLoopModeChanged(this, loopMode);
		}
	}

	/**
	 * Notifies listeners: beat-slice activated.
	 */
	protected void fireBeatSliceActivated(int sliceIndex) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSliceActivated(
				this, sliceIndex);
		}
	}

	/**
	 * Notifies listeners: beat-slice entered.
	 */
	protected void fireBeatSliceEntered(int sliceIndex) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSliceEntered(
				this, sliceIndex);
		}
	}

	/**
	 * Notifies listeners: beat-slice exited.
	 */
	protected void fireBeatSliceExited(int sliceIndex) {
		ScratchDeckListener[] arr = this.listeners;
		for (int i = 0; i < arr.length; i++) {
			arr[i].beatSliceExited(
				this, sliceIndex);
		}
	}


	/**
	 * Refresh Deck-lightings by all components about states of deck (i.e. cue-point,
	 * loop-roll, and etc.) to the linked MIDI (and its deck).
	 */
	public void refreshDeckLightings() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(this.getName()+": refreshDeckLightings: "+this);
		}

		// Start sending sync-events.
		this.midiSender.deckStarted(this);

		// Each cue, loop and slice sends its on or off state, so the controller's lights fully
		// match the deck.
		QPoint[] qps = this.cuePoints;
		if (qps != null) {
			for (int i = 0, num = qps.length; i < num; i++) {
				if (qps[i].isSet()) {
					this.midiSender.cuePointAdded(
						this, i);
				} else {
					this.midiSender.cuePointRemoved(
						this, i);
				}
			}
		}

		LoopRoll[] rolls = this.loopRolls;
		if (rolls != null) {
			for (int i = 0, num = rolls.length; i < num; i++) {
				if (rolls[i].active) {
					this.midiSender.loopRollStarted(
						this, i);
				} else {
					this.midiSender.loopRollStopped(
						this, i);
				}
			}
		}

		AutoLoop[] autos = this.autoLoops;
		if (autos != null) {
			for (int i = 0, num = autos.length; i < num; i++) {
				if (autos[i].active) {
					this.midiSender.autoLoopStarted(
						this, i);
				} else {
					this.midiSender.autoLoopStopped(
						this, i);
				}
			}
		}

		if (this.slicerLoop.active) {
			this.midiSender.beatSlicerStarted(this);
		} else {
			this.midiSender.beatSlicerStopped(this);
		}

		this.midiSender.beatSlicerLoopModeChanged(this, this.slicerLoopMode);

		BeatSlice[] slices = this.beatSlices;
		if (slices != null) {
			for (int i = 0, num = slices.length; i < num; i++) {
				// Any state other than ENTERED or ACTIVE is sent as exited.
				switch (slices[i].state) {
				case BeatSlice.ENTERED :
					this.midiSender.beatSliceEntered(
						this, i);
					break;
				case BeatSlice.ACTIVE :
					this.midiSender.beatSliceActivated(
						this, i);
					break;
				default :
					this.midiSender.beatSliceExited(
					this, i);
				}
			}
		}

		// Shift-keys.
		this.refreshShiftModesLightings();

		this.refreshScratchModeLightings();
		this.refreshPitchModeLightings();
	}


	/**
	 * Refresh shift-mode lightings
	 * - {@link #refreshSlipModeEnabledLightings()}
	 * - {@link #refreshBpmAvailableLightings()}
	 * - {@link #refreshCensorGoofyActivatedLightings()}
	 */
	protected void refreshShiftModesLightings() {
		this.refreshSlipModeEnabledLightings();
		this.refreshBpmAvailableLightings();
		this.refreshCensorGoofyActivatedLightings();
	}


	/**
	 * Populate {@link #slipMode} event.
	 */
	protected void refreshSlipModeEnabledLightings() {
		if (this.slipMode) {
			this.midiSender.slipModeEnabled(this);
		} else {
			this.midiSender.slipModeDisabled(this);
		}
	}


	/**
	 * Populate {@link #bpmAvailable} event.
	 */
	protected void refreshBpmAvailableLightings() {
		// Must match checkBpmAvailable's beat-jump rule so the lights agree with the events.
		if (this.bpmAvailable || (this.scratchFeeder != null)) {
			this.midiSender.beatJumpEnabled(this);
		} else {
			this.midiSender.beatJumpDisabled(this);
		}
		if (this.bpmAvailable) {
			this.midiSender.beatSlicerEnabled(this);
		} else {
			this.midiSender.beatSlicerDisabled(this);
		}
	}


	/**
	 * Populate {@link #censor} and {@link #goofyMode}
	 * events...
	 */
	protected void refreshCensorGoofyActivatedLightings() {
		// Forward 'ON' first.
		if (this.censor) {
			this.midiSender.censorActivated(this);
		}
		if (this.goofyMode) {
			this.midiSender.goofyModeActivated(this);
		}

		// Forward 'OFF' next.
		if (!this.censor) {
			this.midiSender.censorDeactivated(this);
		}
		if (!this.goofyMode) {
			this.midiSender.goofyModeDeactivated(this);
		}
	}


	/**
	 * Populate current pitch-mode of the scratch player (0 if none).
	 */
	protected void refreshPitchModeLightings() {
		AbstractAudioScratchPlayer
			scratchPlayer = this.scratchPlayer;

		// 0 is sent when no player is set.
		int mode = (scratchPlayer == null) ? 0 :
			scratchPlayer.getPitchMode();

		this.midiSender.pitchModeChanged(this, mode);
	}


	/**
	 * Populate current scratch-mode of the timecode decoder.
	 * 
	 * @see ScratchModeControl
 	 * @see TimecodeDecoder#getMode()
	 */
	protected void refreshScratchModeLightings() {
		TimecodeDecoder timecodeDecoder = this.timecodeDecoder;
		// Without a decoder no scratch-mode light is sent.
		if (timecodeDecoder == null) {
			return;
		}

		int mode = timecodeDecoder.getMode();

		this.midiSender.scratchModeChanged(this, mode);
	}


	/**
	 * @return spin factor
	 * @see com.peltadex.waxlab.ScratchDeck#getSpin()
	 */
	public double getSpin() {
		return this.spin;
	}

	/**
	 * @param newspin to set.
	 * @see com.peltadex.waxlab.ScratchDeck#setSpin(double)
	 */
	public void setSpin(double newspin) {
		// Only a changed spin is pushed to the player.
		if (this.spin == newspin) {
			return;
		}
		this.spin = newspin;

		this.applySecondaryPitch();
	}

	/**
	 * @return true if censor is active
	 * @see com.peltadex.waxlab.ScratchDeck#isCensor()
	 */
	@Override
	public boolean isCensor() {
		return this.censor;
	}

	/**
	 * @param censor is toggled?
	 * @see com.peltadex.waxlab.ScratchDeck#setCensor(boolean)
	 */
	synchronized public void setCensor(boolean censor) {
		if (this.censor == censor) {
			return;
		}
		this.censor = censor;

		AbstractAudioScratchPlayer
			scratchPlayer = this.scratchPlayer;
		// Without a player only the flag changes; no position is saved and no event fires.
		if (scratchPlayer == null) {
			return;
		}

		if (censor) {
			// Records the needle position (offset minus anchor) at the moment the censor starts.
			// The release branch mirrors around this value.
			this.censorPosition = scratchPlayer.getOffset() - scratchModel.getAnchor();

			this.applySecondaryPitch();

			this.fireCensorActivated();
		} else {
			this.applySecondaryPitch();

			// Mirrors the position around censorPosition. While censored the deck ran backwards,
			// so this puts the needle where forward play would have reached. The new position is
			// ofs - anc = 2 * censorPosition - (ofs - oldAnchor). Example: censor pressed at 10000
			// and released at 9000 gives 11000.
			double
				ofs = scratchPlayer.getOffset(),
				anc = ((ofs + ofs) - this.censorPosition - this.censorPosition) - scratchModel.getAnchor();
			scratchModel.setAnchor(anc);

			this.fireCensorDeactivated();
		}
	}

	/**
	 * @return true if goofy-mode
	 * @see com.peltadex.waxlab.ScratchDeck#isGoofyMode()
	 */
	@Override
	public boolean isGoofyMode() {
		return this.goofyMode;
	}

	/**
	 * @param goofyMode is enabled?
	 * @see com.peltadex.waxlab.ScratchDeck#setGoofyMode(boolean)
	 */
	synchronized public void setGoofyMode(boolean goofyMode) {
		if (this.goofyMode == goofyMode) {
			return;
		}
		this.goofyMode = goofyMode;

		// Goofy mode only flips the secondary pitch sign; the needle position is untouched.
		this.applySecondaryPitch();

		if (goofyMode) {
			this.fireGoofyModeActivated();
		} else {
			this.fireGoofyModeDeactivated();
		}
	}


	/**
	 * @return current loop-slice (AudioSlice) or null...
	 * @see com.peltadex.waxlab.ScratchDeck#getLoopSlice()
	 */
	public AudioSlice getLoopSlice() {
		// The tail of the loop chain is the playing loop.
		AbstractLoop loop = this.lastLoop;
		return (loop == null) ? null : loop.slice;
	}

	/**
	 * @param loop to apply (null clears the slice).
	 */
	protected void applyLoop(AbstractLoop loop) {
		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return;
		}

		// A null loop clears the slice, and the player returns to plain playback.
		if (loop != null) {
			scratchPlayer.setSlice(loop.slice);
		} else {
			// Clear!
			scratchPlayer.setSlice(null);
		}
	}


	/**
	 * @param loop to activate.
	 * @return false if already the current loop
	 */
	protected boolean startLoop(AbstractLoop loop) {
		// Internal-apply!
		synchronized(this.loopLock) {
			// Restarting the loop that is already playing does nothing and returns false.
			if (loop == this.lastLoop) {
				return false;
			}

			// An already active loop is moved to the end of the chain, making it the playing loop
			// again.
			if (loop.active) {  // Active -> Active(updated)
				loop.unlink();
				loop.link();
			} else {
				loop.link();
			}

			// Beginning real-slipping?
			if (this.slipMode && !this.slipping) {
				this.slippingBegin();
			}

			this.applyLoop(loop);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": loop started: "+loop);
		}
		return true;
	}


	/**
	 * @param loop to stop...
	 * @return false if the loop is not active
	 */
	protected boolean stopLoop(AbstractLoop loop) {
		// Internal-apply!
		synchronized(this.loopLock) {
			if (!loop.active) {
				return false;
			}
			// Only stopping the last loop changes what plays. Playback falls back to the previous
			// loop in the chain, or to no slice at all.
			if (loop == this.lastLoop) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(this.getName()+": stop active loop: "+loop+", prev="+loop.prev);
				}
				loop.unlink();

				AbstractLoop newLoop = this.lastLoop;
				this.applyLoop(newLoop);

				if (logger.isLoggable(Level.FINER)) {
					logger.finer(this.getName()+": loop stopped: "+loop+", newLoop="+newLoop);
				}

				// Ending real-slipping?
				if ((newLoop == null) && this.slipMode && this.slipping) {
					// Slipping ends only when no loop is left in the chain.
					this.slippingEnded();
				}
			} else {
				loop.unlink();

				if (logger.isLoggable(Level.FINER)) {
					logger.finer(this.getName()+": loop stopped: "+loop);
				}
			}
		}
		return true;
	}


	/**
	 * @param loop on start
	 * @param beats to trigger
	 * @return false if 'no-scratch-player', 'beats <= 0', BPM unknown/not-set
	 */
	protected boolean startBeatLoop(AbstractLoop loop, double beats) {
		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return false;
		}
		if (beats > 0) {  // Valid.
			double bpm = this.scratchModel.getBPM();  // BPM is known?
			// Returns false for beats <= 0 or unknown BPM. Example length: 0.25 beats at 120 BPM
			// is 125 ms.
			if (bpm > 0) {
				LoopAudioSlice slice = loop.slice;

				// A new loop starts where the currently playing loop starts, or at the player
				// offset if none plays. Nested rolls thus stay aligned. An active loop keeps its
				// offset and only changes length.
				if (!loop.active) {  // NOT Looping...
					AbstractLoop prev = this.lastLoop;
					if (prev == null) {
						slice.setOffset(scratchPlayer.getOffset());
					} else {
						slice.setOffset(prev.slice.getOffset());
					}
				}

				// Size (millis!)
				slice.setLength(beats * 60000.0 / bpm);
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(this.getName()+": startBeatLoop: beats="+beats+", loopMillis="+slice.getLength()
						+", loopStart="+slice.getOffset());
				}

				return this.startLoop(loop);
			}
		}
		return false;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#startLoopRoll(int)
	 */
	public boolean startLoopRoll(int loopRollIndex) {
		// An out-of-range index returns false without effect.
		LoopRoll[] arr = this.loopRolls;
		if ((loopRollIndex >= 0) && (loopRollIndex < arr.length)) {
			LoopRoll loopRoll = arr[loopRollIndex];
			if (loopRoll != null) {
				if (this.startBeatLoop(loopRoll, loopRoll.beats)) {
					this.fireLoopRollStarted(loopRollIndex);
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#stopLoopRoll(int)
	 */
	public boolean stopLoopRoll(int loopRollIndex) {
		LoopRoll[] arr = this.loopRolls;
		if ((loopRollIndex >= 0) && (loopRollIndex < arr.length)) {
			LoopRoll loopRoll = arr[loopRollIndex];
			if (loopRoll != null) {
				if (this.stopLoop(loopRoll)) {
					this.fireLoopRollStopped(loopRollIndex);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stops all active loop rolls...
	 *
	 * @return true if any loop-roll was stopped
	 */
	public boolean stopLoopRolls() {
		boolean result = false;
		LoopRoll[] arr = this.loopRolls;
		// Each roll is stopped separately, so events fire per stopped roll.
		for (int i = 0; i < arr.length; i++) {
			LoopRoll loopRoll = arr[i];
			if (loopRoll != null) {
				if (this.stopLoop(loopRoll)) {
					this.fireLoopRollStopped(loopRoll.index);
					result = true;
				}
			}
		}
		return result;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#startAutoLoop(int)
	 */
	public boolean startAutoLoop(int autoLoopIndex) {
		AutoLoop[] arr = this.autoLoops;
		if ((autoLoopIndex >= 0) && (autoLoopIndex < arr.length)) {
			AutoLoop theLoop = arr[autoLoopIndex];
			if (theLoop != null) {
				synchronized(this.loopLock) {
					AutoLoop
						oldAutoLoop = this.autoLoop;

					// The new auto-loop is linked first so it becomes the playing loop. Unlinking
					// the old one afterwards does not change what plays.
					if (!this.startBeatLoop(theLoop, theLoop.beats)) {
						return false;
					}

					// does auto-loop changed?
					if (oldAutoLoop != theLoop) {
						// At most one auto-loop is tracked; starting another replaces it and fires
						// its stop event.
						this.autoLoop = theLoop;
						if (oldAutoLoop != null) {
							// explicitly stop and fire old-loop (in synch)
							oldAutoLoop.unlink();

							this.fireAutoLoopStopped(oldAutoLoop.index);
						}
					}

					this.fireAutoLoopStarted(autoLoopIndex);
				} // End synchronized

				return true;
			}
		}
		return false;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#stopAutoLoop(int)
	 */
	public boolean stopAutoLoop(int autoLoopIndex) {
		AutoLoop[] arr = this.autoLoops;
		if ((autoLoopIndex >= 0) && (autoLoopIndex < arr.length)) {
			AutoLoop theLoop = arr[autoLoopIndex];
			if (theLoop != null) {
				synchronized(this.loopLock) {
					if (theLoop != this.autoLoop) {
						return false;
					}
					// Cleared before stopLoop so autoLoop never points at a stopped loop.
					this.autoLoop = null;
					if (this.stopLoop(theLoop)) {
						this.fireAutoLoopStopped(autoLoopIndex);
						return true;
					}
				} // End synchronized
			} // End theLoop null
		} // End arr null
		return false;
	}


	/**
	 * Stop and fire current Auto-Loop...
	 *
	 * @return true if an Auto-Loop was stopped
	 */
	public boolean stopAutoLoops() {
		synchronized(this.loopLock) {
			AutoLoop theLoop = this.autoLoop;
			if (theLoop != null) {
				// Cleared before stopping, as in stopAutoLoop.
				this.autoLoop = null;
				if (this.stopLoop(theLoop)) {
					this.fireAutoLoopStopped(theLoop.index);
					return true;
				}
			}
		} // End synchronized

		return false;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#toggleAutoLoop(int)
	 */
	public boolean toggleAutoLoop(int autoLoopIndex) {
		AutoLoop[] arr = this.autoLoops;
		if ((autoLoopIndex >= 0) && (autoLoopIndex < arr.length)) {
			AutoLoop theLoop = arr[autoLoopIndex];
			if (theLoop != null) {
				synchronized(this.loopLock) {
					// Same loop?
					if (theLoop == this.autoLoop) {
						return this.stopAutoLoop(autoLoopIndex);
					} else {
						return this.startAutoLoop(autoLoopIndex);
					}
				} // End synchronized
			} // End theLoop null
		} // End arr null
		return false;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#isSlipMode()
	 */
	public boolean isSlipMode() {
		return this.slipMode;
	}

	/**
	 * @see com.peltadex.waxlab.ScratchDeck#setSlipMode(boolean)
	 */
	synchronized public void setSlipMode(boolean slipMode) {
		if (this.slipMode == slipMode) {
			return;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": setSlipMode: "+slipMode);
		}
		// Only the flag and lights change here. Slipping itself begins on the next cue jump or
		// loop start.
		this.slipMode = slipMode;

		this.refreshSlipModeEnabledLightings();
	}


	/**
	 * Backs up current 'real-position' to compute delta time and saved-position...
	 */
	protected void slippingBegin() {
		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return;
		}

		// Saves time, offset, anchor and velocity so slippingEnded can compute the position normal
		// playback would have reached.
		this.slipping = true;

		this.slipTime = this.clock.nanos();

		this.slipOfs = scratchPlayer.getOffset();
		this.slipAnc = scratchModel.getAnchor();
		// Rate captured at the start of slipping; the end of slipping extrapolates with it.
		// Example: velocity * pitch = 1.0 at frameRate 44100 gives 44.1.
		this.slipVel = scratchPlayer.getVelocity() * scratchPlayer.getPitch() * this.frameRate / 1000.0;

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": backupSlipPos: slipTime="+this.slipTime
				+", slipOfs="+this.slipOfs+", slipAnc="+slipAnc+", slipVel="+this.slipVel);
		}
	}


	/**
	 * Adjusts latest 'real-position' by computed position.<br/>
	 * slipPos = slipOfs - slipAnc + (deltaNanos * slipVel / 1000000)
	 */
	protected void slippingEnded() {
		// Elapsed time since slippingBegin, in clock nanoseconds.
		long time = this.clock.nanos() - this.slipTime;
		if (time < 1L) {
			return;
		}

		// Extrapolates where the needle would be had no jump, loop or slice happened, using
		// elapsed nanoseconds. Example: slipVel 44.1 and one second (1e9 ns) add 44100 to slipOfs
		// - slipAnc.
		double pos = this.slipOfs - this.slipAnc + ((double) time * this.slipVel / 1E06);

		this.slipping = false;

		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return;
		}

		double
			ofs = scratchPlayer.getOffset(),
			ori = scratchPlayer.getPosition();

		scratchModel.setOrigin(pos);
		scratchModel.setAnchor(ofs - pos);
		scratchPlayer.setOrigin(ori);

		if (logger.isLoggable(Level.FINER)) {
			logger.finer(this.getName()+": restoreSlipPos: time="+time+", slipOfs="
				+this.slipOfs+", slipAnc="+this.slipAnc+", slipVel="+this.slipVel+" => "+pos);
		}
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#isBeatSlicerActive()
	 */
	public boolean isBeatSlicerActive() {
		return this.slicerLoop.active;
	}

	/**
	 * Start beat-slicing from current 'real-position'.
	 * <h1>Note</h1>
	 * It does not work if already active or slice-count is zero.
	 */
	public boolean startBeatSlicer() {
		if (this.slicerLoop.active) {
			return false;
		}

		if (this.sliceCount <= 0) {
			return false;
		}

		AbstractAudioScratchPlayer scratchPlayer = this.scratchPlayer;
		if (scratchPlayer == null) {
			return false;
		}

		double
			ofs = scratchPlayer.getOffset(),
			ori = scratchPlayer.getPosition();

		// Needs a known BPM to size slices; without one the slicer does not start and no event
		// fires.
		if (!this.applyBeatSliceOptions()) {
			return false;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(this.getName()+": startBeatSlicer: offset="+ofs+", sliceBeats="+this.sliceBeats);
		}

		// The first beat slice starts at the current offset, and all slice offsets are measured
		// from here.
		this.sliceFirstOffset = ofs;

		this.slicerSlice.setOffset(ofs);
		this.slicerSlice.beatOfs = ofs;

		this.slicerSlice.beat = 0;

		this.slicerSlice.part = 0;

		this.slicerSlice.triggerSliceIndex = -1;

		// Entered is reported before the loop starts so listeners see slice 0 before playback
		// reaches it.
		this.fireBeatSliceEntered(0);

		// After the slicer slice takes over, the model origin is moved so the needle keeps its
		// current position.
		if (this.startLoop(this.slicerLoop)) {
			// Assigns back original position (start=resume).
			scratchModel.setOrigin(ofs - scratchModel.getAnchor());
			scratchPlayer.setOrigin(ori);

			this.fireBeatSlicerStarted();
			return true;
		}

		return false;
	}


	/**
	 * Applies beat slice length and parts adjustment.
	 *
	 * @return false if BPM not set
	 */
	protected boolean applyBeatSliceOptions() {
		AudioScratchModel asm = this.scratchModel;
		if (asm != null) {
			double bpm = asm.getBPM();
			if (bpm > 0.0) {
				// Slice length in millis is sliceBeats * 60000 / bpm. Example: 1 beat at 120 BPM
				// is 500 ms, split into 16 parts of 31.25 ms. The slicer slice is one part long.
				this.sliceLength = this.sliceBeats * 60000.0 / bpm;	// in millis

				// Adjust part
				this.slicePartLen = this.sliceLength / this.sliceParts;

				// Currently, fixed!!
				this.slicePartNum = this.sliceParts / 1;

				this.slicerSlice.setLength(this.slicePartLen);

				if ( logger.isLoggable(Level.FINE)) {
					logger.fine(this.getName()+": applyBeatSliceOptions: sliceBeats="+this.sliceBeats+", sliceLength="+this.sliceLength
						+", slicePartLen="+this.slicePartLen);
				}

				return true;
			}
		}
		return false;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#stopBeatSlicer()
	 */
	public boolean stopBeatSlicer() {
		if (!this.slicerLoop.active) {
			return false;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(this.getName()+": stopBeatSlicer");
		}


		if (this.stopLoop(this.slicerLoop)) {
			// Fires the exit of the beat slice that was running when the slicer stopped.
			this.slicerSlice.slicerStopped();

			this.fireBeatSlicerStopped();
			return true;
		}
		return false;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#isBeatSlicerLoopMode()
	 */
	public boolean isBeatSlicerLoopMode() {
		return this.slicerLoopMode;
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#setBeatSlicerLoopMode(boolean)
	 */
	public void setBeatSlicerLoopMode(boolean loop) {
		if (this.slicerLoopMode == loop) {
			return;
		}
		// Only future wraps are affected; the current slice keeps playing.
		this.slicerLoopMode = loop;

		this.fireBeatSlicerLoopModeChanged(loop);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(this.getName()+": setBeatSlicerLoopMode: "+loop);
		}
	}


	/**
	 * @see com.peltadex.waxlab.ScratchDeck#beatSliceTriggered(int)
	 */
	public boolean beatSliceTriggered(int slice) {
		if (!this.slicerLoop.active) {
			return false;
		}


		// pressed is written before the volatile triggerSliceIndex. The slicer thread that reads
		// the index therefore also sees the pressed flag.
		this.beatSlices[slice].pressed = true;

		this.slicerSlice.triggerSliceIndex = slice;

		return true;
	}


	/**
	 * @param slice
	 * @return false if 'not-active'
	 * @see com.peltadex.waxlab.ScratchDeck#beatSliceTriggered(int)
	 */
	public boolean beatSliceReleased(int slice) {
		if (!this.slicerLoop.active) {
			return false;
		}


		// Clearing pressed lets the triggered slice finish its parts and hand back instead of
		// repeating.
		this.beatSlices[slice].pressed = false;

		return true;
	}
}
