/*
 * Contract for a playback line that holds a ScratchDeck and a PitchDeck, loads an audio resource
 * with its media entry, browses and shuffles a lineup, and keeps a timecode scroll position. The
 * MIDI_ACTION and MIDI_EVENT constants are plain string names grouped by feature. Many actions
 * share their words with a method here (SkipPrev and skipPrevEntry, NavigatePush and
 * navigatePush), and many events with a ScratchDeckListener callback (SlipModeEnabled and
 * slipModeEnabled). Names ending in a hyphen are prefixes, completed by a suffix in the same shape
 * as PitchMode-Normal.
 */
package com.peltadex.waxlab;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.peltadex.scratch.PitchDeck;

public interface ScratchLine extends Line
{
	/**
	 * Continuous controls: two volume names, one before and one after the fader, and two pitch
	 * names, one for the factor and one for the tune.
	 */
	public static final String MIDI_ACTION_POST_FADER_VOLUME_CONTROL = "PostFaderVolumeControl";
	public static final String MIDI_ACTION_PRE_FADER_VOLUME_CONTROL = "PreFaderVolumeControl";
	public static final String MIDI_ACTION_PITCH_FACTOR_CONTROL = "PitchFactorControl";
	public static final String MIDI_ACTION_PITCH_TUNE_CONTROL = "PitchTuneControl";
	
	/**
	 * The shift variant's name joins Censor with Goofy, the two states ScratchDeckListener reports
	 * through its censor and goofyMode callbacks.
	 */
	public static final String MIDI_ACTION_CENSOR = "Censor";
	public static final String MIDI_ACTION_SHIFT_CENSOR_GOOFY = "ShiftCensorGoofy";
	public static final String MIDI_ACTION_TOGGLE_SLIP_MODE = "ToggleSlipMode";

	/**
	 * Prev and Next step through the modes, while the four direct names select Normal, Custom, BPM
	 * or Deck; the same four words complete the PitchModeActivated and PitchModeDeactivated event
	 * names.
	 */
	public static final String MIDI_ACTION_SHIFT_PITCH_MODE = "ShiftPitchMode";
	public static final String MIDI_ACTION_PITCH_MODE_PREV = "PitchModePrev";
	public static final String MIDI_ACTION_PITCH_MODE_NEXT = "PitchModeNext";
	public static final String MIDI_ACTION_PITCH_MODE_NORMAL = "PitchMode-Normal";
	public static final String MIDI_ACTION_PITCH_MODE_CUSTOM = "PitchMode-Custom";
	public static final String MIDI_ACTION_PITCH_MODE_BPM = "PitchMode-BPM";
	public static final String MIDI_ACTION_PITCH_MODE_DECK = "PitchMode-Deck";
	
	/**
	 * The four hyphenated names are prefixes that take a suffix to form a full action name, and
	 * the combined ones such as JumpOrSetOrRemove pack several cue operations under one action.
	 */
	public static final String MIDI_ACTION_SHIFT_REMOVE_CUE_POINT = "ShiftRemoveCuePoint";
	public static final String MIDI_ACTION_JUMP_CUE_POINT = "JumpToCuePoint-";
	public static final String MIDI_ACTION_SET_CUE_POINT = "SetCuePoint-";
	public static final String MIDI_ACTION_REMOVE_CUE_POINT = "RemoveCuePoint-";
	public static final String MIDI_ACTION_JUMP_OR_SET_CUE_POINT = "JumpOrSetCuePoint-";
	public static final String MIDI_ACTION_JUMP_OR_SET_OR_REMOVE_CUE_POINT = "JumpOrSetOrRemoveCuePoint-";

	/**
	 * Same words as skipPrevEntry and skipNextEntry below, which report their outcome as a
	 * boolean.
	 */
	public static final String MIDI_ACTION_SKIP_PREV_ENTRY = "SkipPrev";
	public static final String MIDI_ACTION_SKIP_NEXT_ENTRY = "SkipNext";

	/**
	 * Navigation names match navigateCrateTree, navigatePlayList, navigateMove, navigatePush and
	 * navigateBack; the three shuffle names line up with isShuffleMode and setShuffleMode.
	 */
	public static final String MIDI_ACTION_NAVIGATE_CRATE_TREE = "NavigateCrateTree";
	public static final String MIDI_ACTION_NAVIGATE_PLAY_LIST = "NavigatePlayList";
	public static final String MIDI_ACTION_NAVIGATE_MOVE = "NavigateMove";
	public static final String MIDI_ACTION_NAVIGATE_PUSH = "NavigatePush";
	public static final String MIDI_ACTION_NAVIGATE_BACK = "NavigateBack";
	public static final String MIDI_ACTION_TOGGLE_SHUFFLE_MODE = "ToggleShuffleMode";
	public static final String MIDI_ACTION_SHUFFLE_MODE_ON = "ShuffleModeOn";
	public static final String MIDI_ACTION_SHUFFLE_MODE_OFF = "ShuffleModeOff";
	
	/**
	 * Three triggers for the same InstantDouble feature: plain, with shift, and on double click.
	 */
	public static final String MIDI_ACTION_SHIFT_INSTANT_DOUBLE = "ShiftInstantDouble";
	public static final String MIDI_ACTION_INSTANT_DOUBLE = "InstantDouble";
	public static final String MIDI_ACTION_DOUBLE_CLICK_INSTANT_DOUBLE = "DoubleClickInstantDouble";
	
	/**
	 * Backward and Forward jump; Double and Half step the size, and the eleven fixed names run
	 * from 1d/32 to 32d, each twice the one before.
	 */
	public static final String MIDI_ACTION_BEAT_JUMP_BACKWARD = "BeatJumpBackward";
	public static final String MIDI_ACTION_BEAT_JUMP_FORWARD = "BeatJumpForward";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_DOUBLE = "SetBeatJumpDouble";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_HALF = "SetBeatJumpHalf";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_1d_32 = "SetBeatJump-1d/32";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_1d_16 = "SetBeatJump-1d/16";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_1d_8 = "SetBeatJump-1d/8";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_1d_4 = "SetBeatJump-1d/4";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_1d_2 = "SetBeatJump-1d/2";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_1d = "SetBeatJump-1d";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_2d = "SetBeatJump-2d";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_4d = "SetBeatJump-4d";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_8d = "SetBeatJump-8d";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_16d = "SetBeatJump-16d";
	public static final String MIDI_ACTION_SET_BEAT_JUMP_32d = "SetBeatJump-32d";
	
	/**
	 * Slicer names follow the beatSlicer callbacks: start, stop, toggle, loop-mode toggle, a
	 * SlicerJump- prefix, and slice lengths that only go from 1d down to 1d/8 plus Double and
	 * Half.
	 */
	public static final String MIDI_ACTION_SLICER_START = "SlicerStart";
	public static final String MIDI_ACTION_SLICER_STOP = "SlicerStop";
	public static final String MIDI_ACTION_SLICER_TOGGLE = "SlicerToggle";
	public static final String MIDI_ACTION_SLICER_LOOP_MODE_TOGGLE = "SlicerLoopModeToggle";
	public static final String MIDI_ACTION_SLICER_JUMP = "SlicerJump-";
	public static final String MIDI_ACTION_SET_SLICE_LENGTH_DOUBLE = "SetSliceLengthDouble";
	public static final String MIDI_ACTION_SET_SLICE_LENGTH_HALF = "SetSliceLengthHalf";
	public static final String MIDI_ACTION_SET_SLICE_LENGTH_1d = "SetSliceLength-1d";
	public static final String MIDI_ACTION_SET_SLICE_LENGTH_1d_2 = "SetSliceLength-1d/2";
	public static final String MIDI_ACTION_SET_SLICE_LENGTH_1d_4 = "SetSliceLength-1d/4";
	public static final String MIDI_ACTION_SET_SLICE_LENGTH_1d_8 = "SetSliceLength-1d/8";

	/**
	 * Both are prefixes; the listener reports loop rolls with a beatCount and auto loops with a
	 * beatIndex.
	 */
	public static final String MIDI_ACTION_LOOP_ROLL = "LoopRoll-";
	public static final String MIDI_ACTION_AUTO_LOOP = "AutoLoop-";
	
	/**
	 * These three actions have no matching MIDI_EVENT name below.
	 */
	public static final String MIDI_ACTION_SPIN_BACKWARD = "SpinBackward";
	public static final String MIDI_ACTION_SPIN_FORWARD = "SpinForward";
	public static final String MIDI_ACTION_REFRESH_DECK_LIGHTING = "RefreshDeckLighting";
	
	/**
	 * Events come in on/off pairs, and the hyphenated ones (cue point, loop roll, auto loop, beat
	 * slice) take a suffix much as their listener callbacks take an int.
	 */
	public static final String MIDI_EVENT_DECK_STARTED = "DeckStarted";
	public static final String MIDI_EVENT_DECK_STOPPED = "DeckStopped";
	public static final String MIDI_EVENT_SLIP_MODE_ENABLED = "SlipModeEnabled";
	public static final String MIDI_EVENT_SLIP_MODE_DISABLED = "SlipModeDisabled";
	public static final String MIDI_EVENT_CUE_POINT_ADDED = "CuePointAdded-";
	public static final String MIDI_EVENT_CUE_POINT_REMOVED = "CuePointRemoved-";
	public static final String MIDI_EVENT_LOOP_ROLL_STARTED = "LoopRollStarted-";
	public static final String MIDI_EVENT_LOOP_ROLL_STOPPED = "LoopRollStopped-";
	public static final String MIDI_EVENT_AUTO_LOOP_STARTED = "AutoLoopStarted-";
	public static final String MIDI_EVENT_AUTO_LOOP_STOPPED = "AutoLoopStopped-";
	public static final String MIDI_EVENT_BEAT_SLICER_STARTED = "BeatSlicerStarted";
	public static final String MIDI_EVENT_BEAT_SLICER_STOPPED = "BeatSlicerStopped";
	public static final String MIDI_EVENT_BEAT_SLICER_LOOP_ON = "BeatSlicerLoopActivated";
	public static final String MIDI_EVENT_BEAT_SLICER_LOOP_OFF = "BeatSlicerLoopDeactivated";
	public static final String MIDI_EVENT_BEAT_SLICE_ACTIVATED = "BeatSliceActivated-";
	public static final String MIDI_EVENT_BEAT_SLICE_ENTERED = "BeatSliceEntered-";
	public static final String MIDI_EVENT_BEAT_SLICE_EXITED = "BeatSliceExited-";
	/**
	 * Where the listener reports a single pitchModeChanged with an int, events give each of the
	 * four modes its own Activated and Deactivated name.
	 */
	public static final String MIDI_EVENT_PITCH_MODE_NORMAL_ON = "PitchModeActivated-Normal";
	public static final String MIDI_EVENT_PITCH_MODE_NORMAL_OFF = "PitchModeDeactivated-Normal";
	public static final String MIDI_EVENT_PITCH_MODE_CUSTOM_ON = "PitchModeActivated-Custom";
	public static final String MIDI_EVENT_PITCH_MODE_CUSTOM_OFF = "PitchModeDeactivated-Custom";
	public static final String MIDI_EVENT_PITCH_MODE_BPM_ON = "PitchModeActivated-BPM";
	public static final String MIDI_EVENT_PITCH_MODE_BPM_OFF = "PitchModeDeactivated-BPM";
	public static final String MIDI_EVENT_PITCH_MODE_DECK_ON = "PitchModeActivated-Deck";
	public static final String MIDI_EVENT_PITCH_MODE_DECK_OFF = "PitchModeDeactivated-Deck";
	public static final String MIDI_EVENT_BEAT_JUMP_ENABLED = "BeatJumpEnabled";
	public static final String MIDI_EVENT_BEAT_JUMP_DISABLED = "BeatJumpDisabled";
	public static final String MIDI_EVENT_CENSOR_ACTIVATED = "CensorActivated";
	public static final String MIDI_EVENT_CENSOR_DEACTIVATED = "CensorDeactivated";
	
	/**
	 * Returns the abstract ScratchLineConfig; TimecodeLine adds its own typed config accessor.
	 */
	public ScratchLineConfig getScratchLineConfig();
	
	/**
	 * The audio resource and its lineup media entry are read separately but set together below.
	 */
	public Resource getScratchAudioResource();
	public MediaEntry getScratchMediaEntry();
	
	/**
	 * Both methods take the resource and entry as a pair; only loadScratchResource returns a
	 * MediaEntry.
	 */
	public void setScratchResource(Resource audioResource, MediaEntry lineupEntry);
	public MediaEntry loadScratchResource(Resource audioResource, MediaEntry lineupEntry);

	/**
	 * startLiveFeed sits with the skip methods and also answers with a boolean; TimecodeLine adds
	 * live feed actions.
	 */
	public boolean skipPrevEntry();
	public boolean skipNextEntry();
	public boolean startLiveFeed();
	
	public boolean navigateCrateTree();
	public boolean navigatePlayList();
	public boolean navigateMove(int direction);
	public boolean navigatePush();
	public boolean navigateBack();
	
	public boolean isShuffleMode();
	public void setShuffleMode(boolean shuffleMode);

	/**
	 * Two deck objects: the ScratchDeck that listeners observe, and a PitchDeck from another
	 * package.
	 */
	public ScratchDeck getScratchDeck();
	public PitchDeck getPitchDeck();

	/**
	 * A double with no stated unit, read and written as a pair.
	 */
	public double getTimecodeScrollPosition();
	public void setTimecodeScrollPosition(double value);

	public String getPlayerNamePrefix();
	public void setPlayerNamePrefix(String playerNamePrefix);
}
