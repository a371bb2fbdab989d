/*
 * Binds one scratch line to a lazily created scratch deck, a pitch deck and a single media player,
 * and turns controller input into deck operations. Each inner action reads the outer scratchDeck
 * field once into a local and does nothing when it is still null; the actions never create the
 * deck themselves. Track changes run from the media player or the skip actions, through the
 * current entry order, into setScratchResource and then loadScratchResource, and end by notifying
 * the media player context. The deck, the context, the normal and shuffled entry orders, the
 * shuffle flag and the two spin flags are shared state, and most methods that change them
 * synchronize on the line. When the superclass stores new MIDI actions, mappings, events or
 * triggers, the attached deck is told to re-read them.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.Resource;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Tools;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.media.AbstractMediaPlayer;
import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.EntryOrder;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.control.Control;
import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.AbstractButtonMidiAction;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.waxlab.PitchFactorControl;
import com.peltadex.waxlab.PitchModeControl;
import com.peltadex.waxlab.PitchTuneControl;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.ScratchModeControl;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.swing.Icon;

/**
 * Holds the objects a scratch line needs beyond the base line: the deck, the pitch deck, the
 * loaded resource and entry, and the playlist ordering used by the skip actions.
 */
public abstract class AbstractScratchLine extends AbstractLine implements ScratchLine {
	private static final Logger logger = Logger.getLogger(AbstractScratchLine.class.getName());

	public static final int LOOP_ROLL_COUNT = 5;
	public static final int AUTO_LOOP_COUNT = 6;

	/**
	 * Spin factors passed to the deck by applySpinFactor: 1 for normal play, 2 while only forward
	 * is held, -2 while only backward is held.
	 */
	public static final double SPIN_NORMAL = 1;
	public static final double SPIN_FORWARD = 2;
	public static final double SPIN_BACKWARD = -2;

	/**
	 * Created in the constructor from the line name and never replaced; setName renames it, and
	 * setWaxLabScratchDeck links it to each new deck.
	 */
	private final WaxLabPitchDeck pitchDeck;

	protected String playerNamePrefix;
	protected WaxLabAudioSyncGroup audioSyncGroup;
	protected ScratchManager scratchManager;
	protected WaxLabScratchDeck scratchDeck;
	protected Control[] scratchControls;
	protected Resource scratchAudioResource;
	protected MediaEntry scratchMediaEntry;
	protected MediaPlayerImpl mediaPlayer;
	protected MediaPlayerContext mediaPlayerContext;
	protected double timecodeScrollPosition;
	/**
	 * Largest gap in milliseconds between two presses that InstantDoubleAction in double-click
	 * mode still treats as one double click; the test is strictly greater than, so a gap of
	 * exactly 500 still counts.
	 */
	protected long doubleClickMaxMillis = 500;
	/**
	 * Always refers to either normalEntryOrder or shuffleEntryOrder, whichever shuffleMode
	 * selects, or to null when there is no context; skip actions step through this one.
	 */
	protected EntryOrder entryOrder;
	protected EntryOrder normalEntryOrder;
	protected EntryOrder shuffleEntryOrder;
	protected boolean shuffleMode;
	/**
	 * Set while the matching spin button is held and cleared on release; applySpinFactor reads
	 * both flags together, so they must be updated before it is called.
	 */
	protected boolean spinForward;
	protected boolean spinBackward;

// ========================================================================

	protected class MediaPlayerImpl extends AbstractMediaPlayer implements MediaPlayer {

		/**
		 * Set only through adjustPlayerName, as the prefix followed by the line name.
		 */
		private String playerName;
		/**
		 * Loaded once for each player and returned for every icon kind that is asked for.
		 */
		private Icon playerIcon16 = Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/wax_studio_icon16.png");

		public MediaPlayerImpl() {
		}

		/** Get the player name */
		public String getPlayerName() {
			return playerName;
		}

		protected void setPlayerName(String playerName) {
			this.playerName = playerName;
		}

		/** Get a player icon */
		public Icon getPlayerIcon(int iconKind) {
			return playerIcon16;
		}

		/**
		 * Without a context the media entry stays null, so the call clears the stored resource and
		 * entry and drops every entry order.
		 */
		public void setCurrentEntry(MediaCrateEntry entry, MediaPlayerContext context, int index) {
			MediaEntry me = null;
			if(context != null) {
				me = context.getMediaEntry(entry);
			}
			// The context has to be set first, because doing so rebuilds the entry orders and the
			// current entry and index below must be written into the new order, not the old one.
			AbstractScratchLine.this.setMediaPlayerContext(context);
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.getWaxLabScratchDeck();
			if(scratchDeck != null) {
				scratchDeck.setPlayerContext(context);
			}
			EntryOrder eo = AbstractScratchLine.this.entryOrder;
			if(eo != null) {
				eo.setCurrentEntry(entry);
				eo.setCurrentIndex(index);
			}
			// Records the entry first, then asks the deck to load it; if the deck returns a
			// different entry, that entry replaces the stored one.
			AbstractScratchLine.this.setScratchResource(null, me);
			AbstractScratchLine.this.loadScratchResource(null, me);
			if(context != null) {
				context.playerEntryChanged(this, entry, index);
			}
		}

		public MediaMarker createMediaMarker() {
			// Returns null when no deck is attached or the deck position is not a number.
			return AbstractScratchLine.this.createMediaMarker();
		}

	}

// ========================================================================

	protected class PostFaderVolumeControlAction extends AbstractMidiAction {

		public PostFaderVolumeControlAction(String actionName) {
			super(actionName);
		}

		/**
		 * Only control-change messages count; masking with 0xf0 removes the channel, so any
		 * channel is accepted.
		 */
		public void invoke(long time, int status, int data1, int data2) {
			if((status & 0xf0) != ShortMessage.CONTROL_CHANGE) return;
			if(data2 < 0) {
				data2 = 0;
			} else if(data2 > 127) {
				data2 = 127;
			}
			// The value is clamped to 0..127 and divided by 127, so 0 gives silence, 127 gives 1.0
			// and 64 gives about 0.504.
			double volume = (double) data2 / 127D;
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.getPostFaderVolumeControl().setDouble(volume);
		}

	}

	protected class PreFaderVolumeControlAction extends AbstractMidiAction {

		public PreFaderVolumeControlAction(String actionName) {
			super(actionName);
		}

		public void invoke(long time, int status, int data1, int data2) {
			if((status & 0xf0) != ShortMessage.CONTROL_CHANGE) return;
			if(data2 < 0) {
				data2 = 0;
			} else if(data2 > 127) {
				data2 = 127;
			}
			// Uses the same 0..127 to 0..1 mapping as the post-fader action, but drives the
			// pre-fader volume control.
			double volume = (double) data2 / 127D;
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.getPreFaderVolumeControl().setDouble(volume);
		}

	}

	protected class ScratchModeAction extends AbstractButtonMidiAction {

		protected final String scratchMode;

		public ScratchModeAction(String actionName, String scratchMode) {
			super(actionName);
			// The mode string is stored unchanged and written to the deck's scratch mode control
			// on every press.
			this.scratchMode = scratchMode;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck sd = AbstractScratchLine.this.scratchDeck;
			if(sd != null) sd.getScratchModeControl().setValue(scratchMode);
		}

	}

	protected class ScratchModePrevAction extends AbstractButtonMidiAction {

		public ScratchModePrevAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck sd = AbstractScratchLine.this.scratchDeck;
			if(sd != null) {
				ScratchModeControl smc = sd.getScratchModeControl();
				if(smc != null) {
					// Steps one mode back from the control's current value, as worked out by
					// AbstractScratchModeControl.
					String mode = AbstractScratchModeControl.getPrevScratchMode(smc.getValue());
					smc.setValue(mode);
				}
			}
		}

	}

	protected class ScratchModeNextAction extends AbstractButtonMidiAction {

		private ShiftAction shiftScratchModeAction;

		public ScratchModeNextAction(String actionName, ShiftAction shiftScratchModeAction) {
			super(actionName);
			this.shiftScratchModeAction = shiftScratchModeAction;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck sd = AbstractScratchLine.this.scratchDeck;
			if(sd != null) {
				ScratchModeControl smc = sd.getScratchModeControl();
				if(smc != null) {
					ShiftAction smfa = this.shiftScratchModeAction;
					// While the linked shift is held this button steps backward instead, so a
					// single button can walk the modes in both directions.
					if(smfa != null && smfa.isShiftPressed()) {
						String mode = AbstractScratchModeControl.getPrevScratchMode(smc.getValue());
						smc.setValue(mode);
					} else {
						String mode = AbstractScratchModeControl.getNextScratchMode(smc.getValue());
						smc.setValue(mode);
					}
				}
			}
		}
	}

	protected class PitchModeAction extends AbstractButtonMidiAction {

		protected final String pitchMode;

		public PitchModeAction(String actionName, String pitchMode) {
			super(actionName);
			// The mode string is stored unchanged and written to the deck's pitch mode control on
			// every press.
			this.pitchMode = pitchMode;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck sd = AbstractScratchLine.this.scratchDeck;
			if(sd != null) sd.getPitchModeControl().setValue(pitchMode);
		}

	}

	protected class PitchModePrevAction extends AbstractButtonMidiAction {

		public PitchModePrevAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck sd = AbstractScratchLine.this.scratchDeck;
			if(sd != null) {
				PitchModeControl smc = sd.getPitchModeControl();
				if(smc != null) {
					// Steps one mode back from the control's current value, as worked out by
					// AbstractPitchModeControl.
					String mode = AbstractPitchModeControl.getPrevPitchMode(smc.getValue());
					smc.setValue(mode);
				}
			}
		}

	}

	protected class PitchModeNextAction extends AbstractButtonMidiAction {

		private ShiftAction shiftPitchModeAction;

		public PitchModeNextAction(String actionName, ShiftAction shiftPitchModeAction) {
			super(actionName);
			this.shiftPitchModeAction = shiftPitchModeAction;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck sd = AbstractScratchLine.this.scratchDeck;
			if(sd != null) {
				PitchModeControl smc = sd.getPitchModeControl();
				if(smc != null) {
					ShiftAction smfa = this.shiftPitchModeAction;
					// While the linked shift is held this button steps backward instead of
					// forward.
					if(smfa != null && smfa.isShiftPressed()) {
						String mode = AbstractPitchModeControl.getPrevPitchMode(smc.getValue());
						smc.setValue(mode);
					} else {
						String mode = AbstractPitchModeControl.getNextPitchMode(smc.getValue());
						smc.setValue(mode);
					}
				}
			}
		}
	}

	protected class PitchFactorControlAction extends AbstractMidiAction {

		public PitchFactorControlAction(String actionName) {
			super(actionName);
		}

		public void invoke(long time, int status, int data1, int data2) {
			if((status & 0xf0) != ShortMessage.CONTROL_CHANGE) return;
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck == null) return;
			PitchFactorControl pfc = scratchDeck.getPitchFactorControl();
			if(pfc == null) return;
			// The control's own range is read on every message, so a range change takes effect on
			// the next knob movement.
			double min = pfc.getMinimum();
			double max = pfc.getMaximum();
			if(data2 < 0) {
				data2 = 0;
			} else if(data2 > 127) {
				data2 = 127;
			}
			// Linear mapping from 0..127 onto min..max: with min -1 and max 1, 0 gives -1, 127
			// gives 1, and 64 gives -1 + 2*64/127, about 0.0079, just above the middle.
			double effectValue = min + ((max - min) * data2) / 127D;
			pfc.setDouble(effectValue);
		}

	}

	protected class PitchTuneControlAction extends AbstractMidiAction {

		public PitchTuneControlAction(String actionName) {
			super(actionName);
		}

		public void invoke(long time, int status, int data1, int data2) {
			if((status & 0xf0) != ShortMessage.CONTROL_CHANGE) return;
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck == null) return;
			PitchTuneControl ptc = scratchDeck.getPitchTuneControl();
			if(ptc == null) return;
			double min = ptc.getMinimum();
			double max = ptc.getMaximum();
			if(data2 < 0) {
				data2 = 0;
			} else if(data2 > 127) {
				data2 = 127;
			}
			// Same linear 0..127 mapping as the pitch factor action, onto the tune control's own
			// minimum and maximum.
			double effectValue = min + ((max - min) * data2) / 127D;
			ptc.setDouble(effectValue);
		}

	}

	protected class ToggleSlipModeAction extends AbstractButtonMidiAction {

		public ToggleSlipModeAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// Reads the current slip mode and writes back its inverse, so each press flips it.
				scratchDeck.setSlipMode(!scratchDeck.isSlipMode());
			}
		}
	}

	protected class SpinForwardAction extends AbstractButtonMidiAction {

		public SpinForwardAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// Pressing sets the flag and releasing clears it; applySpinFactor then works out the
			// factor from both flags, so holding both buttons gives normal speed.
			AbstractScratchLine.this.spinForward = true;
			applySpinFactor();
		}

		public void buttonReleased(long time) {
			AbstractScratchLine.this.spinForward = false;
			applySpinFactor();
		}
	}

	protected class SpinBackwardAction extends AbstractButtonMidiAction {

		public SpinBackwardAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			AbstractScratchLine.this.spinBackward = true;
			applySpinFactor();
		}

		public void buttonReleased(long time) {
			AbstractScratchLine.this.spinBackward = false;
			applySpinFactor();
		}
	}

	protected class CensorAction extends AbstractButtonMidiAction {

		private ShiftAction shiftCensorGoofyAction;

		public CensorAction(String actionName, ShiftAction shiftCensorGoofyAction) {
			super(actionName);
			this.shiftCensorGoofyAction = shiftCensorGoofyAction;
		}

		/**
		 * When goofy mode is on, any press only turns it off; otherwise a press with shift held
		 * turns goofy mode on and leaves it latched, and a plain press censors for as long as the
		 * button is held.
		 */
		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				if(scratchDeck.isGoofyMode()) {
					scratchDeck.setGoofyMode(false);
				} else if(shiftCensorGoofyAction != null && shiftCensorGoofyAction.isShiftPressed()) {
					scratchDeck.setGoofyMode(true);
				} else {
					scratchDeck.setCensor(true);
				}
			}
		}

		public void buttonReleased(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// While goofy mode is on, a release changes nothing, so goofy mode stays latched
				// after the button comes up.
				if(scratchDeck.isGoofyMode()) {
					return;
				}
				scratchDeck.setCensor(false);
			}
		}

	}

	protected class ShiftAction extends AbstractMidiAction {

		private boolean shiftPressed;
		private int shiftNote;

		public ShiftAction(String actionName) {
			super(actionName);
		}

		/**
		 * A data2 above zero counts as a press and anything else as a release; the message status
		 * is not examined.
		 */
		public void invoke(long time, int status, int data1, int data2) {
			if(data2 > 0) {
				if(!shiftPressed) {
					// Only the first pressed note is remembered. If note 10 and then note 12 are
					// pressed, releasing 12 keeps shift held, and only releasing 10 clears it.
					shiftNote = data1;
					shiftPressed = true;
				}
			} else {
				if(shiftPressed) {
					if(data1 == shiftNote) {
						shiftPressed = false;
					}
				}
			}
		}

		public boolean isShiftPressed() {
			return shiftPressed;
		}

		/**
		 * Changes the pressed state without touching the remembered note.
		 */
		protected void setShiftPressed(boolean shiftPressed) {
			this.shiftPressed = shiftPressed;
		}

	}

	protected class JumpCuePointAction extends AbstractButtonMidiAction {

		protected final int cuePointIndex;

		public JumpCuePointAction(String actionName, int cuePointIndex) {
			super(actionName);
			this.cuePointIndex = cuePointIndex;
		}

		/**
		 * Jumps on press and reports the release to the deck, so the deck can tell how long the
		 * cue is held.
		 */
		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.jumpCuePoint(cuePointIndex);
		}

		public void buttonReleased(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.cuePointReleased(cuePointIndex);
		}

	}

	protected class SetCuePointAction extends AbstractButtonMidiAction {

		protected final int cuePointIndex;

		public SetCuePointAction(String actionName, int cuePointIndex) {
			super(actionName);
			this.cuePointIndex = cuePointIndex;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Stores a cue position for this index on press; releases are not forwarded.
			if(scratchDeck != null)
				scratchDeck.setCuePointPosition(cuePointIndex);
		}

	}

	protected class JumpOrSetCuePointAction extends AbstractButtonMidiAction {

		protected final int cuePointIndex;

		public JumpOrSetCuePointAction(String actionName, int cuePointIndex) {
			super(actionName);
			this.cuePointIndex = cuePointIndex;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Leaves it to the deck to decide between jumping and setting for this index; the
			// release is forwarded as for a plain jump.
			if(scratchDeck != null)
				scratchDeck.jumpOrSetCuePoint(cuePointIndex);
		}

		public void buttonReleased(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.cuePointReleased(cuePointIndex);
		}

	}

	protected class JumpOrSetOrRemoveCuePointAction extends AbstractButtonMidiAction {

		protected final int cuePointIndex;
		protected final ShiftAction shiftRemoveCuePointAction;

		public JumpOrSetOrRemoveCuePointAction(String actionName, int cuePointIndex,
				ShiftAction shiftRemoveCuePointAction) {
			super(actionName);
			this.cuePointIndex = cuePointIndex;
			this.shiftRemoveCuePointAction = shiftRemoveCuePointAction;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// Shift held on press removes the cue point instead of jumping or setting; the
				// release is reported to the deck in both cases.
				if(shiftRemoveCuePointAction != null && shiftRemoveCuePointAction.isShiftPressed()) {
					scratchDeck.removeCuePoint(cuePointIndex);
				} else {
					scratchDeck.jumpOrSetCuePoint(cuePointIndex);
				}
			}
		}

		public void buttonReleased(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				scratchDeck.cuePointReleased(cuePointIndex);
			}
		}

	}

	protected class RemoveCuePointAction extends AbstractButtonMidiAction {

		protected final int cuePointIndex;

		public RemoveCuePointAction(String actionName, int cuePointIndex) {
			super(actionName);
			this.cuePointIndex = cuePointIndex;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// Removes the cue point for this index on every press.
				scratchDeck.removeCuePoint(cuePointIndex);
			}
		}

	}

	protected class JumpLiveFeedHeadAction extends AbstractButtonMidiAction {

		public JumpLiveFeedHeadAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// Moves playback to the live feed head; the boolean result is not used here.
				scratchDeck.jumpLiveFeedHead();
			}
		}

	}

	protected class SkipPrevEntryAction extends AbstractButtonMidiAction {

		public SkipPrevEntryAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// The result of skipPrevEntry is discarded; a press with nothing to skip to has no
			// effect.
			skipPrevEntry();
		}

	}

	protected class SkipNextEntryAction extends AbstractButtonMidiAction {

		ShiftAction shiftInstantDoubleAction;
		ShiftAction shiftLiveFeedAction;

		public SkipNextEntryAction(String actionName, ShiftAction shiftInstantDoubleAction,
				ShiftAction shiftLiveFeedAction) {
			super(actionName);
			this.shiftInstantDoubleAction = shiftInstantDoubleAction;
			this.shiftLiveFeedAction = shiftLiveFeedAction;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// Order of priority: the instant-double shift first, then the live-feed shift;
				// each returns early so at most one of them runs.
				ShiftAction sida = shiftInstantDoubleAction;
				if(sida != null && sida.isShiftPressed()) {
					scratchDeck.instantDouble();
					return;
				}
				ShiftAction sla = shiftLiveFeedAction;
				if(sla != null && sla.isShiftPressed()) {
					startLiveFeed();
					return;
				}
			}
			// Also reached when no deck is attached, and in that case both shifts are ignored and
			// the press always skips to the next entry.
			skipNextEntry();
		}

	}

	protected class NavigateCrateTree extends AbstractButtonMidiAction {

		public NavigateCrateTree(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// Hands crate-tree navigation to the context; with no context it does nothing.
			navigateCrateTree();
		}

	}

	protected class NavigatePlayList extends AbstractButtonMidiAction {

		public NavigatePlayList(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// Hands playlist navigation to the context; with no context it does nothing.
			navigatePlayList();
		}

	}

	protected class NavigateMoveAction extends AbstractMidiAction {

		public NavigateMoveAction(String actionName) {
			super(actionName);
		}

		public void invoke(long time, int status, int data1, int data2) {
			if((status & 0xf0) != ShortMessage.CONTROL_CHANGE) return;
			// Reads a relative encoder centred on 64: 65 or 127 each move one step forward, 63 or
			// 0 each move one step back, and 64 does nothing. The distance from 64 never changes
			// the step size.
			if(data2 > 64) {
				navigateMove(1);
			} else if(data2 < 64) {
				navigateMove(-1);
			}
		}

	}

	protected class NavigatePushAction extends AbstractButtonMidiAction {

		public NavigatePushAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// Confirms the current navigation selection through the context.
			navigatePush();
		}

	}

	protected class NavigateBackAction extends AbstractButtonMidiAction {

		public NavigateBackAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// Steps navigation back one level through the context.
			navigateBack();
		}

	}

	protected class ToggleShuffleModeAction extends AbstractButtonMidiAction {

		public ToggleShuffleModeAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// Reads the current flag and sets its inverse; setShuffleMode keeps the current entry
			// and index across the switch.
			setShuffleMode(!isShuffleMode());
		}

	}

	protected class ShuffleModeOnAction extends AbstractButtonMidiAction {

		public ShuffleModeOnAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// No effect when shuffle is already on, because setShuffleMode returns early on an
			// unchanged value.
			setShuffleMode(true);
		}

	}

	protected class ShuffleModeOffAction extends AbstractButtonMidiAction {

		public ShuffleModeOffAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			// No effect when shuffle is already off, for the same reason.
			setShuffleMode(false);
		}

	}

	protected class InstantDoubleAction extends AbstractButtonMidiAction {

		private final boolean doubleClick;
		/**
		 * The first press is still counted as a single click: now minus Long.MIN_VALUE wraps to a
		 * negative number, the gap test fails, and the count goes from 0 to 1.
		 */
		private long lastClickTime = Long.MIN_VALUE;
		private int clickCount = 0;

		public InstantDoubleAction(String actionName, boolean doubleClick) {
			super(actionName);
			this.doubleClick = doubleClick;
		}

		public void buttonPressed(long time) {
			// Presses at 0 ms and 300 ms fire on the second press. A third press at 800 ms (a gap
			// of exactly 500) only brings the count to 3 and does nothing. A press at 1400 ms (a
			// gap of 600) resets the count to 1. Without double-click mode every press fires.
			if(doubleClick) {
				long nowMillis = System.currentTimeMillis();
				long dT = nowMillis - lastClickTime;
				lastClickTime = nowMillis;
				if(dT > doubleClickMaxMillis) {
					clickCount = 1;
					return;
				}
				clickCount++;
				if(clickCount != 2) {
					return;
				}
			}
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.instantDouble();
		}

	}

	protected class BeatJumpForwardAction extends AbstractButtonMidiAction {

		public BeatJumpForwardAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// During live feed the button first tries to jump to the feed head, and beat-jumps
				// only if the deck reports that jump did not happen.
				if(scratchDeck.isLiveFeed() && scratchDeck.jumpLiveFeedHead()) {
					return;
				}
				scratchDeck.beatJumpForward();
			}
		}

	}

	protected class BeatJumpBackwardAction extends AbstractButtonMidiAction {

		public BeatJumpBackwardAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Jumps back by the deck's current beat-jump size; there is no live-feed special case
			// here.
			if(scratchDeck != null)
				scratchDeck.beatJumpBackward();
		}

	}

	protected class BeatJumpDoubleAction extends AbstractButtonMidiAction {

		public BeatJumpDoubleAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Doubles the beat-jump size that the jump actions use.
			if(scratchDeck != null)
				scratchDeck.getBeatJumpControl().setDoubleBeatJump();
		}

	}

	protected class BeatJumpHalfAction extends AbstractButtonMidiAction {

		public BeatJumpHalfAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Halves the beat-jump size that the jump actions use.
			if(scratchDeck != null)
				scratchDeck.getBeatJumpControl().setHalfBeatJump();
		}

	}

	protected class BeatJumpControlAction extends AbstractButtonMidiAction {

		protected final double beats;

		public BeatJumpControlAction(String actionName, double beats) {
			super(actionName);
			this.beats = beats;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Sets the beat-jump size to a fixed number of beats given when the action was built.
			if(scratchDeck != null)
				scratchDeck.getBeatJumpControl().setDouble(beats);
		}

	}

	protected class LoopRollAction extends AbstractButtonMidiAction {

		protected final int loopRollIndex;

		public LoopRollAction(String actionName, int loopRollIndex) {
			super(actionName);
			this.loopRollIndex = loopRollIndex;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// The roll runs only while the button is held; the release stops the same index.
			if(scratchDeck != null)
				scratchDeck.startLoopRoll(loopRollIndex);
		}

		public void buttonReleased(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.stopLoopRoll(loopRollIndex);
		}

	}

	protected class AutoLoopAction extends AbstractButtonMidiAction {

		protected final int autoLoopIndex;

		public AutoLoopAction(String actionName, int autoLoopIndex) {
			super(actionName);
			this.autoLoopIndex = autoLoopIndex;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Each press flips the auto loop for this index on or off.
			if(scratchDeck != null)
				scratchDeck.toggleAutoLoop(autoLoopIndex);
		}

	}

	protected class BeatSlicerStartAction extends AbstractButtonMidiAction {

		public BeatSlicerStartAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Starts the beat slicer on every press.
			if(scratchDeck != null)
				scratchDeck.startBeatSlicer();
		}

	}

	protected class BeatSlicerStopAction extends AbstractButtonMidiAction {

		public BeatSlicerStopAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Stops the beat slicer on every press.
			if(scratchDeck != null)
				scratchDeck.stopBeatSlicer();
		}

	}

	protected class BeatSlicerToggleAction extends AbstractButtonMidiAction {

		public BeatSlicerToggleAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// Chooses start or stop from the deck's current slicer state, so repeated presses
				// alternate.
				if(scratchDeck.isBeatSlicerActive()) {
					scratchDeck.stopBeatSlicer();
				} else {
					scratchDeck.startBeatSlicer();
				}
			}
		}

	}

	protected class BeatSlicerLoopModeToggleAction extends AbstractButtonMidiAction {

		public BeatSlicerLoopModeToggleAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null) {
				// Flips the slicer loop mode by writing back the inverse of the current value.
				scratchDeck.setBeatSlicerLoopMode(!scratchDeck.isBeatSlicerLoopMode());
			}
		}

	}

	protected class BeatSlicerJumpAction extends AbstractButtonMidiAction {

		protected final int sliceIndex;

		public BeatSlicerJumpAction(String actionName, int sliceIndex) {
			super(actionName);
			this.sliceIndex = sliceIndex;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// The slice is triggered on press and released on release, so the deck can play the
			// slice while the button is held.
			if(scratchDeck != null)
				scratchDeck.beatSliceTriggered(sliceIndex);
		}

		public void buttonReleased(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.beatSliceReleased(sliceIndex);
		}

	}

	protected class BeatSliceControlAction extends AbstractButtonMidiAction {

		private final double beats;

		public BeatSliceControlAction(String actionName, double beats) {
			super(actionName);
			this.beats = beats;
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Sets the slice length to a fixed number of beats given when the action was built.
			if(scratchDeck != null)
				scratchDeck.getBeatSliceControl().setDouble(beats);
		}

	}

	protected class BeatSliceDoubleAction extends AbstractButtonMidiAction {

		public BeatSliceDoubleAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Doubles the current slice length.
			if(scratchDeck != null)
				scratchDeck.getBeatSliceControl().setDoubleBeatSlice();
		}

	}

	protected class BeatSliceHalfAction extends AbstractButtonMidiAction {

		public BeatSliceHalfAction(String actionName) {
			super(actionName);
		}

		public void buttonPressed(long time) {
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			// Halves the current slice length.
			if(scratchDeck != null)
				scratchDeck.getBeatSliceControl().setHalfBeatSlice();
		}

	}

	protected class RefreshDeckLightingAction extends AbstractMidiAction {

		public RefreshDeckLightingAction(String actionName) {
			super(actionName);
		}

		public void invoke(long time, int status, int data1, int data2) {
			// Any message whose data2 is at least 1 triggers a refresh, whatever its status; a
			// zero, such as a button release, is ignored.
			if(data2 < 1) return;
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.refreshDeckLightings();
		}

		@Override
		public void systemExclusive(long time, MidiMessage mm) {
			// A system-exclusive message also triggers a refresh, after the superclass has handled
			// it.
			super.systemExclusive(time, mm);
			WaxLabScratchDeck scratchDeck = AbstractScratchLine.this.scratchDeck;
			if(scratchDeck != null)
				scratchDeck.refreshDeckLightings();
		}

	}

// ========================================================================

	public AbstractScratchLine(ReadWriteLock readWriteLock) {
		super(readWriteLock);
		// The pitch deck gets the line name as it stands at construction; later renames reach it
		// through setName. No scratch deck exists yet, since getWaxLabScratchDeck creates it on
		// first use.
		pitchDeck = new WaxLabPitchDeck(getName());
		mediaPlayer = new MediaPlayerImpl();
	}

	@Override
	public synchronized void setName(String name) {
		// The base name must be stored first, because adjustPlayerName and the pitch deck both
		// read the new name.
		super.setName(name);
		adjustPlayerName();
		pitchDeck.setName(name);
	}

	public synchronized ScratchManager getScratchManager() {
		// Created on first request; because the method synchronizes on the line, concurrent
		// callers get the same manager.
		if(scratchManager == null) {
			setScratchManager(createScratchManager());
		}
		return scratchManager;
	}

	protected synchronized void setScratchManager(ScratchManager scratchManager) {
		this.scratchManager = scratchManager;
	}

	protected ScratchManager createScratchManager() {
		// Factory hook that subclasses can override to supply a different manager.
		return new ScratchManagerImpl(this);
	}

	public ScratchDeck getScratchDeck() {
		return getWaxLabScratchDeck();
	}

	protected synchronized WaxLabScratchDeck getWaxLabScratchDeck() {
		// Lazy creation under the line's monitor. Actions and loadScratchResource read the field
		// directly, so they see null until something has called this method.
		if(scratchDeck == null) {
			setWaxLabScratchDeck(createWaxLabScratchDeck());
		}
		return scratchDeck;
	}

	protected WaxLabScratchDeck createWaxLabScratchDeck() {
		// get the audio player device
		WaxLabImpl waxLab = getWaxLabImpl();
		WaxLabDevice waxLabDevice = waxLab.getWaxLabDevice();
		// The mediator is a shared instance obtained through getInstance; the clock and thread
		// manager come from the device, and the lock objects come from the WaxLab instance.
		WaxLabScratchDeckMediator mediator = WaxLabScratchDeckMediator.getInstance();
		Clock clock = waxLabDevice.getClock();
		LockSupport lockSupport = waxLab.getLockSupport();
		LockFactory lockFactory = waxLab.getLockFactory();
		ThreadManager threadManager = waxLabDevice.getThreadManager();
		// audio scratch deck
		return new WaxLabScratchDeck(waxLabDevice, this, mediator, clock, lockSupport, lockFactory,
				threadManager);
	}

	protected synchronized void setWaxLabScratchDeck(WaxLabScratchDeck scratchDeck) {
		this.scratchDeck = scratchDeck;
		// The pitch deck is pointed at the new deck and the deck re-reads the line's MIDI
		// configuration before its controls are published to the line.
		pitchDeck.setScratchDeck(scratchDeck);
		scratchDeck.refreshMidiMappings();
		scratchDeck.refreshMidiTriggers();
		Control[] oldControls = scratchControls;
		Control[] newControls = null;
		if(scratchDeck != null)
			newControls = scratchDeck.getScratchControls();
		scratchControls = newControls;
		if(oldControls != null) {
			int num = oldControls.length;
			// The old deck's controls are removed in reverse order and the new ones added in array
			// order, so the line never holds controls from both decks at once.
			for(int i = num - 1; i >= 0; i--) {
				Control control = oldControls[i];
				if(control != null) {
					// remove this control
					removeLineControl(control);
				}
			}
		}
		if(newControls != null) {
			int num = newControls.length;
			for(int i = 0; i < num; i++) {
				Control control = newControls[i];
				if(control != null) {
					addLineControl(control);
				}
			}
		}
	}

	@Override
	public PitchDeck getPitchDeck() {
		return pitchDeck;
	}

	public WaxLabPitchDeck getWaxLabPitchDeck() {
		return pitchDeck;
	}

	@Override
	public Resource getScratchAudioResource() {
		return scratchAudioResource;
	}

	@Override
	public MediaEntry getScratchMediaEntry() {
		return scratchMediaEntry;
	}

	@Override
	public synchronized void setScratchResource(Resource scratchResource, MediaEntry scratchMediaEntry) {
		// When no resource is given it is taken from the entry; when both are null the stored
		// resource and entry are both cleared.
		if(scratchResource == null && scratchMediaEntry != null) {
			scratchResource = scratchMediaEntry.getResource();
		}
		this.scratchAudioResource = scratchResource;
		this.scratchMediaEntry = scratchMediaEntry;
	}

	@Override
	public MediaEntry loadScratchResource(Resource scratchResource, MediaEntry scratchMediaEntry) {
		if(scratchResource == null && scratchMediaEntry != null) {
			scratchResource = scratchMediaEntry.getResource();
		}
		// This method is not synchronized, so it reads the deck field once and uses that copy
		// throughout.
		WaxLabScratchDeck scratchDeck = this.scratchDeck;
		if(logger.isLoggable(Level.FINE)) {
			logger.fine("loadScratchResource: line=" + this + ", resource=" + scratchResource + ", entry="
					+ scratchMediaEntry + ", scratchDeck=" + scratchDeck);
		}
		if(scratchDeck != null) {
			MediaEntry trackMedia = null;
			// A failing load is logged at SEVERE and swallowed; the caller then gets back the
			// entry it passed in, and the stored entry keeps whatever setScratchResource put
			// there.
			try {
				trackMedia = scratchDeck.loadScratchResource(scratchResource, scratchMediaEntry);
			} catch(Exception ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
			// Only the entry is replaced with what the deck returns; the stored resource keeps its
			// earlier value.
			if(trackMedia != null) {
				scratchMediaEntry = trackMedia;
				this.scratchMediaEntry = scratchMediaEntry;
			}
		}
		return scratchMediaEntry;
	}

	public MediaMarker createMediaMarker() {
		WaxLabScratchDeck scratchDeck = this.scratchDeck;
		if(scratchDeck != null) {
			AudioScratchPlayer asp = scratchDeck.getScratchPlayer();
			AudioScratchModel asm = scratchDeck.getScratchModel();
			final int type = 3;
			final int index = -1;
			// The position is relative to the model's anchor: an offset of 12.5 with an anchor of
			// 2.0 gives 10.5. A NaN position produces no marker.
			final double position = asp.getOffset() - asm.getAnchor();
			if(!Double.isNaN(position)) {
				final String name = null;
				return new DefaultMediaMarker(type, index, position, name);
			}
		}
		return null;
	}

	protected WaxLabAudioSyncGroup getAudioSyncGroup() {
		return audioSyncGroup;
	}

	protected void setAudioSyncGroup(WaxLabAudioSyncGroup audioSyncGroup) {
		this.audioSyncGroup = audioSyncGroup;
	}

	public double getTimecodeScrollPosition() {
		return timecodeScrollPosition;
	}

	public void setTimecodeScrollPosition(double timecodeScrollPosition) {
		this.timecodeScrollPosition = timecodeScrollPosition;
	}

	public long getDoubleClickMaxMillis() {
		return doubleClickMaxMillis;
	}

	public void setDoubleClickMaxMillis(long doubleClickMaxMillis) {
		this.doubleClickMaxMillis = doubleClickMaxMillis;
	}

	protected MediaPlayerContext getMediaPlayerContext() {
		return mediaPlayerContext;
	}

	protected synchronized void setMediaPlayerContext(MediaPlayerContext mediaPlayerContext) {
		// Passing the same context again returns at once, so the current entry orders and their
		// positions are kept.
		if(this.mediaPlayerContext == mediaPlayerContext) return;
		this.mediaPlayerContext = mediaPlayerContext;
		// update the entry orders
		if(mediaPlayerContext != null) {
			// The normal order is always rebuilt, but the shuffled order is built only if shuffle
			// is on right now; otherwise setShuffleMode builds it later when it is needed.
			normalEntryOrder = mediaPlayerContext.createNormalEntryOrder();
			shuffleEntryOrder = null;
			if(shuffleMode) {
				shuffleEntryOrder = mediaPlayerContext.createShuffledEntryOrder();
				entryOrder = shuffleEntryOrder;
			} else {
				entryOrder = normalEntryOrder;
			}
		} else {
			normalEntryOrder = null;
			shuffleEntryOrder = null;
			entryOrder = null;
		}
	}

	public boolean isShuffleMode() {
		return shuffleMode;
	}

	public synchronized void setShuffleMode(boolean shuffleMode) {
		// An unchanged value returns early, so the shuffled order is not rebuilt and the position
		// is not reset.
		if(this.shuffleMode == shuffleMode) return;
		this.shuffleMode = shuffleMode;
		// the current position in the order
		MediaCrateEntry currentEntry = null;
		int currentIndex = -1;
		EntryOrder eo = entryOrder;
		if(eo != null) {
			// The current entry and index are taken from the order being left and copied into the
			// order being entered, so switching does not change the selected track.
			currentEntry = eo.getCurrentEntry();
			currentIndex = eo.getCurrentIndex();
		}
		if(shuffleMode) {
			if(shuffleEntryOrder == null) {
				MediaPlayerContext mpc = mediaPlayerContext;
				// Turning shuffle on with no context leaves both shuffleEntryOrder and entryOrder
				// null, and the skip methods then return false.
				if(mpc != null) {
					shuffleEntryOrder = mpc.createShuffledEntryOrder();
				}
			}
			entryOrder = shuffleEntryOrder;
		} else {
			entryOrder = normalEntryOrder;
		}
		if(entryOrder != null) {
			entryOrder.setCurrentEntry(currentEntry);
			entryOrder.setCurrentIndex(currentIndex);
		}
	}

	public synchronized boolean skipPrevEntry() {
		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc == null) {
			return false;
		}
		EntryOrder eo = entryOrder;
		if(eo == null) {
			return false;
		}
		// Returns false when the order has nothing before the current entry. If the later
		// media-entry lookup fails, the order has already moved even though false is returned.
		MediaCrateEntry mce = eo.skipPrevEntry();
		if(mce == null) {
			return false;
		}
		int mceIndex = eo.getCurrentIndex();
		// the corresponding media entry
		MediaEntry mediaEntry = mpc.getMediaEntry(mce);
		if(mediaEntry == null) {
			return false;
		}
		// Same sequence as MediaPlayerImpl.setCurrentEntry: record the entry, load it, then tell
		// the context which crate entry and index now play.
		setScratchResource(null, mediaEntry);
		loadScratchResource(null, mediaEntry);
		mpc.playerEntryChanged(mediaPlayer, mce, mceIndex);
		return true;
	}

	public synchronized boolean skipNextEntry() {
		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc == null) {
			return false;
		}
		EntryOrder eo = entryOrder;
		if(eo == null) {
			return false;
		}
		// Mirrors skipPrevEntry in the forward direction; the order moves before the media-entry
		// lookup that can still fail.
		MediaCrateEntry mce = eo.skipNextEntry();
		if(mce == null) {
			return false;
		}
		int crateEntryIndex = eo.getCurrentIndex();
		// the corresponding media entry
		MediaEntry mediaEntry = mpc.getMediaEntry(mce);
		if(mediaEntry == null) {
			return false;
		}
		setScratchResource(null, mediaEntry);
		loadScratchResource(null, mediaEntry);
		mpc.playerEntryChanged(mediaPlayer, mce, crateEntryIndex);
		return true;
	}

	/**
	 * Returns false unless the scratch manager lists at least one non-null live-feed port; calling
	 * it creates the manager if it does not exist yet.
	 */
	public synchronized boolean startLiveFeed() {
		boolean liveFeedAvailable = false;
		ScratchManager scratchManager = getScratchManager();
		if(scratchManager != null) {
			WaxLabPortInfo[] liveFeedPorts = scratchManager.getAudioLiveFeedPorts();
			if(liveFeedPorts != null) {
				for(int i = 0; i < liveFeedPorts.length; i++) {
					if(liveFeedPorts[i] != null) {
						liveFeedAvailable = true;
						break;
					}
				}
			}
		}
		if(!liveFeedAvailable) return false;
		// set the live feed resource
		Resource scratchResource = new WaxLabLiveFeederResource();
		MediaEntry scratchMediaEntry = null;
		setScratchResource(scratchResource, scratchMediaEntry);
		loadScratchResource(scratchResource, scratchMediaEntry);

		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc != null) {
			MediaCrateEntry mce = null;
			mpc.playerEntryChanged(mediaPlayer, mce, -1);
		}
		return true;
	}

	public boolean navigateCrateTree() {
		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc == null)
			return false;
		// Each navigate method returns false with no context; otherwise it passes on the context's
		// result for this line's single player.
		return mpc.navigateCrateTree(mediaPlayer);
	}

	public boolean navigatePlayList() {
		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc == null)
			return false;
		return mpc.navigatePlayList(mediaPlayer);
	}

	public boolean navigateMove(int amount) {
		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc == null)
			return false;
		return mpc.navigateMove(mediaPlayer, amount);
	}

	public boolean navigatePush() {
		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc == null)
			return false;
		return mpc.navigatePush(mediaPlayer);
	}

	public boolean navigateBack() {
		MediaPlayerContext mpc = mediaPlayerContext;
		if(mpc == null)
			return false;
		return mpc.navigateBack(mediaPlayer);
	}

	@Override
	public MediaPlayer[] getMediaPlayers() {
		// Builds a new one-element array on every call.
		return new MediaPlayer[] { mediaPlayer };
	}

	public String getPlayerNamePrefix() {
		return playerNamePrefix;
	}

	@Override
	public void setPlayerNamePrefix(String playerNamePrefix) {
		this.playerNamePrefix = playerNamePrefix;
		adjustPlayerName();
	}

	protected void adjustPlayerName() {
		// Plain string concatenation: prefix "Deck " and name "A" give "Deck A", and a null prefix
		// puts the text "null" in front.
		mediaPlayer.setPlayerName(playerNamePrefix + getName());
	}

	protected void applySpinFactor() {
		WaxLabScratchDeck scratchDeck = this.scratchDeck;
		if(scratchDeck != null) {
			double spinFactor;
			// Truth table: forward only gives 2, backward only gives -2, and both or neither give
			// 1. The result is sent to the deck even when it has not changed.
			if(spinForward) {
				if(spinBackward) {
					spinFactor = SPIN_NORMAL;
				} else {
					spinFactor = SPIN_FORWARD;
				}
			} else if(spinBackward) {
				spinFactor = SPIN_BACKWARD;
			} else {
				spinFactor = SPIN_NORMAL;
			}
			scratchDeck.setSpin(spinFactor);
		}
	}

	@Override
	protected synchronized void setMidiActions(MidiAction[] actions) {
		// The superclass stores the new actions first, so the deck's refresh reads the updated
		// set; with no deck nothing happens, and setWaxLabScratchDeck refreshes once a deck is
		// attached.
		super.setMidiActions(actions);
		WaxLabScratchDeck scratchDeck = this.scratchDeck;
		if(scratchDeck != null)
			scratchDeck.refreshMidiMappings();
	}

	@Override
	public synchronized void setMidiMappings(MidiMapping[] mappings) {
		// Mappings follow the same pattern as actions: store first, then have the deck refresh its
		// MIDI mappings.
		super.setMidiMappings(mappings);
		WaxLabScratchDeck scratchDeck = this.scratchDeck;
		if(scratchDeck != null)
			scratchDeck.refreshMidiMappings();
	}

	@Override
	protected synchronized void setMidiEvents(String[] events) {
		// Events and triggers refresh the deck's triggers instead of its mappings, again after the
		// superclass has stored them.
		super.setMidiEvents(events);
		WaxLabScratchDeck scratchDeck = this.scratchDeck;
		if(scratchDeck != null)
			scratchDeck.refreshMidiTriggers();
	}

	@Override
	public synchronized void setMidiTriggers(MidiTrigger[] triggers) {
		// Stores the triggers through the superclass and then has any attached deck re-read them.
		super.setMidiTriggers(triggers);
		WaxLabScratchDeck scratchDeck = this.scratchDeck;
		if(scratchDeck != null)
			scratchDeck.refreshMidiTriggers();
	}

}
